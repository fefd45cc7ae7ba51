/*
 * Takes the result of one Admob interstitial load and writes it back into the owning
 * InterstitialAdManager. Both outcomes first clear the manager's request flag and cancel
 * InterTimeDownRunnable on its handler. Both then notify the listener and file a series of reports
 * that read mDAUInterstitialConfig and interStartTime. On failure the manager is asked to reload.
 * On success the ad, its adapter class name and its response id are stored, the request is
 * reported one of three ways, and the paid and full-screen callbacks are attached.
 */
package com.jh.ads.manager;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.synovan.adapters.AdmobInitManager;
import com.synovan.adapters.AdmobManager;
import com.jh.report.ReportManager3;
import com.ads.utils.LogUtil;
import com.ads.utils.MaxNetworkUtils;

import adlistener.AdListener2;

/**
 * Keeps the manager it mutates and the listener given at load time; both are set once in the
 * constructor and read by each callback.
 */
class AdmobInterstitialLoadCallback extends InterstitialAdLoadCallback {
    final InterstitialAdManager this$0;
    final AdListener2 val$listener;

    AdmobInterstitialLoadCallback(InterstitialAdManager interstitialAdManager, AdListener2 adListener2) {
        this.this$0 = interstitialAdManager;
        this.val$listener = adListener2;
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        // Cleared first in both outcomes, so the manager no longer sees a request in flight once
        // any result has arrived.
        this.this$0.isRequestInterstitial = false;
        if (this.this$0.mHandler != null) {
            // The handler may be null, hence the check; removing the runnable stops it from
            // running after this request has already finished.
            this.this$0.mHandler.removeCallbacks(this.this$0.InterTimeDownRunnable);
        }
        LogUtil.LogDByDebug("Admob Interstitial FailedToLoad = " + loadAdError.getCode());
        this.val$listener.onAdLoadFailed(this.this$0.mDAUInterstitialConfig.adzCode, "Admob Interstitial FailedToLoad = " + loadAdError.getCode());
        // The failure reports run in a fixed order, and each error report takes interStartTime, so
        // the elapsed time is measured from the same start.
        this.this$0.reportRequestAd(this.this$0.mDAUInterstitialConfig);
        AdmobManager.getInstance().reportSubAdmobRequest(loadAdError.getResponseInfo(), this.this$0.getAdmobPid(this.this$0.mDAUInterstitialConfig.adzUnionIdVals));
        this.this$0.reportRotaRequestAd(this.this$0.mDAUInterstitialConfig);
        this.this$0.reportRotaRequestAdFail(this.this$0.mDAUInterstitialConfig, this.this$0.interStartTime);
        this.this$0.reportRequestAdError(this.this$0.mDAUInterstitialConfig, loadAdError.getCode(), loadAdError.getMessage(), this.this$0.interStartTime);
        // Reload is requested only after every report, so the reports still read the state of the
        // failed request.
        this.this$0.reloadInters();
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
        this.this$0.isRequestInterstitial = false;
        if (this.this$0.mHandler != null) {
            this.this$0.mHandler.removeCallbacks(this.this$0.InterTimeDownRunnable);
        }
        this.this$0.mInterstitialAd = interstitialAd;
        // Reset to empty so that a response without ResponseInfo does not keep the name from an
        // earlier load.
        this.this$0.mIntersLoadName = "";
        if (this.this$0.mInterstitialAd.getResponseInfo() != null) {
            this.this$0.mIntersLoadName = this.this$0.mInterstitialAd.getResponseInfo().getMediationAdapterClassName();
            // Creative ids are keyed by the config object, so a later load for the same config
            // replaces the earlier id.
            this.this$0.creativeIdMap.put(this.this$0.mDAUInterstitialConfig, this.this$0.mInterstitialAd.getResponseInfo().getResponseId());
        }
        LogUtil.LogDByDebug("Admob Interstitial Loaded name : " + this.this$0.mIntersLoadName);
        this.this$0.mInterload = true;
        this.val$listener.onAdLoad(this.this$0.mDAUInterstitialConfig.adzCode);
        this.this$0.reportRotaRequestAdSuccess(this.this$0.mDAUInterstitialConfig, this.this$0.interStartTime);
        String admobPid = this.this$0.getAdmobPid(this.this$0.mDAUInterstitialConfig.adzUnionIdVals);
        this.this$0.networkPlatConfigs.put(this.this$0.mDAUInterstitialConfig, ReportManager3.getInstance().getLoadChildConfig(admobPid));
        // Fill served by the main Admob adapter for this unit itself: report as a plain success
        boolean isMainReported = false;
        // With admobPid "A": a main-class fill whose subAdmobPid is empty or "A" gets one plain
        // request and success report; a subAdmobPid of "B" falls through to the check below.
        if (MaxNetworkUtils.isAdmobMainClassName(this.this$0.mIntersLoadName)) {
            String subAdmobPid = AdmobInitManager.getInstance().getSubAdmobPid(this.this$0.mInterstitialAd.getResponseInfo());
            if (TextUtils.isEmpty(subAdmobPid) || subAdmobPid.equals(admobPid)) {
                this.this$0.reportRequestAd(this.this$0.mDAUInterstitialConfig);
                this.this$0.reportRequestAdScucess(this.this$0.mDAUInterstitialConfig, this.this$0.interStartTime);
                isMainReported = true;
            }
        }
        if (!isMainReported) {
            // Reached when the fill came from another adapter, or from the main class under a
            // different sub id.
            AdmobManager.MainResponse containMainResponse = AdmobManager.getInstance().getContainMainResponse(this.this$0.mInterstitialAd.getResponseInfo(), admobPid);
            // reportRequestAd is called with 0.002 only for MainResponse.RESPONSE; any other
            // result adds no request report here.
            if (containMainResponse == AdmobManager.MainResponse.RESPONSE) {
                this.this$0.reportRequestAd(this.this$0.mDAUInterstitialConfig, 0.002d);
            }
        }
        // Runs on every success, unlike the conditional reports above.
        AdmobManager.getInstance().reportSubAdmobRequest(this.this$0.mInterstitialAd.getResponseInfo(), admobPid);
        this.this$0.reportRotaRequestAd(this.this$0.mDAUInterstitialConfig);
        // Attached last, after mInterstitialAd is set; both listeners get this callback object,
        // which gives them the same manager.
        this.this$0.mInterstitialAd.setOnPaidEventListener(new AdmobInterstitialPaidListener(this));
        this.this$0.mInterstitialAd.setFullScreenContentCallback(new AdmobInterstitialContentCallback(this));
    }
}
