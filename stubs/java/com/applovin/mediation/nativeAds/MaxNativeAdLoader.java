// Stand-in for AppLovin MAX's native ad loader: a load answers on the main looper with the run's fill
// and price (network "max"); render puts the ad's assets into the bound views and reports taps.
package com.applovin.mediation.nativeAds;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.adapter.MaxAdapterError;

import stub.ads.StubAdSettings;
import stub.ads.StubAds;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private MaxNativeAdListener listener;
    private MaxAdReviewListener reviewListener;

    public MaxNativeAdLoader(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void setAdReviewListener(MaxAdReviewListener reviewListener) {
        this.reviewListener = reviewListener;
    }

    public void loadAd() {
        StubAds.post(() -> {
            if (listener == null) {
                return;
            }
            // Fill and price come from the run's stub settings, not a real auction.
            if (StubAdSettings.fill("max")) {
                MaxNativeAd nativeAd = new MaxNativeAd("MAX native ad", 16f / 9f);
                listener.onNativeAdLoaded(null, new MaxAd(adUnitId, MaxAdFormat.NATIVE, "AppLovin", adUnitId,
                        StubAdSettings.price("max") / 1000, nativeAd));
            } else {
                listener.onNativeAdLoadFailed(adUnitId, MaxAdapterError.NO_FILL);
            }
        });
    }

    /**
     * Only the title and media views are filled here; MAX's render fills every bound asset view.
     */
    public boolean render(MaxNativeAdView view, MaxAd ad) {
        MaxNativeAd nativeAd = ad.getNativeAd();
        if (nativeAd == null) {
            return false;
        }
        View title = view.findViewById(view.binder.titleTextViewId);
        if (title instanceof TextView) {
            ((TextView) title).setText(nativeAd.getTitle());
        }
        View media = view.findViewById(view.binder.mediaContentViewGroupId);
        if (media instanceof ViewGroup) {
            ((ViewGroup) media).addView(StubAds.view(view.getContext(), nativeAd.getTitle(), null));
        }
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onNativeAdClicked(ad);
            }
        });
        if (reviewListener != null) {
            reviewListener.onCreativeIdGenerated(ad.getCreativeId(), ad);
        }
        return true;
    }

    /**
     * Empty here; MAX frees the ad's resources in this call.
     */
    public void destroy(MaxAd ad) {
    }

    public void destroy() {
        listener = null;
        reviewListener = null;
    }
}
