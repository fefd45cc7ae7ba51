/*
 * Loads and plays a Vungle interstitial as the ad behind a native feed icon slot. startRequestAd
 * splits the ids, asks VungleSdkManager to init with the app id and, on success, loadAd builds and
 * loads the interstitial for the placement; Vungle's callbacks then report load, impression,
 * click, failure and end through the base's notify methods. startShowAd plays on the UI thread
 * only while the ad can still play.
 */
package com.synovan.adapters;

import adlistener.CoreListener;
import lorveno.AdPlatDistribConfig;
import lorveno.NativeDrawAdzConfig;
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

/**
 * The icon slot's (native feed entry) waterfall ad on Vungle: the game shows its entry icon, and a
 * tap on it plays this full-screen ad. Loads only after the Vungle SDK reports init success.
 */
public class VungleIconAdapter extends BaseInterstitialAdapter2 {

    public static final int ADPLAT_ID = 111;

    private InterstitialAd mInterstitialAd;

    private String placementId = null;

    public VungleIconAdapter(Context context, NativeDrawAdzConfig cfg, AdPlatDistribConfig ad, CoreListener coreListener) {
        super(context, cfg, ad, coreListener);
    }

    @Override
    public boolean isLoaded() {
        // Needs both an ad object and Vungle's canPlayAd, so an ad that canPlayAd rejects counts
        // as not loaded.
        return mInterstitialAd != null && mInterstitialAd.canPlayAd();
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
    }

    @Override
    public boolean startRequestAd() {
        // adIdVals is "appId,placementId".
        String[] ids = adPlatConfig.adIdVals.split(",");
        // String.split drops trailing empty parts: "abc" and "abc," both give fewer than two ids
        // and fail, while "abc,def" uses app id abc and placement def; ids after the second are
        // ignored.
        if (ids.length < 2 || TextUtils.isEmpty(ids[0]) || TextUtils.isEmpty(ids[1])) {
            return false;
        }
        placementId = ids[1];
        isCanReportControllerIconShow = true;
        // ctx is cast to Activity here and in startShowAd, so it must be an Activity; a false
        // return here comes after placementId and the report flag are already set.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // Returning true only means init was started; the load result arrives later through the
        // notify methods.
        VungleSdkManager.getInstance().initSDK(ctx, ids[0], new BaseInitManager.SdkInitListener() {
            @Override
            public void onInitSucceed(Object data) {
                loadAd();
            }

            @Override
            public void onInitFail(Object msg) {
                // An init failure is reported as a request failure with code -999 and no SDK
                // detail.
                notifyRequestAdFail(-999, "init fail");
            }
        });
        return true;
    }

    private void loadAd() {
        mInterstitialAd = new InterstitialAd(ctx, placementId, new AdConfig());
        mInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdClicked(@NonNull BaseAd baseAd) {
                notifyClickAd();
            }

            @Override
            public void onAdEnd(@NonNull BaseAd baseAd) {
                notifyCloseAd();
            }

            @Override
            public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
                log("onAdFailedToLoad " + vungleError.getErrorMessage());
                notifyRequestAdFail(vungleError.getCode(), vungleError.getErrorMessage());
            }

            @Override
            public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
                notifyShowAdError(vungleError.getCode(), vungleError.getErrorMessage());
                // A failed play also runs the close path, as a normal end would.
                notifyCloseAd();
            }

            @Override
            public void onAdImpression(@NonNull BaseAd baseAd) {
                // The show is reported on impression; onAdStart does nothing.
                notifyShowAd();
            }

            @Override
            public void onAdLeftApplication(@NonNull BaseAd baseAd) {
            }

            @Override
            public void onAdLoaded(@NonNull BaseAd baseAd) {
                setCreativeId(baseAd.getCreativeId());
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
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread, since the ad may stop being playable between the
                // call and the run.
                if (isLoaded()) {
                    mInterstitialAd.play(ctx);
                }
            }
        });
    }

    private void log(String text) {
        LogUtil.LogDByDebug(adPlatConfig.platId + "------Vungle Icon " + text);
    }
}
