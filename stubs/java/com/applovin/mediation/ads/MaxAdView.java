// Stand-in for AppLovin MAX's banner view: a load answers on the main looper with the run's fill and
// price (network "max") and shows a plain banner, or with the banner of the project's custom adapter
// when the run names one; a loaded banner refreshes every 30 s until auto-refresh is stopped.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdViewConfiguration;
import com.applovin.mediation.adapter.MaxAdViewAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;

import java.util.HashMap;
import java.util.Map;

import stub.ads.StubAdSettings;
import stub.ads.StubAds;

/**
 * Loads are answered on the main looper from the run's fill and price settings, or by the run's
 * custom adapter, where MAX asks its mediated networks; revenue is reported on each filled load,
 * refreshes included.
 */
public class MaxAdView extends FrameLayout {
    /**
     * Fixed at 30 s in this stub, where MAX takes the banner refresh rate from the ad unit's
     * settings.
     */
    private static final long REFRESH_MS = 30_000;

    private final String adUnitId;
    private final Map<String, String> extraParameters = new HashMap<>();
    private final Runnable refresh = this::loadAd;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAdReviewListener reviewListener;
    private MaxAd current;
    private boolean autoRefresh = true;

    /**
     * The configuration is ignored here, so an adaptive type or width leaves the view's size to
     * its layout, unlike MAX.
     */
    public MaxAdView(String adUnitId, MaxAdViewConfiguration configuration) {
        super(StubAds.application());
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setAdReviewListener(MaxAdReviewListener reviewListener) {
        this.reviewListener = reviewListener;
    }

    /**
     * Extras are only stored in this stub and change nothing, unlike MAX, which reads keys such as
     * adaptive_banner.
     */
    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
        removeCallbacks(refresh);
    }

    public void startAutoRefresh() {
        autoRefresh = true;
        removeCallbacks(refresh);
        postDelayed(refresh, REFRESH_MS);
    }

    public void destroy() {
        removeCallbacks(refresh);
        listener = null;
        revenueListener = null;
        reviewListener = null;
        removeAllViews();
    }

    public void loadAd() {
        removeCallbacks(refresh);
        MaxAdViewAdapter adapter = MaxAdapterHost.adapter(MaxAdViewAdapter.class, adUnitId);
        if (adapter != null) {
            loadThrough(adapter);
            return;
        }
        StubAds.post(() -> {
            if (!StubAdSettings.fill("max")) {
                failed(MaxAdapterError.NO_FILL);
                return;
            }
            MaxAd ad = new MaxAd(adUnitId, MaxAdFormat.BANNER, "AppLovin", adUnitId, StubAdSettings.price("max") / 1000, null);
            loaded(ad, StubAds.view(getContext(), "MAX banner ad", () -> {
                if (listener != null) {
                    listener.onAdClicked(ad);
                }
            }));
        });
    }

    private void loaded(MaxAd ad, View view) {
        current = ad;
        removeAllViews();
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.onAdLoaded(ad);
        }
        if (reviewListener != null) {
            reviewListener.onCreativeIdGenerated(ad.getCreativeId(), ad);
        }
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad);
        }
        if (autoRefresh) {
            postDelayed(refresh, REFRESH_MS);
        }
    }

    private void failed(MaxAdapterError error) {
        if (listener != null) {
            listener.onAdLoadFailed(adUnitId, error);
        }
        if (autoRefresh) {
            postDelayed(refresh, REFRESH_MS);
        }
    }

    private void loadThrough(MaxAdViewAdapter adapter) {
        Context context = getContext();
        Activity activity = context instanceof Activity ? (Activity) context : AppLovinSdk.getInstance(context).getActivity();
        MaxAdapterHost.initialized(adapter, adUnitId, activity, () ->
                adapter.loadAdViewAd(MaxAdapterHost.parameters(adUnitId), MaxAdFormat.BANNER, activity, new MaxAdViewAdapterListener() {
                    @Override
                    public void onAdViewAdLoaded(View adView) {
                        StubAds.post(() -> loaded(new MaxAd(adUnitId, MaxAdFormat.BANNER, MaxAdapterHost.networkName(adapter),
                                MaxAdapterHost.parameters(adUnitId).getThirdPartyAdPlacementId(),
                                StubAdSettings.price("max") / 1000, null), adView));
                    }

                    @Override
                    public void onAdViewAdLoadFailed(MaxAdapterError error) {
                        failed(error);
                    }

                    @Override
                    public void onAdViewAdDisplayed() {
                        if (listener != null) {
                            listener.onAdDisplayed(current);
                        }
                    }

                    @Override
                    public void onAdViewAdClicked() {
                        if (listener != null) {
                            listener.onAdClicked(current);
                        }
                    }

                    @Override
                    public void onAdViewAdHidden() {
                        if (listener != null) {
                            listener.onAdHidden(current);
                        }
                    }

                    @Override
                    public void onAdViewAdExpanded() {
                        if (listener instanceof MaxAdViewAdListener) {
                            ((MaxAdViewAdListener) listener).onAdExpanded(current);
                        }
                    }

                    @Override
                    public void onAdViewAdCollapsed() {
                        if (listener instanceof MaxAdViewAdListener) {
                            ((MaxAdViewAdListener) listener).onAdCollapsed(current);
                        }
                    }
                }), this::failed);
    }
}
