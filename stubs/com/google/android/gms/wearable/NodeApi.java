// Stand-in for the Wearable data layer of Google Play services, which no registry here serves:
// lists one connected node for each WearableListenerService running in this process.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.List;

public class NodeApi {

    public static class GetConnectedNodesResult {
        private final List<Node> nodes;

        GetConnectedNodesResult(List<Node> nodes) {
            this.nodes = nodes;
        }

        public List<Node> getNodes() {
            return nodes;
        }
    }

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        List<Node> nodes = new ArrayList<>();
        for (int i = 0; i < WearableListenerService.RUNNING.size(); i++) {
            nodes.add(new Node());
        }
        return new PendingResult<>(new GetConnectedNodesResult(nodes));
    }
}
