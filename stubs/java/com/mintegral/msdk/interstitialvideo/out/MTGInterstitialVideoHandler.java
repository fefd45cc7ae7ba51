// Stand-in for Mintegral's older interstitial video handler (see MTGFullScreen).
package com.mintegral.msdk.interstitialvideo.out;

import android.content.Context;

import com.mintegral.msdk.out.MTGFullScreen;

import stub.ads.StubAdActivity;

public class MTGInterstitialVideoHandler {
    private final String unitId;
    private final MTGFullScreen ad;
    private InterstitialVideoListener listener;

    public MTGInterstitialVideoHandler(Context context, String unitId) {
        this.unitId = unitId;
        ad = new MTGFullScreen(context, "Mintegral interstitial video");
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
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

    public void show() {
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
                    // Always reports a completed view in this stub, while Mintegral's SDK passes
                    // false when the video was skipped.
                    listener.onAdClose(true);
                }
            }
        });
        if (!shown && listener != null) {
            listener.onShowFail("ad not ready");
        }
    }
}
