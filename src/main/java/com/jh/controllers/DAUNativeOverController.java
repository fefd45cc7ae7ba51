/*
 * Keeps the native-over slot's load and show state on BaseController, plus a playing flag set by
 * the game's play and stop calls. newDAUAdsdapter returns null for every class, so this controller
 * builds no adapter itself. An interstitial pauses the shown adapter. Its close resumes that
 * adapter only while playing is still true.
 */
package com.jh.controllers;

import android.content.Context;

import com.jh.sdk.AdzManager;
import com.synovan.adapters.BaseAdapter;

import adlistener.NativeOverAdsListener;
import lorveno.AdPlatDistribConfig;
import lorveno.NativeAdzConfig;

/**
 * The native-over slot (NATIVE_OVER): a native ad played over the game and stopped by it. No
 * adapter family of the app serves this format ("native_over"), so the slot holds no platform.
 */
public class DAUNativeOverController extends BaseController {
    private final NativeOverAdsListener adListener;
    /**
     * True between playNativeOverAds and stopNativeOverAds. interOnAdClose checks it, so an ad
     * stopped during an interstitial is not resumed.
     */
    private boolean playing = false;

    public DAUNativeOverController(NativeAdzConfig config, Context context, NativeOverAdsListener adListener) {
        this.config = config;
        this.adListener = adListener;
        AdType = "native_over";
        adapters = AdzManager.getInstance().getAdapterClass().get(AdType);
        config.AdType = AdType;
        super.init(context);
    }

    @Override
    public BaseAdapter newDAUAdsdapter(Class<?> cls, AdPlatDistribConfig platConfig) {
        return null;
    }

    /**
     * Shows only when isLoaded. Both show outcomes are ignored.
     */
    public void show() {
        if (isLoaded()) {
            super.show(new AdShowCallback() {
                @Override
                public void onAdSuccessShow(double price) {
                }

                @Override
                public void onAdFailedToShow(String msg) {
                }
            });
        }
    }

    public void playNativeOverAds() {
        playing = true;
        show();
    }

    public void stopNativeOverAds() {
        playing = false;
        if (mShowAdapter != null) {
            BaseAdapter shown = mShowAdapter;
            shown.finish();
            onAdClosed(shown);
        }
    }

    public void interOnAdShow() {
        if (mShowAdapter != null) {
            mShowAdapter.onPause();
        }
    }

    public void interOnAdClose() {
        if (mShowAdapter != null && playing) {
            mShowAdapter.onResume();
        }
    }
}
