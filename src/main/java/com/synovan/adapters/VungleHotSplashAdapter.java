/*
 * Shows a Vungle interstitial as a hot-start splash ad. startRequestAd reads the app id and
 * placement id and initializes the SDK through VungleSdkManager. On success, loadAd creates a
 * fresh InterstitialAd whose listener maps load, impression, click, end and failure events onto
 * the base splash notifications. startShowAd later plays the ad on the UI thread if it can still
 * play.
 */
package com.synovan.adapters;

import adlistener.SplashAdCallback;
import lorveno.AdPlatDistribConfig;
import lorveno.SplashAdzConfig;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ads.utils.LogUtil;
import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.InterstitialAd;
import com.vungle.ads.InterstitialAdListener;
import com.vungle.ads.VungleError;

public class VungleHotSplashAdapter extends BaseSplashAdapter {

    public static final int ADPLAT_ID = 111;
    private static final String TAG = "------Vungle HotSplash ";
    private InterstitialAd mInterstitialAd;
    private String mPid;//placementId

    public VungleHotSplashAdapter(ViewGroup viewGroup, Context context, SplashAdzConfig splashAdConfig, AdPlatDistribConfig adListener2, SplashAdCallback adStrategy) {
        super(viewGroup, context, splashAdConfig, adListener2, adStrategy);
    }
    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    /**
     * Returns false at once only for a finishing activity or bad ids. Every other outcome comes
     * through the notify callbacks.
     */
    @Override
    public boolean startRequestAd() {
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // Needs at least two comma-separated values, app id first and placement id second.
        // "app1,p1" gives appId "app1" and mPid "p1". "app1" or "app1," yields one element, since
        // split drops trailing empty strings, and is rejected.
        String[] adsIdVal = adPlatConfig.adIdVals.split(",");
        if (adsIdVal.length < 2) {
            return false;
        }
        String appId = adsIdVal[0];
        mPid = adsIdVal[1];
        log("广告开始 ");
        log("appid: " + appId + " placementId:" + mPid);
        // Empty leading parts, as in ",p1", pass the length check but are caught here.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(mPid)) {
            log("ID 填写异常");
            return false;
        }
        // Init failure is reported as a request failure. This method has already returned true.
        VungleSdkManager.getInstance().initSDK(ctx, appId, new BaseInitManager.SdkInitListener() {
            @Override
            public void onInitSucceed(Object result) {
                loadAd();
            }

            @Override
            public void onInitFail(Object result) {
                notifyRequestAdFail(0, "init fail " + result);
            }
        });
        return true;
    }

    /**
     * Each call builds a new InterstitialAd with a default AdConfig and replaces the previous
     * reference, so the listener set here applies only to this load.
     */
    private void loadAd() {
        //新建加载类
        mInterstitialAd = new InterstitialAd(ctx, mPid, new AdConfig());
        mInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(@NonNull BaseAd baseAd) {
                log("onAdLoaded ");
                // A null baseAd still yields an empty creative id instead of an exception.
                setCreativeId(baseAd != null ? baseAd.getCreativeId() : "");
                notifyRequestAdSuccess();
            }

            @Override
            public void onAdStart(@NonNull BaseAd baseAd) {

            }

            // The show is reported at impression, not at onAdStart, which does nothing.
            @Override
            public void onAdImpression(@NonNull BaseAd baseAd) {
                log("onAdImpression ");
                notifyShowAd();
            }

            @Override
            public void onAdEnd(@NonNull BaseAd baseAd) {
                log("onAdEnd ");
                notifyCloseAd();
            }

            @Override
            public void onAdClicked(@NonNull BaseAd baseAd) {
                log("onAdClicked ");
                notifyClickAd();
            }

            @Override
            public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
                log("onAdFailedToLoad " + vungleError.getErrorMessage());
                notifyRequestAdFail(vungleError.getCode(), vungleError.getErrorMessage());
            }

            // A play failure reports the error and then notifies a close, so the close is sent
            // even though the ad never ended normally.
            @Override
            public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
                log("onAdFailedToPlay:" + vungleError.getErrorMessage());
                notifyShowAdError(vungleError.getCode(), vungleError.getErrorMessage());
                notifyCloseAd();
            }

            @Override
            public void onAdLeftApplication(@NonNull BaseAd baseAd) {

            }
        });
        mInterstitialAd.load();
    }

    @Override
    public boolean isLoaded() {
        // True only after a load has created the ad and the SDK reports that it can still play.
        return mInterstitialAd != null && mInterstitialAd.canPlayAd();
    }

    /**
     * Only logs; the InterstitialAd reference is kept.
     */
    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
    }

    /**
     * Only logs on timeout; a load in progress is not cancelled here.
     */
    @Override
    public void requestTimeOut() {
        log(" requestTimeOut 超时");
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSplashAd();
            }
        });
    }

    private void showSplashAd() {
        if (isLoaded()) {
            log("showSplashAd ");
            mInterstitialAd.play(ctx);
        }
    }

}
