// Stand-in for Mintegral's (MBridge) rewarded video handler for bid tokens (see MBridgeFullScreen).
package com.mbridge.msdk.out;

import android.content.Context;

public class MBBidRewardVideoHandler {
    private final MBridgeFullScreen ad;
    private RewardVideoListener listener;

    public MBBidRewardVideoHandler(Context context, String placementId, String unitId) {
        ad = new MBridgeFullScreen(context, "Mintegral rewarded video", placementId, unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void loadFromBid(String bidToken) {
        ad.load(bidToken, new RewardVideoEvents(listener));
    }

    public boolean isBidReady() {
        return ad.isReady();
    }

    public void showFromBid() {
        ad.show(new RewardVideoEvents(listener));
    }

    public String getRequestId() {
        return ad.getRequestId();
    }
}
