// Stand-in for TopOn's (ThinkUp) base of custom network adapters: what TopOn calls on every adapter.
package com.thinkup.core.api;

import android.content.Context;

import java.util.Map;

public abstract class TUBaseAdAdapter {
    public TUCustomLoadListener mLoadListener;

    public abstract void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra);

    /** Starts a client-side bid; false when the adapter does not bid (TopOn then loads it). */
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra,
                                       TUBiddingListener listener) {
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
