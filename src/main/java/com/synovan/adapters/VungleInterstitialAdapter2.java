/*
 * Loads and shows a Vungle interstitial without any bidding step. startRequestAd checks the
 * "appId,placementId" config and the Activity, then starts SDK init. loadAd creates an
 * InterstitialAd for placementId, wires its listener to the base class notifications and loads it.
 * startShowAd plays the ad on the UI thread once canPlayAd reports true.
 */
package com.synovan.adapters;

import adlistener.AdContext;
import lorveno.AdPlatDistribConfig;
import lorveno.InterstitialAdzConfig;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ads.utils.LogUtil;
import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.InterstitialAd;
import com.vungle.ads.InterstitialAdListener;
import com.vungle.ads.VungleError;

public class VungleInterstitialAdapter2 extends InterstitialAdapterBase {

    public static final int ADPLAT_ID = 111;

    private InterstitialAd mInterstitialAd;

    /**
     * Set by startRequestAd and read later by loadAd, which runs from the init success callback.
     */
    private String placementId = null;

    public VungleInterstitialAdapter2(Context context, InterstitialAdzConfig cfg, AdPlatDistribConfig ad, AdContext caback) {
        super(context, cfg, ad, caback);
    }

    @Override
    public boolean isLoaded() {
        // Readiness comes from the SDK's canPlayAd on the current ad and is false before loadAd
        // has created one.
        return mInterstitialAd != null && mInterstitialAd.canPlayAd();
    }

    /**
     * Only logs; the current ad object is kept.
     */
    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut 超时");
    }

    @Override
    public boolean startRequestAd() {
        String[] acCoceIds = adPlatConfig.adIdVals.split(",");
        // With fewer than two comma-separated values, the method returns false without requesting
        // anything.
        if (acCoceIds.length < 2) {
            return false;
        }

        String strAppId = acCoceIds[0];
        placementId = acCoceIds[1];
        log("广告开始 appId：" + strAppId + " placementId:" + placementId);

        if (TextUtils.isEmpty(strAppId) || TextUtils.isEmpty(placementId)) {
            log("ID 填写异常");
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // Loading starts only from the init success callback. onInitFail reports the request as failed.
        VungleSdkManager.getInstance().initSDK(ctx, strAppId, new BaseInitManager.SdkInitListener() {
            @Override
            public void onInitSucceed(Object data) {
                loadAd();
            }

            @Override
            public void onInitFail(Object msg) {
                notifyRequestAdFail(-999, "init fail");
            }
        });
        return true;
    }

    private void loadAd() {
        AdConfig adConfig = new AdConfig();
        // Each load replaces any earlier ad object with a new one that uses a default AdConfig.
        // The listener is attached before load so load events reach it.
        mInterstitialAd = new InterstitialAd(ctx, placementId, adConfig);
        mInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdClicked(@NonNull BaseAd baseAd) {
                log("onAdClicked ");

                notifyClickAd();
            }

            @Override
            public void onAdEnd(@NonNull BaseAd baseAd) {
                log("onAdEnd ");

                notifyCloseAd();
            }

            @Override
            public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
                log("onAdFailedToLoad " + vungleError.getErrorMessage());

                notifyRequestAdFail(vungleError.getCode(), vungleError.getErrorMessage());
            }

            @Override
            public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
                // A play failure is reported as a show error and then as a close, so the caller
                // also sees the ad end.
                log("onAdFailedToPlay " + vungleError.getErrorMessage());

                notifyShowAdError(vungleError.getCode(), vungleError.getErrorMessage());
                notifyCloseAd();

            }

            @Override
            public void onAdImpression(@NonNull BaseAd baseAd) {
                log("onAdImpression ");

                notifyShowAd();
            }

            @Override
            public void onAdLeftApplication(@NonNull BaseAd baseAd) {

            }

            @Override
            public void onAdLoaded(@NonNull BaseAd baseAd) {
                log("onAdLoad ");
                // The creative id is recorded before success is reported. baseAd is annotated
                // non-null, but a null would still give an empty id.
                setCreativeId(baseAd != null ? baseAd.getCreativeId() : "");
                notifyRequestAdSuccess();
            }

            @Override
            public void onAdStart(@NonNull BaseAd baseAd) {

            }
        });
        mInterstitialAd.load();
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
                // isLoaded is checked again when the task runs on the UI thread, so play is called
                // only when canPlayAd is true at that moment.
                if (isLoaded()) {
                    mInterstitialAd.play(ctx);
                }
            }
        });
    }

    private void log(String text) {
        String tag = adPlatConfig.platId + "------Vungle Interstitial ";
        LogUtil.LogDByDebug(tag + text);
    }
}
