// Stand-in for Fyber (DT Exchange) Marketplace's SDK entry: init with the app id answers on the main
// looper (an empty id fails).
package com.fyber.inneractive.sdk.external;

import android.content.Context;

import stub.ads.StubAds;

public class InneractiveAdManager {
    public static void initialize(Context context, String appId, OnFyberMarketplaceInitializedListener listener) {
        StubAds.post(() -> listener.onFyberMarketplaceInitialized(appId == null || appId.isEmpty()
                ? OnFyberMarketplaceInitializedListener.FyberInitStatus.FAILED
                : OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY));
    }
}
