// Stand-in for the Wearable data layer of Google Play services, which no registry here serves:
// a connected device; here, one running WearableListenerService.
package com.google.android.gms.wearable;

public class Node {
}
