/*
 * Connects AppLovin MAX mediation to the BlueX ad SDK for banner (ad view), interstitial and
 * rewarded formats. Initialization runs once per process through BluexInitManager, guarded by a
 * static flag, and later callers receive the stored status. Each load method checks the placement
 * ID, stores it with the MAX ad unit ID in per-format fields, reports the request to
 * ReportManager2, and hands the SDK a listener that wraps the MAX listener. Those listeners store
 * the ready ad in a public field and attach callbacks that forward display events to MAX and
 * report shows, clicks and closes. The show methods and onDestroy then act on those stored ads.
 */
package com.applovin.mediation.adapters;

import callbacks.BannerAdErrorHandler;
import callbacks.ErrorCallbackDispatcher;
import callbacks.InteractionAdErrorHandler;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdViewAdapter;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdk;
import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXBannerAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXInteractionAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXRewardAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.common.error.BxError;
import com.synovan.adapters.BaseInitManager;
import com.synovan.adapters.BluexInitManager;
import com.jh.report.ReportManager2;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Custom adapter file for AppLovin MAX
 */
public class BluexAdsCustomAdapter extends MediationAdapterBase implements MaxAdViewAdapter, MaxRewardedAdapter, MaxInterstitialAdapter {

    /**
     * Static, so initialization is attempted once per process across all adapter instances;
     * compareAndSet in initialize lets only the first caller start it.
     */
    private static final AtomicBoolean    INITIALIZED = new AtomicBoolean();
    /**
     * Last known initialization state, shared by all instances; a caller arriving after the first
     * receives whatever value it holds at that moment, which is INITIALIZING until the SDK
     * answers.
     */
    private static       InitializationStatus status;

    /**
     * Set by the listener classes once an ad reports ready, and cleared by onDestroy; the show
     * methods read interAd and videoAd.
     */
    public BXTemplateAd                    bannerAd;
    public BXTemplateAd                    interAd;
    public BXTemplateAd                    videoAd;

    /**
     * Placement IDs from the latest load of each format; the listeners read these fields when
     * their callbacks fire, so reports carry whatever the most recent load of that format stored.
     */
    private              String     bannerZoneId;
    private              String     interZoneId;
    private              String     videoZoneId;

    /**
     * MAX ad unit IDs from the latest load of each format, passed with the matching placement ID
     * to every ReportManager2 call.
     */
    private              String     bannerUnionId;
    private              String     interUnionId;
    private              String     videoUnionId;

    public BluexAdsCustomAdapter(AppLovinSdk sdk) {
        super(sdk);
    }

    /**
     * Prefers the activity's application context; with no activity it falls back to the base
     * class's getApplicationContext.
     */
    private Context getContext(@Nullable Activity activity) {
        if ( activity != null )
        {
            return activity.getApplicationContext();
        }
        else
        {
            return getApplicationContext();
        }
    }

    @Override
    public String getAdapterVersion() {
        return AppLovinSdk.VERSION; // Use AppLovin SDK version for the adapter.
    }

    @Override
    public String getSdkVersion() {
        return BlueXSdk.config().getSdkVersion();
    }

    @Override
    public void initialize(final MaxAdapterInitializationParameters parameters,
                           final Activity activity,
                           final OnCompletionListener onCompletionListener) {
        // Only the caller that flips the flag from false to true starts initialization; every
        // later call skips the SDK and completes at once with the current status.
        if ( INITIALIZED.compareAndSet( false, true ) )
        {

            log( "Initializing Bluex SDK " );

            Context context = getContext( activity );

            // Set before initSDK so that a concurrent caller taking the else branch sees
            // INITIALIZING rather than null.
            status = InitializationStatus.INITIALIZING;
            BluexInitManager.getInstance().initSDK( context, "", new BaseInitManager.SdkInitListener() {
                @Override
                public void onInitFail(Object errorMsg) {
                    // Failure completes with an empty message and success with a null one; the
                    // flag stays set either way, so later calls do not retry initialization and
                    // just receive this status.
                    status = InitializationStatus.INITIALIZED_FAILURE;
                    onCompletionListener.onCompletion( status, "" );
                }

                @Override
                public void onInitSucceed(Object o) {
                    log( " SDK successfully initialized." );
                    status = InitializationStatus.INITIALIZED_SUCCESS;
                    onCompletionListener.onCompletion( BluexAdsCustomAdapter.status, null );
                }
            } );
        }
        else
        {
            log( " SDK already initialized" );
            onCompletionListener.onCompletion( status, null );
        }
    }

    @Override
    public void loadAdViewAd(MaxAdapterResponseParameters parameters,
                             MaxAdFormat adFormat,
                             Activity activity,
                             MaxAdViewAdapterListener listener) {

        String adZoneId = parameters.getThirdPartyAdPlacementId();
        // TextUtils.isEmpty also covers null, so a missing placement fails the load with
        // INVALID_CONFIGURATION before any field changes or any request is reported.
        if ( TextUtils.isEmpty( adZoneId ) )
        {
            listener.onAdViewAdLoadFailed( MaxAdapterError.INVALID_CONFIGURATION );
            return;
        }

        // Stored before the request so the listener's success, failure, show and click reports
        // carry this placement.
        bannerZoneId = adZoneId;
        log( "Loading" + adFormat.getLabel() + " AdView ad for placement: " + adZoneId + "..." );

        Context context = getContext( activity );

        bannerUnionId = parameters.getAdUnitId();

        BXAdConfig adConfig = new BXAdConfig().setCodeId( bannerZoneId );

        // The request is reported before the SDK load starts; the matching success or error report
        // comes from AdViewListener.
        ReportManager2.getInstance().reportRequestAd( bannerZoneId, bannerUnionId );
        // MAX is told the banner loaded only from AdViewListener.onSuccess, after the ad passes
        // its readiness checks.
        BlueXSdk.getInstance().loadBannerAd( context, adConfig, new AdViewListener(listener) );
    }

    @Override
    public void loadInterstitialAd(MaxAdapterResponseParameters parameters,
                                   Activity activity,
                                   MaxInterstitialAdapterListener listener) {

        String adZoneId = parameters.getThirdPartyAdPlacementId();
        if ( TextUtils.isEmpty( adZoneId ) )
        {
            listener.onInterstitialAdLoadFailed( MaxAdapterError.INVALID_CONFIGURATION );
            return;
        }

        // Same flow as the banner path, using the interstitial fields.
        interZoneId = adZoneId;
        log("Loading interstitial ad for placement: " + adZoneId + "...");

        Context context = getContext( activity );

        interUnionId = parameters.getAdUnitId();

        BXAdConfig adConfig = new BXAdConfig().setCodeId( interZoneId );

        ReportManager2.getInstance().reportRequestAd( interZoneId, interUnionId );
        // MAX hears of a loaded interstitial only from InterListener.onRenderSuccess, not from
        // onLoadSuccess.
        BlueXSdk.getInstance().loadInteractionAd( context, adConfig, new InterListener(listener) );
    }

    @Override
    public void loadRewardedAd(MaxAdapterResponseParameters parameters,
                               Activity activity,
                               MaxRewardedAdapterListener listener) {

        String adZoneId = parameters.getThirdPartyAdPlacementId();
        if ( TextUtils.isEmpty( adZoneId ) )
        {
            listener.onRewardedAdLoadFailed( MaxAdapterError.INVALID_CONFIGURATION );
            return;
        }

        // Mirrors the interstitial flow, with VideoListener tracking whether a reward was earned.
        videoZoneId = adZoneId;
        log("Loading Video ad for placement: " + adZoneId + "...");
        Context context = getContext( activity );

        videoUnionId = parameters.getAdUnitId();

        BXAdConfig adConfig = new BXAdConfig().setCodeId( videoZoneId );

        ReportManager2.getInstance().reportRequestAd( videoZoneId, videoUnionId );
        // A new VideoListener is made for each load, so its reward flag starts false for each ad.
        BlueXSdk.getInstance().loadRewardVideoAd( context, adConfig, new VideoListener(listener) );
    }

    @Override
    public void onDestroy() {
        // Each ad is destroyed and its field nulled, so a later show call finds null and reports
        // AD_NOT_READY instead of touching a destroyed ad.
        if ( bannerAd != null )
        {
            bannerAd.destroy();
            bannerAd = null;
        }

        if ( interAd != null )
        {
            interAd.destroy();
            interAd = null;
        }

        if ( videoAd != null )
        {
            videoAd.destroy();
            videoAd = null;
        }
    }

    @Override
    public Boolean shouldInitializeOnUiThread() {
        // Tells MAX to run initialize on the UI thread.
        return Boolean.TRUE;
    }

    @Override
    public void showInterstitialAd(MaxAdapterResponseParameters parameters,
                                   Activity activity,
                                   MaxInterstitialAdapterListener listener) {
        log("Showing interstitial ad...");

        // The show-timeout report is posted before the readiness check. If the ad is null or not
        // ready, nothing is shown and the listener is told the display failed.
        ReportManager2.getInstance().postShowTimeOut( interZoneId, interUnionId );
        if ( interAd != null && interAd.isReady() )
        {
            // Display success reaches MAX later through the InteractionAdListener attached in
            // InterListener, not from this call.
            interAd.showInteractionAd( activity );
        }
        else
        {
            listener.onInterstitialAdDisplayFailed( MaxAdapterError.AD_NOT_READY );
        }
    }

    @Override
    public void showRewardedAd(MaxAdapterResponseParameters parameters,
                               Activity activity,
                               MaxRewardedAdapterListener listener) {
        log("Showing rewarded ad...");

        // Configure reward from the response parameters.
        configureReward( parameters );

        // As with interstitials, the show-timeout report is posted whether or not the ad turns out
        // to be ready.
        ReportManager2.getInstance().postShowTimeOut( videoZoneId, videoUnionId );
        if ( videoAd != null && videoAd.isReady() )
        {
            // The reward is granted later, in the close callback, using getReward after
            // configureReward has run above.
            videoAd.showRewardVideoAd( activity );
        }
        else
        {
            listener.onRewardedAdDisplayFailed( MaxAdapterError.AD_NOT_READY );
        }
    }

    /**
     * Receives the banner load result for one loadAdViewAd call and forwards it to that call's MAX
     * listener.
     */
    private class AdViewListener implements BXBannerAdListener {

        private MaxAdViewAdapterListener listener;

        public AdViewListener(MaxAdViewAdapterListener listener) {
            this.listener = listener;
        }

        @Override
        public void onFailed(BxError error) {
            // The SDK error object is passed with this listener to BannerAdErrorHandler rather
            // than handled here; the int and String overload below logs, fails the MAX load and
            // reports the error.
            BannerAdErrorHandler.notifyFailed( this, error );
        }

        @Override
        public void onSuccess( BXTemplateAd loadedAd ) {
            log( "AdView loaded" );
            // An ad that is missing, not ready or has no template view becomes AD_NOT_READY, so
            // MAX never receives a null view; no request-error report is sent in this case.
            if ( loadedAd == null || !loadedAd.isReady() || loadedAd.getTemplateView() == null ) {
                listener.onAdViewAdLoadFailed( MaxAdapterError.AD_NOT_READY );
                return;
            }

            bannerAd = loadedAd;

            // The event listener is attached before onAdViewAdLoaded, so show and click events
            // raised once MAX places the view are forwarded.
            bannerAd.setTemplateAdListener( new BXTemplateAd.AdListener() {
                @Override
                public void onAdClick() {
                    log( "AdView onAdClick" );
                    listener.onAdViewAdClicked();

                    // Clicks and shows are reported with an empty second argument plus the stored
                    // banner placement and unit IDs.
                    ReportManager2.getInstance().reportClickAd( bannerZoneId, "", bannerUnionId );
                }

                @Override
                public void onAdClose() {
                    log( "AdView onAdClose" );
                    listener.onAdViewAdHidden();
                }

                @Override
                public void onAdShow() {
                    log( "AdView onAdShow" );
                    listener.onAdViewAdDisplayed();

                    ReportManager2.getInstance().reportShowAd( bannerZoneId, "", bannerUnionId );
                }
            });

            // MAX gets the SDK's template view to place, and the request-success report follows.
            listener.onAdViewAdLoaded( loadedAd.getTemplateView() );

            ReportManager2.getInstance().reportRequestAdScucess( bannerZoneId, bannerUnionId );
        }

        @Override
        public void onFailed( int errorCode, String errorMessage ) {
            log( "AdView failed to load with error code " + errorCode + " and message: " + errorMessage);
            listener.onAdViewAdLoadFailed( MaxAdapterError.AD_NOT_READY );

            ReportManager2.getInstance().reportRequestAdError( bannerZoneId, errorCode, errorMessage, bannerUnionId );
        }
    }

    /**
     * Receives interstitial load and render results; only a successful render of a ready ad counts
     * as a loaded ad for MAX.
     */
    private class InterListener implements BXInteractionAdListener {

        private MaxInterstitialAdapterListener listener;

        public InterListener(MaxInterstitialAdapterListener listener) {
            this.listener = listener;
        }

        @Override
        public void onRenderSuccess(BXTemplateAd loadedAd) {
            log( "Interstitial onRenderSuccess" );
            // A missing or non-ready ad fails the MAX load without being stored.
            if ( loadedAd == null || !loadedAd.isReady() )
            {
                listener.onInterstitialAdLoadFailed( MaxAdapterError.AD_NOT_READY );
                return;
            }

            interAd = loadedAd;

            interAd.setInteractionAdListener( new BXTemplateAd.InteractionAdListener() {
                @Override
                public void onAdVideoStart() {
                     log("onAdVideoStart");
                }

                @Override
                public void onAdShow() {
                    log("Interstitial onAdShow");
                    listener.onInterstitialAdDisplayed();

                    ReportManager2.getInstance().reportShowAd( interZoneId, "", interUnionId );
                }

                @Override
                public void onAdClick() {
                    log("Interstitial clicked");
                    listener.onInterstitialAdClicked();

                    ReportManager2.getInstance().reportClickAd( interZoneId, "", interUnionId );
                }

                @Override
                public void onAdClose() {
                    log("Interstitial onAdClose");

                    // Close is reported before MAX is told the ad was hidden.
                    ReportManager2.getInstance().reportCloseAd( interZoneId, interUnionId );
                    listener.onInterstitialAdHidden();
                }

                @Override
                public void onVideoError() {
                    log("Interstitial onVideoError");
                    // A video error while showing is passed to MAX as a display failure, not a
                    // load failure, and reported to ReportManager2 with an empty message.
                    listener.onInterstitialAdDisplayFailed( new MaxAdapterError( -4205, "Ad Display Failed" ) );

                    ReportManager2.getInstance().reportShowAdAdError( interZoneId, -999, "", interUnionId );
                }

                @Override
                public void onAdVideoEnd() {
                    log("onAdVideoEnd");
                }
            } );

            // Called only after the interaction listener is attached, so no display event is lost
            // once MAX treats the ad as loaded.
            listener.onInterstitialAdLoaded();

            ReportManager2.getInstance().reportRequestAdScucess( interZoneId, interUnionId );
        }

        @Override
        public void onRenderFailed(BxError error) {
            // Both BxError overloads delegate to InteractionAdErrorHandler with this listener
            // instead of handling the error inline.
            InteractionAdErrorHandler.notifyRenderFailed( this, error );
        }

        @Override
        public void onLoadFailed(BxError error) {
            InteractionAdErrorHandler.notifyLoadFailed( this, error );
        }

        @Override
        public void onLoadSuccess(BXTemplateAd ad) {
            // Only logged; the ad is not stored or announced to MAX until onRenderSuccess.
            log( "onLoadSuccess" );
        }

        @Override
        public void onLoadFailed(int errorCode, String errorMessage) {
            log( "Interstitial failed to load with error code " + errorCode + " and message: " + errorMessage);

            listener.onInterstitialAdLoadFailed( MaxAdapterError.AD_NOT_READY );
            ReportManager2.getInstance().reportRequestAdError( interZoneId, errorCode, errorMessage, interUnionId );
        }

        @Override
        public void onRenderFailed(int errorCode, String errorMessage) {
            log( "Interstitial onRenderFailed with error code " + errorCode + " and message: " + errorMessage);

            // A render failure reaches MAX as a load failure with AD_NOT_READY, with the same
            // request-error report as a network load failure.
            listener.onInterstitialAdLoadFailed( MaxAdapterError.AD_NOT_READY );
            ReportManager2.getInstance().reportRequestAdError( interZoneId, errorCode, errorMessage, interUnionId );
        }

    }

    /**
     * Receives rewarded load and render results for one loadRewardedAd call; hasGrantedReward
     * belongs to this instance, so each load starts with no reward earned.
     */
    private class VideoListener implements BXRewardAdListener {

        private MaxRewardedAdapterListener listener;
        private boolean hasGrantedReward;

        public VideoListener(MaxRewardedAdapterListener listener) {
            this.listener = listener;
        }

        @Override
        public void onRenderSuccess(BXTemplateAd loadedAd) {
            log( "Rewarded ad onRenderSuccess" );
            if ( loadedAd == null || !loadedAd.isReady() )
            {
                listener.onRewardedAdLoadFailed( MaxAdapterError.AD_NOT_READY );
                return;
            }

            videoAd = loadedAd;

            videoAd.setRewardAdListener( new BXTemplateAd.RewardAdListener() {

                @Override
                public void onAdVideoStart() {
                     log("onAdVideoStart");
                }

                @Override
                public void onRewardArrived(boolean isRewardValid, Bundle extraInfo) {
                     log("Rewarded ad onRewardArrived " + isRewardValid);
                    // Only a valid reward sets the flag; an invalid one leaves an earlier true
                    // value in place, and nothing resets the flag on this instance.
                    if (isRewardValid)
                    {
                        hasGrantedReward = true;
                    }
                }

                @Override
                public void onAdVideoEnd() {
                    log("onAdVideoEnd");
                }

                @Override
                public void onAdShow() {
                    log("Rewarded ad onAdShow");
                    listener.onRewardedAdDisplayed();

                    ReportManager2.getInstance().reportShowAd( videoZoneId, "", videoUnionId );
                }

                @Override
                public void onAdClick() {
                    log("Rewarded ad clicked");
                    listener.onRewardedAdClicked();

                    ReportManager2.getInstance().reportClickAd( videoZoneId, "", videoUnionId );
                }

                @Override
                public void onAdClose() {
                    log("Rewarded ad onAdClose");
                    // The reward is granted at close, not on arrival: a valid onRewardArrived
                    // followed by onAdClose gives reportVideoCompleted, onUserRewarded, then the
                    // close report and onRewardedAdHidden; without a valid reward only the last
                    // two run, unless shouldAlwaysRewardUser returns true.
                    if ( hasGrantedReward || shouldAlwaysRewardUser() )
                    {
                        ReportManager2.getInstance().reportVideoCompleted( videoZoneId, videoUnionId );

                        MaxReward reward = getReward();
                        log( "Rewarded user with reward: " + reward );
                        listener.onUserRewarded( reward );
                    }

                    ReportManager2.getInstance().reportCloseAd( videoZoneId, videoUnionId );
                    listener.onRewardedAdHidden();
                }

                @Override
                public void onVideoError() {
                    log("Rewarded ad onVideoError");
                    // Unlike the interstitial path, this display failure uses UNSPECIFIED.
                    listener.onRewardedAdDisplayFailed( MaxAdapterError.UNSPECIFIED );

                    ReportManager2.getInstance().reportShowAdAdError( videoZoneId, -999, "", videoUnionId );
                }
            } );

            listener.onRewardedAdLoaded();

            ReportManager2.getInstance().reportRequestAdScucess( videoZoneId, videoUnionId );
        }

        @Override
        public void onRenderFail(BxError error) {
            // Both BxError overloads are passed with this listener to ErrorCallbackDispatcher
            // instead of being handled inline.
            ErrorCallbackDispatcher.notifyRenderFail( this, error );
        }

        @Override
        public void onLoadFailed(BxError error) {
            ErrorCallbackDispatcher.notifyLoadFailed( this, error );
        }

        @Override
        public void onLoadSuccess(BXTemplateAd ad) {
            // Only logged; the rewarded ad is stored and announced to MAX in onRenderSuccess.
            log( "onLoadSuccess" );
        }

        @Override
        public void onLoadFailed(int errorCode, String errorMessage) {
            log( "Rewarded ad failed to load with error code " + errorCode + " and message: " + errorMessage);
            listener.onRewardedAdLoadFailed( MaxAdapterError.AD_NOT_READY );

            ReportManager2.getInstance().reportRequestAdError( videoZoneId, errorCode, errorMessage, videoUnionId );
        }

        @Override
        public void onRenderFail(int errorCode, String errorMessage) {
            log( "Rewarded ad onRenderFail with error code " + errorCode + " and message: " + errorMessage );
            // A render failure, like a load failure, fails the MAX load with AD_NOT_READY and
            // sends a request-error report.
            listener.onRewardedAdLoadFailed( MaxAdapterError.AD_NOT_READY );

            ReportManager2.getInstance().reportRequestAdError( videoZoneId, errorCode, errorMessage, videoUnionId );
        }
    }
}
