// Stand-in for AppLovin MAX's full-screen ads (what MaxInterstitialAd, MaxRewardedAd and MaxAppOpenAd
// share): a load answers on the main looper with the run's fill and price (network "max"), or goes
// through the project's custom adapter when the run names one; a show opens the plain ad, which
// reports display, revenue, clicks and, for a rewarded ad, the reward on close. SafeDK records each
// shown ad (its unit, placement, network as DSP, and the click URL of stub.ads.click.max).
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.safedk.android.analytics.StatsCollector;
import com.safedk.android.analytics.events.BrandSafetyEvent;

import java.util.HashMap;
import java.util.Map;

import stub.ads.StubAdActivity;
import stub.ads.StubAdSettings;
import stub.ads.StubAds;

/**
 * Shared by the interstitial, rewarded and app-open stubs; only rewarded and interstitial loads
 * can go through the run's custom adapter, so an app-open ad always uses the plain ad, unlike MAX,
 * which has an app-open adapter API.
 */
abstract class MaxFullscreenAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final Map<String, Object> localExtras = new HashMap<>();
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAdReviewListener reviewListener;
    private MaxAd loaded;
    private MaxAd current;
    private MaxAdapter adapter;
    private boolean loading;

    MaxFullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setAdReviewListener(MaxAdReviewListener reviewListener) {
        this.reviewListener = reviewListener;
    }

    /**
     * Local extras are only stored in this stub and nothing reads them, unlike MAX, where adapters
     * can use them.
     */
    public void setLocalExtraParameter(String key, Object value) {
        localExtras.put(key, value);
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void loadAd() {
        if (loading || loaded != null) {
            return;
        }
        loading = true;
        MaxAdapter custom = format == MaxAdFormat.REWARDED
                ? MaxAdapterHost.adapter(MaxRewardedAdapter.class, adUnitId)
                : format == MaxAdFormat.INTERSTITIAL ? MaxAdapterHost.adapter(MaxInterstitialAdapter.class, adUnitId) : null;
        if (custom != null) {
            loadThrough(custom);
            return;
        }
        StubAds.post(() -> {
            if (StubAdSettings.fill("max")) {
                loaded(new MaxAd(adUnitId, format, "AppLovin", adUnitId, StubAdSettings.price("max") / 1000, null));
            } else {
                failed(MaxAdapterError.NO_FILL);
            }
        });
    }

    public void showAd(Activity activity) {
        show(activity);
    }

    public void destroy() {
        listener = null;
        revenueListener = null;
        reviewListener = null;
        loaded = null;
    }

    private void loaded(MaxAd ad) {
        loading = false;
        loaded = ad;
        current = ad;
        if (listener != null) {
            listener.onAdLoaded(ad);
        }
    }

    private void failed(MaxAdapterError error) {
        loading = false;
        if (listener != null) {
            listener.onAdLoadFailed(adUnitId, error);
        }
    }

    void show(Activity activity) {
        MaxAd ad = loaded;
        if (ad == null) {
            Log.w("MAX", "showAd: the " + format.getLabel() + " ad of " + adUnitId + " is not ready");
            return;
        }
        loaded = null;
        if (adapter != null) {
            Bridge bridge = new Bridge();
            if (adapter instanceof MaxRewardedAdapter && format == MaxAdFormat.REWARDED) {
                ((MaxRewardedAdapter) adapter).showRewardedAd(MaxAdapterHost.parameters(adUnitId), activity, bridge);
            } else {
                ((MaxInterstitialAdapter) adapter).showInterstitialAd(MaxAdapterHost.parameters(adUnitId), activity, bridge);
            }
            return;
        }
        Context context = activity != null ? activity : StubAds.application();
        StubAdActivity.show(context, "MAX " + format.getLabel() + " ad", new StubAdActivity.Listener() {
            @Override
            public void onShown() {
                displayed(ad);
            }

            @Override
            public void onClicked() {
                if (listener != null) {
                    listener.onAdClicked(ad);
                }
            }

            @Override
            public void onClosed() {
                // The plain ad rewards one "reward" on every close, even one cut short, unlike
                // MAX, whose reward depends on the network reporting a completed view.
                if (format == MaxAdFormat.REWARDED && listener instanceof MaxRewardedAdListener) {
                    ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward() {
                        @Override
                        public String getLabel() {
                            return "reward";
                        }

                        @Override
                        public int getAmount() {
                            return 1;
                        }
                    });
                }
                if (listener != null) {
                    listener.onAdHidden(ad);
                }
            }
        });
    }

    private void displayed(MaxAd ad) {
        long now = System.currentTimeMillis();
        StatsCollector.e.f.put(ad.getCreativeId(), new BrandSafetyEvent(ad.getAdUnitId(), ad.getNetworkPlacement(), now,
                new Bundle(), StubAdSettings.clickUrl("max"), ad.getNetworkName(), now + "|imp|" + ad.getCreativeId()));
        if (listener != null) {
            listener.onAdDisplayed(ad);
        }
        if (reviewListener != null) {
            reviewListener.onCreativeIdGenerated(ad.getCreativeId(), ad);
        }
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad);
        }
    }

    private void loadThrough(MaxAdapter custom) {
        adapter = custom;
        Activity activity = AppLovinSdk.getInstance(StubAds.application()).getActivity();
        MaxAdapterHost.initialized(custom, adUnitId, activity, () -> {
            Bridge bridge = new Bridge();
            if (custom instanceof MaxRewardedAdapter && format == MaxAdFormat.REWARDED) {
                ((MaxRewardedAdapter) custom).loadRewardedAd(MaxAdapterHost.parameters(adUnitId), activity, bridge);
            } else {
                ((MaxInterstitialAdapter) custom).loadInterstitialAd(MaxAdapterHost.parameters(adUnitId), activity, bridge);
            }
        }, this::failed);
    }

    /** What the custom adapter reports, turned into MAX's callbacks for the ad it loaded. */
    private class Bridge implements MaxInterstitialAdapterListener, MaxRewardedAdapterListener {
        private void loadedAd() {
            loaded(new MaxAd(adUnitId, format, MaxAdapterHost.networkName(adapter),
                    MaxAdapterHost.parameters(adUnitId).getThirdPartyAdPlacementId(), StubAdSettings.price("max") / 1000, null));
        }

        private void displayFailed(MaxAdapterError error) {
            if (listener != null) {
                listener.onAdDisplayFailed(current, error);
            }
        }

        private void clicked() {
            if (listener != null) {
                listener.onAdClicked(current);
            }
        }

        private void hidden() {
            if (listener != null) {
                listener.onAdHidden(current);
            }
        }

        @Override
        public void onInterstitialAdLoaded() {
            loadedAd();
        }

        @Override
        public void onInterstitialAdLoadFailed(MaxAdapterError error) {
            failed(error);
        }

        @Override
        public void onInterstitialAdDisplayed() {
            displayed(current);
        }

        @Override
        public void onInterstitialAdDisplayFailed(MaxAdapterError error) {
            displayFailed(error);
        }

        @Override
        public void onInterstitialAdClicked() {
            clicked();
        }

        @Override
        public void onInterstitialAdHidden() {
            hidden();
        }

        @Override
        public void onRewardedAdLoaded() {
            loadedAd();
        }

        @Override
        public void onRewardedAdLoadFailed(MaxAdapterError error) {
            failed(error);
        }

        @Override
        public void onRewardedAdDisplayed() {
            displayed(current);
        }

        @Override
        public void onRewardedAdDisplayFailed(MaxAdapterError error) {
            displayFailed(error);
        }

        @Override
        public void onRewardedAdClicked() {
            clicked();
        }

        @Override
        public void onRewardedAdHidden() {
            hidden();
        }

        @Override
        public void onUserRewarded(MaxReward reward) {
            if (listener instanceof MaxRewardedAdListener) {
                ((MaxRewardedAdListener) listener).onUserRewarded(current, reward);
            }
        }
    }
}
