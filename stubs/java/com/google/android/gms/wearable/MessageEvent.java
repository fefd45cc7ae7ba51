/*
 * Stand-in for the Wear OS Data Layer (see Wearable).
 */
package com.google.android.gms.wearable;

public interface MessageEvent {
    String getPath();

    byte[] getData();

    String getSourceNodeId();
}
