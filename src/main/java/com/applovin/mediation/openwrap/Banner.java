/*
 * Forwards PubMatic OpenWrap banner events to an AppLovin MAX ad-view adapter listener. It also
 * mirrors loads, shows, clicks and failures to ReportManager2, keyed by the zone and union ids.
 * The constructor registers the object as the banner view's listener, and each callback logs
 * through LogUtil before forwarding.
 */
package com.applovin.mediation.openwrap;

import androidx.annotation.NonNull;

import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.jh.report.ReportManager2;
import com.ads.utils.LogUtil;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.openwrap.banner.POBBannerView;

public class Banner extends POBBannerView.POBBannerViewListener {
    @NonNull
    public MaxAdViewAdapterListener listener;

    @NonNull
    public POBBannerView bannerView;

    private String bannerZoneId;
    private String bannerUnionId;

    public Banner(@NonNull final POBBannerView bannerView, @NonNull final MaxAdViewAdapterListener listener, String bannerZoneId, String bannerUnionId) {
        this.listener = listener;
        this.bannerView = bannerView;
        // Registering here makes the view's callbacks below arrive at this object.
        bannerView.setListener(this);
        this.bannerZoneId = bannerZoneId;
        this.bannerUnionId = bannerUnionId;
        log("Banner ad initialized");
    }

    public final void log(@NonNull final String message) {
        LogUtil.LogDByMaxDebug("pubmatic banner " + message);
    }

    @Override
    public void onAdClicked(@NonNull final POBBannerView bannerView) {
        log("Banner ad clicked");
        listener.onAdViewAdClicked();
        ReportManager2.getInstance().reportClickAd(bannerZoneId, "", bannerUnionId);
    }

    @Override
    public void onAdClosed(@NonNull final POBBannerView bannerView) {
        log("Banner ad closed");
        // A closed banner is reported to MAX as collapsed, and onAdOpened as expanded.
        listener.onAdViewAdCollapsed();
    }

    @Override
    public void onAdFailed(@NonNull final POBBannerView bannerView, @NonNull final POBError error) {
        log("Banner ad failed to load with error: " + error.toString());
        // MAX gets the converted adapter error, while the report keeps the raw OpenWrap code and
        // message.
        MaxAdapterError adapterError = OpenwrapAdapterError.toMaxAdapterError(error);
        listener.onAdViewAdLoadFailed(adapterError);
        ReportManager2.getInstance().reportRequestAdError(bannerZoneId, error.getErrorCode(), error.getErrorMessage(), bannerUnionId);
    }

    @Override
    public void onAdImpression(@NonNull final POBBannerView bannerView) {
        log("Banner ad onAdImpression");
    }

    @Override
    public void onAdOpened(@NonNull final POBBannerView bannerView) {
        log("Banner ad opened");
        listener.onAdViewAdExpanded();
    }

    @Override
    public void onAdReceived(@NonNull final POBBannerView bannerView) {
        log("Banner ad received");
        // A received banner counts as both loaded and displayed in MAX, and sends both the
        // request-success and the show report; onAdImpression only logs.
        listener.onAdViewAdLoaded(bannerView);
        listener.onAdViewAdDisplayed();
        ReportManager2.getInstance().reportRequestAdScucess(bannerZoneId, bannerUnionId);
        ReportManager2.getInstance().reportShowAd(bannerZoneId, "", bannerUnionId);
    }
}
