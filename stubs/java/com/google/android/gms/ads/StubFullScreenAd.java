// Stand-in for what Google Mobile Ads' full-screen ads (InterstitialAd, RewardedAd) share: a show
// opens the plain ad, or lets the custom adapter that loaded it show it; what the ad reports becomes
// the app's content callback, paid event (the run's price for network "admob") and reward.
package com.google.android.gms.ads;

import android.app.Activity;

import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardItem;

import stub.ads.StubAdActivity;
import stub.ads.StubAdSettings;

public abstract class StubFullScreenAd {
    private final String label;
    private final ResponseInfo responseInfo;
    private final Object mediationAd;
    final Callbacks callbacks = new Callbacks();
    private FullScreenContentCallback contentCallback;
    private OnPaidEventListener paidListener;
    private OnUserEarnedRewardListener rewardListener;
    private boolean shown;

    protected StubFullScreenAd(String label, ResponseInfo responseInfo, Object mediationAd) {
        this.label = label;
        this.responseInfo = responseInfo;
        this.mediationAd = mediationAd;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback contentCallback) {
        this.contentCallback = contentCallback;
    }

    public void setOnPaidEventListener(OnPaidEventListener paidListener) {
        this.paidListener = paidListener;
    }

    protected void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        if (shown) {
            callbacks.onAdFailedToShow(new AdError(1, "The ad has already been shown", AdError.DOMAIN));
            return;
        }
        shown = true;
        this.rewardListener = rewardListener;
        if (mediationAd instanceof MediationInterstitialAd) {
            ((MediationInterstitialAd) mediationAd).showAd(activity);
        } else if (mediationAd instanceof MediationRewardedAd) {
            ((MediationRewardedAd) mediationAd).showAd(activity);
        } else {
            StubAdActivity.show(activity, label, new StubAdActivity.Listener() {
                @Override
                public void onShown() {
                    callbacks.onAdOpened();
                    callbacks.reportAdImpression();
                }

                @Override
                public void onClicked() {
                    callbacks.reportAdClicked();
                }

                @Override
                public void onClosed() {
                    // The plain ad grants a fixed reward, type "reward" and amount 1, on each
                    // close before the dismissal callback. Google Mobile Ads takes the reward's
                    // type and amount from the ad unit's settings.
                    callbacks.onUserEarnedReward();
                    callbacks.onAdClosed();
                }
            });
        }
    }

    /** What the ad (the plain one or the adapter's) reports, handed on to the app. */
    final class Callbacks implements MediationInterstitialAdCallback, MediationRewardedAdCallback {
        @Override
        public void onAdOpened() {
            if (contentCallback != null) {
                contentCallback.onAdShowedFullScreenContent();
            }
        }

        @Override
        public void reportAdImpression() {
            if (contentCallback != null) {
                contentCallback.onAdImpression();
            }
            if (paidListener != null) {
                // Every impression reports the run's admob price times 1000 as USD micros,
                // whichever adapter filled; for example, a price of 2.5 gives 2500. Google Mobile
                // Ads reports what the filling network earned.
                paidListener.onPaidEvent(new AdValue(AdValue.PRECISE, "USD", Math.round(StubAdSettings.price("admob") * 1000)));
            }
        }

        @Override
        public void reportAdClicked() {
            if (contentCallback != null) {
                contentCallback.onAdClicked();
            }
        }

        @Override
        public void onUserEarnedReward() {
            if (rewardListener != null) {
                rewardListener.onUserEarnedReward(new RewardItem() {
                    @Override
                    public String getType() {
                        return "reward";
                    }

                    @Override
                    public int getAmount() {
                        return 1;
                    }

                    @Override
                    public String toString() {
                        return "RewardItem{1 reward}";
                    }
                });
            }
        }

        @Override
        public void onAdClosed() {
            if (contentCallback != null) {
                contentCallback.onAdDismissedFullScreenContent();
            }
        }

        @Override
        public void onAdFailedToShow(AdError error) {
            if (contentCallback != null) {
                contentCallback.onAdFailedToShowFullScreenContent(error);
            }
        }
    }
}
