// Stand-in for Mintegral's older rewarded video handler (see MTGFullScreen); the video completes on
// close, which rewards.
package com.mintegral.msdk.out;

import android.content.Context;

import stub.ads.StubAdActivity;

public class MTGRewardVideoHandler {
    private final String unitId;
    private final MTGFullScreen ad;
    private RewardVideoListener listener;

    public MTGRewardVideoHandler(Context context, String unitId) {
        this.unitId = unitId;
        ad = new MTGFullScreen(context, "Mintegral rewarded video");
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        ad.load(() -> {
            if (listener != null) {
                listener.onLoadSuccess(unitId);
                listener.onVideoLoadSuccess(unitId);
            }
        }, message -> {
            if (listener != null) {
                listener.onVideoLoadFail(message);
            }
        });
    }

    public boolean isReady() {
        return ad.isReady();
    }

    public void show(String rewardId) {
        boolean shown = ad.show(new StubAdActivity.Listener() {
            @Override
            public void onShown() {
                if (listener != null) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onClicked() {
                if (listener != null) {
                    listener.onVideoAdClicked(unitId);
                }
            }

            @Override
            public void onClosed() {
                if (listener != null) {
                    listener.onVideoComplete(unitId);
                    // Always reports a completed view, with the show argument as reward name and
                    // an amount of 1; Mintegral's SDK reports a skipped video as incomplete.
                    listener.onAdClose(true, rewardId, 1);
                }
            }
        });
        if (!shown && listener != null) {
            listener.onShowFail("ad not ready");
        }
    }
}
