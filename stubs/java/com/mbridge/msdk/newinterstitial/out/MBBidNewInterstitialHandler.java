// Stand-in for Mintegral's (MBridge) new interstitial handler for bid tokens (see MBridgeFullScreen).
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

public class MBBidNewInterstitialHandler extends MBNewInterstitialHandler {
    public MBBidNewInterstitialHandler(Context context, String placementId, String unitId) {
        super(context, placementId, unitId);
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        this.listener = listener;
    }

    public void loadFromBid(String bidToken) {
        ad.load(bidToken == null ? "" : bidToken, events());
    }

    public boolean isBidReady() {
        return ad.isReady();
    }

    public void showFromBid() {
        ad.show(events());
    }
}
