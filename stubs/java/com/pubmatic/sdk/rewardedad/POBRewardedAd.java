// Stand-in for PubMatic OpenWrap's rewarded ad of an ad unit: a load answers on the main looper with
// the run's fill (network "pubmatic"); a show opens the plain ad, which reports open, impression,
// clicks, and on close the reward (1 "reward") and the close.
package com.pubmatic.sdk.rewardedad;

import android.content.Context;

import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.openwrap.core.POBReward;

import stub.ads.StubAdActivity;
import stub.ads.StubAdSettings;
import stub.ads.StubAds;

public class POBRewardedAd {
    private final Context context;
    private final String adUnitId;
    private POBRewardedAdListener listener;
    private boolean ready;

    private POBRewardedAd(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public static POBRewardedAd getRewardedAd(Context context, String adUnitId) {
        return new POBRewardedAd(context, adUnitId);
    }

    public void setListener(POBRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StubAds.post(() -> {
            if (listener == null) {
                return;
            }
            // As in the stub interstitial, the run's fill setting stands in for the ad request,
            // and a load with no listener set is dropped. OpenWrap fetches the ad from its
            // servers.
            ready = StubAdSettings.fill("pubmatic");
            if (ready) {
                listener.onAdReceived(this);
            } else {
                listener.onAdFailedToLoad(this, new POBError(POBError.NO_ADS_AVAILABLE, "No ads available for " + adUnitId));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            if (listener != null) {
                listener.onAdFailedToShow(this, new POBError(POBError.AD_NOT_READY, "The ad is not ready"));
            }
            return;
        }
        ready = false;
        StubAdActivity.show(context, "PubMatic rewarded ad", new StubAdActivity.Listener() {
            @Override
            public void onShown() {
                if (listener != null) {
                    listener.onAdOpened(POBRewardedAd.this);
                    listener.onAdImpression(POBRewardedAd.this);
                }
            }

            @Override
            public void onClicked() {
                if (listener != null) {
                    listener.onAdClicked(POBRewardedAd.this);
                }
            }

            @Override
            public void onClosed() {
                if (listener != null) {
                    // Every close in this stub grants a fixed reward of 1 "reward", even when the
                    // ad is closed at once. PubMatic reports the reward configured for the ad, and
                    // only once it is earned.
                    listener.onReceiveReward(POBRewardedAd.this, new POBReward("reward", 1));
                    listener.onAdClosed(POBRewardedAd.this);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
        ready = false;
    }

    public abstract static class POBRewardedAdListener {
        public void onAdReceived(POBRewardedAd ad) {
        }

        public void onAdFailedToLoad(POBRewardedAd ad, POBError error) {
        }

        public void onAdFailedToShow(POBRewardedAd ad, POBError error) {
        }

        public void onAdImpression(POBRewardedAd ad) {
        }

        public void onAdOpened(POBRewardedAd ad) {
        }

        public void onAdClicked(POBRewardedAd ad) {
        }

        public void onAdClosed(POBRewardedAd ad) {
        }

        public void onReceiveReward(POBRewardedAd ad, POBReward reward) {
        }
    }
}
