/*
 * Loads and shows a Vungle standard-size banner. startRequestAd needs "appId,placementId" in
 * config and starts VungleSdkManager init if needed, failing that attempt. Otherwise it creates a
 * VungleBannerView with the shared listener and loads it. The listener turns SDK events into
 * adapter notifications: load success with creative id, load failure, impression as show, play
 * failure and click. startShowAd adds the view on the UI thread, and onFinishClearCache removes
 * it, finishes it and drops the reference.
 */
package com.synovan.adapters;

import adlistener.BannerAdCallback;
import lorveno.AdPlatDistribConfig;
import lorveno.BannerAdzConfig;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ads.utils.LogUtil;
import com.vungle.ads.BannerAdListener;
import com.vungle.ads.BaseAd;
import com.vungle.ads.VungleAdSize;
import com.vungle.ads.VungleBannerView;
import com.vungle.ads.VungleError;

public class VungleBannerAdapter extends BannerAdapterBase {
    public static final int ADPLAT_ID = 111;
    /**
     * Set from the second config value on each request.
     */
    private String placementId = null; // Banner实例ID
    private VungleBannerView adViewAd;

    public VungleBannerAdapter(ViewGroup bannerAdViewContainer, Context context,
                          BannerAdzConfig config, AdPlatDistribConfig listener, BannerAdCallback callback) {
        super(bannerAdViewContainer, context, config, listener, callback);
    }

    /**
     * One listener instance serves every banner view this adapter creates and is detached during
     * cleanup.
     */
    BannerAdListener adListener = new BannerAdListener() {
        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {
            log("onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {
            log("onAdEnd ");
        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            log("onAdFailedToLoad " + vungleError.getErrorMessage());
            notifyRequestAdFail(vungleError.getCode(), vungleError.getErrorMessage());
        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            notifyShowAdError(vungleError.getCode(), vungleError.getErrorMessage());
        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {
            log("onAdImpression ");
            // The show is reported on the SDK impression, not in startShowAd, so adding the view
            // alone does not count as shown.
            notifyShowAd();
        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {

            log("onAdLeftApplication ");
        }

        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            log("onAdLoaded ");
            // Falls back to an empty creative id when no ad object is given.
            setCreativeId(baseAd != null ? baseAd.getCreativeId() : "");
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {
            log("onAdStart ");
        }
    };

    private void log(String msg) {
        String logHead = adPlatConfig.platId + "------Vungle Banner ";
        LogUtil.LogDByDebug(logHead + msg);
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        log(" rootView:" + rootView);
        if (adViewAd != null) {
            if (rootView != null) {
                rootView.removeView(adViewAd);
            }
            // Finishing the ad and detaching the listener stop later callbacks from this view from
            // reaching the adapter.
            adViewAd.finishAd();
            adViewAd.setAdListener(null);
            adViewAd = null;
        }
    }

    @Override
    public boolean startRequestAd() {
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        String[] idVals = adPlatConfig.adIdVals.split(",");
        // Needs at least two values: "app1,pl1" gives appId "app1" and placementId "pl1", while
        // "app1" alone fails here.
        if (idVals.length < 2) {
            return false;
        }
        String appId = idVals[0];
        placementId = idVals[1];
        log("广告开始 appId：" + appId + " placementId:" + placementId);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId)) {
            log("ID 填写异常");
            return false;
        }
        // Init starts with the appId and this attempt fails; a later request goes ahead once
        // isInit returns true.
        if (!VungleSdkManager.getInstance().isInit()) {
            VungleSdkManager.getInstance().initSDK(ctx, idVals[0], null);
            log(" vungle not init");
            return false;
        }

        adViewAd = new VungleBannerView(ctx, placementId, VungleAdSize.BANNER);
        adViewAd.setAdListener(adListener);
        adViewAd.load();
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adViewAd != null) {
                    addAdView(adViewAd);
                }
            }
        });
    }
}
