// Stand-in for the Wearable data layer of Google Play services, which no registry here serves:
// putDataItem hands each WearableListenerService running in this process a changed-item event
// carrying a copy of the request's path and DataMap.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public class DataApi {

    public PendingResult<DataItem> putDataItem(GoogleApiClient client, PutDataRequest request) {
        DataMap copy = new DataMap();
        copy.putAll(request.dataMap);
        DataItem item = new DataItem(request.path, copy);
        for (WearableListenerService service : WearableListenerService.RUNNING) {
            service.onDataChanged(new DataEventBuffer(new DataEvent(DataEvent.TYPE_CHANGED, item)));
        }
        return new PendingResult<>(item);
    }
}
