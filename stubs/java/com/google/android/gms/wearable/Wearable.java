/*
 * Stand-in for the Wear OS Data Layer (play-services-wearable, not served by the Maven registry).
 * The paired watch is the one the run gives (system property stub.watch.node, its display name);
 * without one no watch is connected. The watch answers each message with the same bytes on the
 * path "/reply", and keeps the files sent to it under the app's cache (stub-watch/).
 */
package com.google.android.gms.wearable;

import android.content.Context;

public final class Wearable {
    static final String NODE_ID = "stub-watch-1";

    private Wearable() {
    }

    public static NodeClient getNodeClient(Context context) {
        return new NodeClient();
    }

    public static MessageClient getMessageClient(Context context) {
        return MessageClient.INSTANCE;
    }

    public static ChannelClient getChannelClient(Context context) {
        return new ChannelClient(context.getApplicationContext());
    }

    static String watchName() {
        String name = System.getProperty("stub.watch.node", "");
        return name.isEmpty() ? null : name;
    }
}
