// Stand-in for LINE's FiveAd interstitial (see FiveAdFullScreen).
package com.five_corp.ad;

import android.app.Activity;

public class FiveAdInterstitial extends FiveAdFullScreen {
    private FiveAdInterstitialEventListener eventListener;

    /**
     * The slot id is ignored, so every slot gets the same plain ad.
     */
    public FiveAdInterstitial(Activity activity, String slotId) {
        super(activity, "FiveAd interstitial");
    }

    public void setEventListener(FiveAdInterstitialEventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    void shown() {
        if (eventListener != null) {
            eventListener.onImpression(this);
        }
    }

    @Override
    void clicked() {
        if (eventListener != null) {
            eventListener.onClick(this);
        }
    }

    @Override
    void closed() {
        if (eventListener != null) {
            eventListener.onFullScreenClose(this);
        }
    }

    @Override
    void viewError(FiveAdErrorCode code) {
        if (eventListener != null) {
            eventListener.onViewError(this, code);
        }
    }
}
