/*
 * Adapts the Maticoo interstitial SDK to InterstitialAdapterBase. startRequestAd parses an app id
 * and placement id from the config, initialises the SDK, and on success attaches the shared
 * listener and loads the placement. The listener turns SDK load, display, click and close
 * callbacks into the base class's notify calls. mPid is set during the request and keys every
 * later readiness, show and destroy call, so startRequestAd has to run before any of them.
 */
package com.synovan.adapters;

import adlistener.AdContext;
import lorveno.AdPlatDistribConfig;
import lorveno.InterstitialAdzConfig;
import android.app.Activity;
import android.content.Context;

import com.ads.utils.LogUtil;
import com.maticoo.sdk.ad.interstitial.InterstitialAd;
import com.maticoo.sdk.ad.interstitial.InterstitialAdListener;
import com.zmaticoo.sdk.base.common.MaticooIds;
import com.zmaticoo.sdk.flow.model.ComponentError;


/**
 * ZMaticoo 插屏广告 adapter
 */
public class MaticooInterstitialAdapter extends InterstitialAdapterBase {
    private final static String TAG = "------ZMaticoo Interstitial ";
    public static final int ADPLAT_ID = 258;//平台id常量
    private String mPid;

    /**
     * Reset to false by each loadInter and set on the first display failure, so a loaded ad
     * reports its show error and forced close at most once.
     */
    private boolean isReportShowError = false;

    public MaticooInterstitialAdapter(Context context, InterstitialAdzConfig adPlatConfig, AdPlatDistribConfig adListener2, AdContext adPlatCallback) {
        super(context, adPlatConfig, adListener2, adPlatCallback);
    }

    @Override
    public boolean isLoaded() {
        // Until startRequestAd has parsed the config, mPid is still null.
        return InterstitialAd.isReady(mPid);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Releases the ad held for the current placement id; the listener stays for the next load.
        InterstitialAd.destroy(mPid);
    }

    @Override
    public boolean startRequestAd() { // 插屏广告请求接口
        // The cast assumes ctx is an Activity; a finishing Activity makes the request return false
        // with no failure callback.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        log("startRequestAd ");
        // adIdVals needs at least two comma-separated values, app id first and placement id
        // second; "abc,123" gives appId "abc" and mPid "123", and any further values are ignored.
        String[] idArray = adPlatConfig.adIdVals.split(",");
        if (idArray.length < 2) {
            log("参数配置错误 ");
            return false;
        }
        String appId = idArray[0];
        mPid = idArray[1];


        // True is returned as soon as initialisation starts; the outcome arrives later through the
        // listener, or through onInitFail as a failure with code 0.
        SdkInitManager.getInstance().initSDK(ctx, appId, new BaseInitManager.SdkInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                loadInter();
            }

            @Override
            public void onInitFail(Object o) {
                notifyRequestAdFail(0, "init fail " + o);
            }
        });
        return true;
    }

    private void loadInter() {
        // The listener is attached before loadAd so the load callbacks for this placement reach
        // it.
        InterstitialAd.setAdListener(mPid, mInterstitialAdListener);
        InterstitialAd.loadAd(mPid);
        isReportShowError = false;
    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isLoaded()) {
                    InterstitialAd.showAd(mPid);
                }
            }
        });
    }

    private InterstitialAdListener mInterstitialAdListener = new InterstitialAdListener() {

        @Override
        public void onAdLoadSuccess(MaticooIds maticooIds) {
            log("onAdLoadSuccess ");
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdLoadFailed(MaticooIds maticooIds, ComponentError componentError) {
            String errorMsg = "";
            if (componentError != null) {
                errorMsg = "errcode: " + componentError.getErrorCode() + " errMsg: " + componentError.getMessage();
            }
            log("onAdLoadFailed " + errorMsg);
            // A missing error object is reported as code 0 with an empty message.
            notifyRequestAdFail(componentError != null ? componentError.getErrorCode() : 0, componentError != null ? componentError.getMessage() : "");
        }

        @Override
        public void onAdClicked(MaticooIds maticooIds) {
            log("onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdClosed(MaticooIds maticooIds) {
            log("onAdClosed ");
            notifyCloseAd();
        }

        @Override
        public void onAdDisplayed(MaticooIds maticooIds) {
            log("onAdDisplayed ");
            notifyShowAd();
        }

        @Override
        public void onAdDisplayFailed(MaticooIds maticooIds, ComponentError componentError) {
            String errorMsg = "";
            if (componentError != null) {
                errorMsg = "errcode: " + componentError.getErrorCode() + " errMsg: " + componentError.getMessage();
            }
            log("onAdDisplayFailed " + errorMsg);
            // Only the first display failure after a load is passed on, as a show error followed
            // by a close, so the caller's flow ends as if the ad had been dismissed.
            if (isReportShowError)
            {
               return;
            }
            isReportShowError= true;
            notifyShowAdError(componentError != null ? componentError.getErrorCode() : 0, componentError != null ? componentError.getMessage() : "");
            notifyCloseAd();
        }
    };

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }


}
