/*
 * Stand-in for the Wear OS Data Layer (see Wearable).
 */
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists at most one node, the stub watch, answered at once.
 */
public class NodeClient {
    NodeClient() {
    }

    public Task<List<Node>> getConnectedNodes() {
        List<Node> nodes = new ArrayList<>();
        final String name = Wearable.watchName();
        if (name != null) {
            nodes.add(new Node() {
                @Override
                public String getId() {
                    return Wearable.NODE_ID;
                }

                @Override
                public String getDisplayName() {
                    return name;
                }
            });
        }
        return Tasks.forResult(nodes);
    }
}
