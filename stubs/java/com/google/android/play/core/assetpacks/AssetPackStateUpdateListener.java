/*
 * Stand-in for Play Asset Delivery (see AssetPackManagerFactory).
 */
package com.google.android.play.core.assetpacks;

public interface AssetPackStateUpdateListener {
    void onStateUpdate(AssetPackState state);
}
