// Stand-in for the Wearable data layer of Google Play services, which no registry here serves:
// a path and the DataMap to put there.
package com.google.android.gms.wearable;

public class PutDataRequest {
    final String path;
    final DataMap dataMap;

    PutDataRequest(String path, DataMap dataMap) {
        this.path = path;
        this.dataMap = dataMap;
    }
}
