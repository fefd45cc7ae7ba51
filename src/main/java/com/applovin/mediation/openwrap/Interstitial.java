/*
 * Forwards PubMatic OpenWrap interstitial events to an AppLovin MAX interstitial adapter listener
 * and mirrors them to ReportManager2 under the zone and union ids. The constructor registers the
 * object as the interstitial's listener. onAdOpened and onAdClosed share pendingDisplayed: opening
 * posts a delayed displayed notice on a main-thread handler, and closing cancels that notice and
 * runs it at once. As a result, after an open MAX hears displayed before hidden.
 */
package com.applovin.mediation.openwrap;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.jh.report.ReportManager2;
import com.ads.utils.LogUtil;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.openwrap.interstitial.POBInterstitial;

public class Interstitial extends POBInterstitial.POBInterstitialListener {
    @NonNull
    public MaxInterstitialAdapterListener listener;

    @NonNull
    public POBInterstitial interstitial;

    private String interZoneId;
    private String interUnionId;

    /**
     * Bound to the main looper, so the delayed displayed notice runs on the main thread whatever
     * thread called onAdOpened.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null from onAdOpened until the notice runs, which clears it; onAdClosed uses this to
     * tell whether displayed is still owed.
     */
    private Runnable pendingDisplayed;

    public Interstitial(@NonNull final POBInterstitial interstitial, @NonNull final MaxInterstitialAdapterListener listener, String interZoneId, String interUnionId) {
        this.listener = listener;
        this.interstitial = interstitial;
        interstitial.setListener(this);
        this.interZoneId = interZoneId;
        this.interUnionId = interUnionId;
    }

    public final void log(@NonNull final String message) {
        LogUtil.LogDByMaxDebug("pubmatic Interstitial " + message);
    }

    @Override
    public void onAdClicked(@NonNull final POBInterstitial interstitial) {
        log("Interstitial ad clicked");
        listener.onInterstitialAdClicked();
        ReportManager2.getInstance().reportClickAd(interZoneId, "", interUnionId);
    }

    @Override
    public void onAdClosed(@NonNull final POBInterstitial interstitial) {
        log("Interstitial ad closed");
        ReportManager2.getInstance().reportCloseAd(interZoneId, interUnionId);
        if (pendingDisplayed != null) {
            // Removing the posted copy first keeps it from firing a second displayed after hidden;
            // run then clears the field.
            mainHandler.removeCallbacks(pendingDisplayed);
            pendingDisplayed.run();
        }
        // Hidden is sent last, after the close report and any owed displayed notice.
        listener.onInterstitialAdHidden();
    }

    @Override
    public void onAdFailedToLoad(@NonNull final POBInterstitial interstitial, @NonNull final POBError error) {
        log("Interstitial ad failed to load with error: " + error.toString());
        MaxAdapterError adapterError = OpenwrapAdapterError.toMaxAdapterError(error);
        listener.onInterstitialAdLoadFailed(adapterError);
        // The report pairs the raw OpenWrap code with the converted adapter message, unlike
        // onAdFailedToShow, which reports the raw message.
        ReportManager2.getInstance().reportRequestAdError(interZoneId, error.getErrorCode(), adapterError.getErrorMessage(), interUnionId);
    }

    @Override
    public void onAdFailedToShow(@NonNull final POBInterstitial interstitial, @NonNull final POBError error) {
        log("Interstitial ad failed to show with error: " + error.toString());
        MaxAdapterError adapterError = OpenwrapAdapterError.toMaxAdapterError(error);
        listener.onInterstitialAdDisplayFailed(adapterError);
        ReportManager2.getInstance().reportShowAdAdError(interZoneId, error.getErrorCode(), error.getErrorMessage(), interUnionId);
    }

    @Override
    public void onAdImpression(@NonNull final POBInterstitial interstitial) {
        log("Interstitial ad onAdImpression");
    }

    @Override
    public void onAdOpened(@NonNull final POBInterstitial interstitial) {
        log("Interstitial ad opened");
        // MAX hears onInterstitialAdDisplayed one second after opening, posted to the main thread,
        // while the show report below is sent at once. If the ad closes within that second, MAX is
        // told displayed at once, before hidden.
        pendingDisplayed = new Runnable() {
            @Override
            public void run() {
                // Clearing the field marks the notice delivered, so a later onAdClosed will not
                // repeat it.
                pendingDisplayed = null;
                listener.onInterstitialAdDisplayed();
            }
        };
        mainHandler.postDelayed(pendingDisplayed, 1000);
        ReportManager2.getInstance().reportShowAd(interZoneId, "", interUnionId);
    }

    @Override
    public void onAdReceived(@NonNull final POBInterstitial interstitial) {
        log("Interstitial ad received");
        listener.onInterstitialAdLoaded();
        ReportManager2.getInstance().reportRequestAdScucess(interZoneId, interUnionId);
    }
}
