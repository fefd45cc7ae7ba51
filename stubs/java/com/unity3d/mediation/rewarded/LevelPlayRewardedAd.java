// Stand-in for Unity LevelPlay's (ironSource) rewarded ad (see LevelPlayFullScreenAd); it rewards on
// close.
package com.unity3d.mediation.rewarded;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayFullScreenAd;

public class LevelPlayRewardedAd extends LevelPlayFullScreenAd {
    private LevelPlayRewardedAdListener listener;

    public LevelPlayRewardedAd(String adUnitId, Config config) {
        super(adUnitId, "rewarded");
    }

    public void setListener(LevelPlayRewardedAdListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLoaded(LevelPlayAdInfo info) {
        if (listener != null) {
            listener.onAdLoaded(info);
        }
    }

    @Override
    protected void onLoadFailed(LevelPlayAdError error) {
        if (listener != null) {
            listener.onAdLoadFailed(error);
        }
    }

    @Override
    protected void onDisplayed(LevelPlayAdInfo info) {
        if (listener != null) {
            listener.onAdDisplayed(info);
        }
    }

    @Override
    protected void onDisplayFailed(LevelPlayAdError error, LevelPlayAdInfo info) {
        if (listener != null) {
            listener.onAdDisplayFailed(error, info);
        }
    }

    @Override
    protected void onClicked(LevelPlayAdInfo info) {
        if (listener != null) {
            listener.onAdClicked(info);
        }
    }

    @Override
    protected void onClosed(LevelPlayAdInfo info) {
        if (listener != null) {
            // Every close grants the same reward of 1 "reward" here, even after an early close,
            // while LevelPlay grants the reward set for the placement once the ad is completed.
            listener.onAdRewarded(new LevelPlayReward("reward", 1), info);
            listener.onAdClosed(info);
        }
    }

    public static class Config {
        private final double bidFloor;

        Config(double bidFloor) {
            this.bidFloor = bidFloor;
        }

        public static class Builder {
            private double bidFloor;

            public Builder setBidFloor(double bidFloor) {
                this.bidFloor = bidFloor;
                return this;
            }

            public Config build() {
                return new Config(bidFloor);
            }
        }
    }
}
