// Stand-in for LINE's FiveAd rewarded video (see FiveAdFullScreen); closing it ends the video, which
// rewards.
package com.five_corp.ad;

import android.app.Activity;

public class FiveAdVideoReward extends FiveAdFullScreen {
    private FiveAdVideoRewardEventListener eventListener;

    public FiveAdVideoReward(Activity activity, String slotId) {
        super(activity, "FiveAd rewarded video");
    }

    public void setEventListener(FiveAdVideoRewardEventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    void shown() {
        if (eventListener != null) {
            eventListener.onFullScreenOpen(this);
            eventListener.onImpression(this);
            eventListener.onPlay(this);
        }
    }

    @Override
    void clicked() {
        if (eventListener != null) {
            eventListener.onClick(this);
        }
    }

    /**
     * Any close counts as a full view and gives the reward however soon it comes, unlike FiveAd,
     * which rewards a watched-through video.
     */
    @Override
    void closed() {
        if (eventListener != null) {
            eventListener.onViewThrough(this);
            eventListener.onReward(this);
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
