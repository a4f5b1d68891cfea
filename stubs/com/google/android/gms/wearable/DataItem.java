// Stand-in for the Wearable data layer of Google Play services, which no registry here serves:
// a stored item: its path and its DataMap.
package com.google.android.gms.wearable;

public class DataItem {
    final String path;
    final DataMap dataMap;

    DataItem(String path, DataMap dataMap) {
        this.path = path;
        this.dataMap = dataMap;
    }
}
