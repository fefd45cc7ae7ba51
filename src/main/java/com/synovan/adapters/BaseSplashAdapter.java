/*
 * Forwards each event of a splash ad adapter to the splash callback given at construction, passing
 * the adapter itself so the callback can tell which one reported. Each forward checks the callback
 * for null first, so an adapter built with a null callback drops its events instead of throwing.
 */
package com.synovan.adapters;

import android.content.Context;
import android.view.ViewGroup;

import adlistener.SplashAdCallback;
import lorveno.AdPlatDistribConfig;
import lorveno.SplashAdzConfig;

/**
 * Splash adapter base: the ad shows in the splash container (rootView), results go to the
 * controller's SplashAdCallback.
 */
public abstract class BaseSplashAdapter extends BaseAdapter {
    /**
     * May be null; each of the six callback methods checks it before use.
     */
    protected SplashAdCallback splashAdCallback;

    public BaseSplashAdapter(ViewGroup rootView, Context ctx, SplashAdzConfig adzConfig, AdPlatDistribConfig adPlatConfig, SplashAdCallback callback) {
        super(rootView, ctx, adzConfig, adPlatConfig);
        this.splashAdCallback = callback;
    }

    @Override
    protected void callbackBidPrice() {
        if (splashAdCallback != null) {
            splashAdCallback.onBidPrice(this);
        }
    }

    @Override
    protected void callbackLoaded() {
        if (splashAdCallback != null) {
            splashAdCallback.onReceiveAdSuccess(this);
        }
    }

    /**
     * The failure reason is passed through unchanged.
     */
    @Override
    protected void callbackLoadFailed(String msg) {
        if (splashAdCallback != null) {
            splashAdCallback.onReceiveAdFailed(this, msg);
        }
    }

    @Override
    protected void callbackShow() {
        if (splashAdCallback != null) {
            splashAdCallback.onShowAd(this);
        }
    }

    @Override
    protected void callbackClick() {
        if (splashAdCallback != null) {
            splashAdCallback.onClickAd(this);
        }
    }

    @Override
    protected void callbackClose() {
        if (splashAdCallback != null) {
            splashAdCallback.onCloseAd(this);
        }
    }
}
