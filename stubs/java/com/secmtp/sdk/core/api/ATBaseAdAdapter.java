// Stand-in for AnyThink's base of custom network adapters: what AnyThink calls on every adapter.
package com.secmtp.sdk.core.api;

import android.content.Context;

import java.util.Map;

public abstract class ATBaseAdAdapter {
    public abstract void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra);

    /** Starts a client-side bid; false when the adapter does not bid (AnyThink then loads it). */
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra,
                                       ATBiddingListener listener) {
        return false;
    }

    public boolean isAdReady() {
        return false;
    }

    public abstract void destory();

    public abstract String getNetworkPlacementId();

    public abstract String getNetworkSDKVersion();

    public abstract String getNetworkName();
}
