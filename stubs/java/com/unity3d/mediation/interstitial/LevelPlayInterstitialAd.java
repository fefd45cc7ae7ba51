// Stand-in for Unity LevelPlay's (ironSource) interstitial (see LevelPlayFullScreenAd).
package com.unity3d.mediation.interstitial;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayFullScreenAd;

public class LevelPlayInterstitialAd extends LevelPlayFullScreenAd {
    private LevelPlayInterstitialAdListener listener;

    /**
     * The config, and with it its bid floor, is ignored in this stub, while LevelPlay does not
     * fill with ads priced below that floor.
     */
    public LevelPlayInterstitialAd(String adUnitId, Config config) {
        super(adUnitId, "interstitial");
    }

    public void setListener(LevelPlayInterstitialAdListener listener) {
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
