// Stand-in for the Wearable data layer of Google Play services, which no registry here serves:
// the entry points. Its node and data APIs reach the WearableListenerServices running in this process.
package com.google.android.gms.wearable;

public class Wearable {
    public static final Object API = new Object();
    public static final NodeApi NodeApi = new NodeApi();
    public static final DataApi DataApi = new DataApi();
}
