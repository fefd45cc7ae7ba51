/*
 * Stand-in for Play Asset Delivery (com.google.android.play:asset-delivery, not served by the Maven
 * registry). The packs Play would deliver are the folders under the directory the run gives
 * (system property stub.assetpacks.dir, default stubs/host/assetpacks): a fetch copies the pack's
 * assets into the app's files, reporting progress per file; a pack with no folder is unavailable.
 */
package com.google.android.play.core.assetpacks;

import android.content.Context;

public final class AssetPackManagerFactory {
    private static AssetPackManager instance;

    private AssetPackManagerFactory() {
    }

    public static synchronized AssetPackManager getInstance(Context context) {
        if (instance == null) {
            instance = new AssetPackManager(context.getApplicationContext());
        }
        return instance;
    }
}
