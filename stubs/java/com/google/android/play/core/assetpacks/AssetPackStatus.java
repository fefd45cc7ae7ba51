/*
 * Stand-in for Play Asset Delivery (see AssetPackManagerFactory).
 */
package com.google.android.play.core.assetpacks;

public final class AssetPackStatus {
    public static final int DOWNLOADING = 2;
    public static final int COMPLETED = 4;
    public static final int FAILED = 5;
    public static final int NOT_INSTALLED = 8;

    private AssetPackStatus() {
    }
}
