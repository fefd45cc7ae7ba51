/*
 * Runs the hot splash slot. Adapters are built by reflection around one container, either the
 * caller's or a FrameLayout made here, and they report back through the SplashAdCallback methods.
 * show attaches the container if it has no parent, raises the possibly-showing flag and lets
 * BaseController show the loaded ad. Load results, shows and clicks are passed on to the
 * HotSplashListener. On close, the container is emptied and detached, the flag is cleared and the
 * listener is told.
 */
package com.jh.controllers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jh.sdk.AdzManager;
import com.synovan.adapters.BaseAdapter;
import com.synovan.adapters.BaseSplashAdapter;

import java.lang.reflect.Constructor;

import adlistener.HotSplashListener;
import adlistener.SplashAdCallback;
import lorveno.AdPlatDistribConfig;
import lorveno.SplashAdzConfig;

/**
 * The hot splash (SPLASH2, shown when the app comes back): its platforms load at once and the
 * dearest fill shows when asked. Splash views go into the container given, or into one over the
 * screen of this controller's own.
 */
public class HotSplashController extends BaseController implements SplashAdCallback {
    private final HotSplashListener adListener;
    private final ViewGroup container;
    /**
     * Set from show until the show fails or the ad closes. It is volatile, so a read on another
     * thread sees the latest value.
     */
    private volatile boolean isPossiblyShowActivity = false;

    public HotSplashController(ViewGroup container, SplashAdzConfig config, Context context, HotSplashListener adListener) {
        this.config = config;
        this.adListener = adListener;
        // With no container from the caller, this FrameLayout is used and attached by show.
        this.container = container != null ? container : new FrameLayout(context);
        AdType = "splash";
        adapters = AdzManager.getInstance().getAdapterClass().get(AdType);
        config.AdType = AdType;
        super.init(context);
    }

    @Override
    public BaseAdapter newDAUAdsdapter(Class<?> cls, AdPlatDistribConfig platConfig) {
        try {
            // Adapters need a public constructor with these five parameter types. A mismatch, or a
            // class that is not a BaseSplashAdapter, is logged and gives null.
            Constructor<?> constructor = cls.getConstructor(ViewGroup.class, Context.class, SplashAdzConfig.class, AdPlatDistribConfig.class, SplashAdCallback.class);
            return (BaseSplashAdapter) constructor.newInstance(container, ctx, config, platConfig, this);
        } catch (Exception e) {
            Log.e("HotSplashController", "newDAUAdsdapter failed for " + cls, e);
            return null;
        }
    }

    /**
     * Shows the loaded splash; without one the caller is told the splash is over.
     */
    public void show() {
        // When nothing is loaded, the listener hears onCloseAd at once, just as it would when a
        // splash ends.
        if (!isLoaded()) {
            adListener.onCloseAd();
            return;
        }
        if (container.getParent() == null && ctx instanceof Activity) {
            ((Activity) ctx).addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Set before super.show, so the flag is already true when the show starts.
        isPossiblyShowActivity = true;
        super.show(new AdShowCallback() {
            @Override
            public void onAdSuccessShow(double price) {
                reportPlatformRequest();
            }

            @Override
            public void onAdFailedToShow(String msg) {
                // A failed show also ends the splash for the listener, and the flag is cleared as
                // it is on close.
                isPossiblyShowActivity = false;
                adListener.onCloseAd();
            }
        });
    }

    public boolean isPossiblyShowActivity() {
        return isPossiblyShowActivity;
    }

    @Override
    public void onBidPrice(BaseSplashAdapter adapter) {
        super.onAdBidPrice(adapter);
    }

    @Override
    public void onReceiveAdSuccess(BaseSplashAdapter adapter) {
        super.onAdLoaded(adapter);
        adListener.onReceiveAdSuccess();
    }

    @Override
    public void onReceiveAdFailed(BaseSplashAdapter adapter, String msg) {
        super.onAdFailedToLoad(adapter);
        adListener.onReceiveAdFailed(msg);
    }

    @Override
    public void onShowAd(BaseSplashAdapter adapter) {
        reportPlatformBack();
        adListener.onShowAd();
    }

    @Override
    public void onClickAd(BaseSplashAdapter adapter) {
        adListener.onClickAd();
    }

    @Override
    public void onCloseAd(BaseSplashAdapter adapter) {
        isPossiblyShowActivity = false;
        // The container is emptied and detached, so the next show attaches it again.
        container.removeAllViews();
        if (container.getParent() instanceof ViewGroup) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        adListener.onCloseAd();
        // The listener is told before BaseController's close bookkeeping runs.
        super.onAdClosed(adapter);
    }
}
