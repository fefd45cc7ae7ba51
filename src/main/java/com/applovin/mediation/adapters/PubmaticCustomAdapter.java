/*
 * Bridges PubMatic OpenWrap ads into AppLovin MAX as a custom network for banner-style,
 * interstitial and rewarded formats. The OpenWrap SDK is started at most once per process, guarded
 * by a static flag, and every later initialize call is answered from the shared status. Each load
 * method checks the placement, wraps the new OpenWrap ad with MAX's listener in a Banner,
 * Interstitial or Rewarded object, reports the request and starts the load. The show methods and
 * onDestroy then act on the wrapper kept in a field, so only the latest ad of each format is held.
 */
package com.applovin.mediation.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdViewAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.openwrap.Banner;
import com.applovin.mediation.openwrap.Interstitial;
import com.applovin.mediation.openwrap.Rewarded;
import com.applovin.sdk.AppLovinSdk;
import com.jh.report.ReportManager2;
import com.pubmatic.sdk.common.OpenWrapSDK;
import com.pubmatic.sdk.openwrap.banner.POBBannerView;
import com.pubmatic.sdk.openwrap.interstitial.POBInterstitial;
import com.pubmatic.sdk.rewardedad.POBRewardedAd;
import com.synovan.adapters.BaseInitManager;
import com.synovan.adapters.PubmaticInitManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Custom adapter of PubMatic OpenWrap for AppLovin MAX: the custom network's app id is "publisher
 * id,profile id" (PubmaticInitManager), its placement id the OpenWrap ad unit (the zone), MAX's ad
 * unit the union id. The openwrap Banner, Interstitial and Rewarded listeners hand each ad's events
 * to MAX and to ReportManager2.
 */
public class PubmaticCustomAdapter extends MediationAdapterBase implements MaxAdViewAdapter, MaxRewardedAdapter, MaxInterstitialAdapter {

    /**
     * Static, so the once-only start is shared by every adapter instance MAX creates in the
     * process.
     */
    private static final AtomicBoolean INITIALIZED = new AtomicBoolean();
    /**
     * Last known SDK state, shared across instances; a call that arrives while the first start is
     * still running is told INITIALIZING.
     */
    private static InitializationStatus status;

    /**
     * Latest wrapper per format; null before the first successful load call of that format and
     * again after onDestroy.
     */
    private Banner banner;
    private Interstitial interstitial;
    private Rewarded rewarded;

    public PubmaticCustomAdapter(AppLovinSdk sdk) {
        super(sdk);
    }

    /**
     * Prefers the activity's application context and falls back to the base class's application
     * context when MAX passes no activity.
     */
    private Context getContext(@Nullable Activity activity) {
        return activity != null ? activity.getApplicationContext() : getApplicationContext();
    }

    @Override
    public String getAdapterVersion() {
        // Reports AppLovin's SDK version string as the adapter version.
        return AppLovinSdk.VERSION;
    }

    @Override
    public String getSdkVersion() {
        return OpenWrapSDK.getVersion();
    }

    @Override
    public void initialize(final MaxAdapterInitializationParameters parameters,
                           final Activity activity,
                           final OnCompletionListener onCompletionListener) {
        // Only the first call starts the SDK; later calls hear the shared status.
        if (INITIALIZED.compareAndSet(false, true)) {
            // The app id string is passed unparsed to PubmaticInitManager; a missing key yields an
            // empty string, not null.
            String ids = parameters.getServerParameters().getString("app_id", "");
            log("Initializing OpenWrap SDK " + ids);
            // Set before initSDK so that instances asking meanwhile get INITIALIZING rather than
            // an older value.
            status = InitializationStatus.INITIALIZING;
            PubmaticInitManager.getInstance().initSDK(getContext(activity), ids, new BaseInitManager.SdkInitListener() {
                @Override
                public void onInitSucceed(Object o) {
                    status = InitializationStatus.INITIALIZED_SUCCESS;
                    onCompletionListener.onCompletion(status, null);
                }

                @Override
                public void onInitFail(Object o) {
                    status = InitializationStatus.INITIALIZED_FAILURE;
                    // The failure object becomes MAX's error message through String.valueOf, so a
                    // null object yields the text null.
                    onCompletionListener.onCompletion(status, String.valueOf(o));
                }
            });
        } else {
            onCompletionListener.onCompletion(status, null);
        }
    }

    @Override
    public void loadAdViewAd(MaxAdapterResponseParameters parameters, MaxAdFormat adFormat, Activity activity,
                             MaxAdViewAdapterListener listener) {
        // The OpenWrap ad unit comes from the custom network's placement id, while MAX's own ad
        // unit id travels alongside for reporting.
        String zoneId = parameters.getThirdPartyAdPlacementId();
        // An empty or null placement fails at once with INVALID_CONFIGURATION and leaves the
        // previous banner field untouched.
        if (TextUtils.isEmpty(zoneId)) {
            listener.onAdViewAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION);
            return;
        }
        log("Loading " + adFormat.getLabel() + " AdView ad for placement: " + zoneId);
        POBBannerView bannerView = new POBBannerView(getContext(activity), zoneId);
        // The wrapper is built with the view before loadAd runs and kept in the field so onDestroy
        // can later destroy the view.
        banner = new Banner(bannerView, listener, zoneId, parameters.getAdUnitId());
        // Counts the request under both the OpenWrap zone and the MAX ad unit before the load
        // starts.
        ReportManager2.getInstance().reportRequestAd(zoneId, parameters.getAdUnitId());
        bannerView.loadAd();
    }

    @Override
    public void loadInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity,
                                   MaxInterstitialAdapterListener listener) {
        String zoneId = parameters.getThirdPartyAdPlacementId();
        if (TextUtils.isEmpty(zoneId)) {
            listener.onInterstitialAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION);
            return;
        }
        log("Loading interstitial ad for placement: " + zoneId);
        POBInterstitial ad = new POBInterstitial(getContext(activity), zoneId);
        // Stored so showInterstitialAd can reach the OpenWrap ad; a new load replaces it.
        interstitial = new Interstitial(ad, listener, zoneId, parameters.getAdUnitId());
        ReportManager2.getInstance().reportRequestAd(zoneId, parameters.getAdUnitId());
        ad.loadAd();
    }

    @Override
    public void loadRewardedAd(MaxAdapterResponseParameters parameters, Activity activity,
                               MaxRewardedAdapterListener listener) {
        String zoneId = parameters.getThirdPartyAdPlacementId();
        if (TextUtils.isEmpty(zoneId)) {
            listener.onRewardedAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION);
            return;
        }
        log("Loading rewarded ad for placement: " + zoneId);
        // MAX's reward of the ad unit is the default that an OpenWrap reward may replace.
        configureReward(parameters);
        // Read only after configureReward has run with these parameters; its label and amount
        // become the currency and amount keys of the default bundle.
        MaxReward reward = getReward();
        Bundle defaultReward = new Bundle();
        defaultReward.putString("currency", reward.getLabel());
        defaultReward.putInt("amount", reward.getAmount());
        // Rewarded ads come from OpenWrap's static factory rather than a constructor, unlike the
        // other two formats.
        POBRewardedAd ad = POBRewardedAd.getRewardedAd(getContext(activity), zoneId);
        rewarded = new Rewarded(ad, defaultReward, listener, zoneId, parameters.getAdUnitId());
        ReportManager2.getInstance().reportRequestAd(zoneId, parameters.getAdUnitId());
        ad.loadAd();
    }

    @Override
    public void showInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity,
                                   MaxInterstitialAdapterListener listener) {
        log("Showing interstitial ad...");
        // Without a prior load there is no wrapper, so the display fails through MAX's listener
        // instead of throwing.
        if (interstitial == null) {
            listener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_NOT_READY);
            return;
        }
        // An ad that is not ready fails through the listener (OpenWrap's not-ready error).
        ReportManager2.getInstance().postShowTimeOut(parameters.getThirdPartyAdPlacementId(), parameters.getAdUnitId());
        // The show goes through the wrapper's ad only after the show-timeout report for this zone
        // and MAX ad unit has been posted.
        interstitial.interstitial.show();
    }

    @Override
    public void showRewardedAd(MaxAdapterResponseParameters parameters, Activity activity,
                               MaxRewardedAdapterListener listener) {
        log("Showing rewarded ad...");
        // Same guard as for interstitials: no wrapper means AD_NOT_READY.
        if (rewarded == null) {
            listener.onRewardedAdDisplayFailed(MaxAdapterError.AD_NOT_READY);
            return;
        }
        ReportManager2.getInstance().postShowTimeOut(parameters.getThirdPartyAdPlacementId(), parameters.getAdUnitId());
        rewarded.rewardedAd.show();
    }

    @Override
    public void onDestroy() {
        // Each ad is destroyed and its field cleared, so a repeated onDestroy does nothing and a
        // later show reports AD_NOT_READY.
        if (banner != null) {
            banner.bannerView.destroy();
            banner = null;
        }
        if (interstitial != null) {
            interstitial.interstitial.destroy();
            interstitial = null;
        }
        if (rewarded != null) {
            rewarded.rewardedAd.destroy();
            rewarded = null;
        }
    }
}
