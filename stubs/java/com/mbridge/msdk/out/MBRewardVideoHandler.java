// Stand-in for Mintegral's (MBridge) rewarded video handler (see MBridgeFullScreen).
package com.mbridge.msdk.out;

import android.content.Context;

public class MBRewardVideoHandler {
    private final MBridgeFullScreen ad;
    private RewardVideoListener listener;

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        ad = new MBridgeFullScreen(context, "Mintegral rewarded video", placementId, unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        ad.load(null, new RewardVideoEvents(listener));
    }

    public boolean isReady() {
        return ad.isReady();
    }

    public void show() {
        ad.show(new RewardVideoEvents(listener));
    }

    public String getRequestId() {
        return ad.getRequestId();
    }

    public String getCreativeIdWithUnitId() {
        return ad.getCreativeIdWithUnitId();
    }
}
