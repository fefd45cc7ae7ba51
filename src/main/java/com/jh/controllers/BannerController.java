/*
 * Runs the banner slot on BaseController's logic, which asks every platform at once: each
 * platform's adapter draws into one RelativeLayout that the game gets from getAdView. show loads
 * if no request is running, shows the dearest cached fill and starts a refresh cycle. Each refresh
 * releases the adapter on show, requests again and shows the new best fill. close ends the cycle
 * and hides the view.
 */
package com.jh.controllers;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jh.sdk.AdzManager;
import com.synovan.adapters.BannerAdapterBase;
import com.synovan.adapters.BaseAdapter;

import java.lang.reflect.Constructor;

import adlistener.BannerAdCallback;
import adlistener.BannerListener;
import lorveno.AdPlatDistribConfig;
import lorveno.BannerAdzConfig;
import lorveno.AdzBaseConfig;

/**
 * The main banner (BANNER): its platforms fill the banner view, the dearest fill shows there, and
 * while shown the banner is refreshed every banRefreshTime seconds.
 */
public class BannerController extends BaseController implements BannerAdCallback {
    private final BannerListener adListener;
    private final RelativeLayout adView;
    private boolean showing = false;

    /**
     * Posted on mHandler by scheduleRefresh; the showing check makes a refresh that fires after
     * close do nothing.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (showing) {
                // The banner on show may load again; the next fill takes its place.
                if (mShowAdapter != null) {
                    mShowAdapter.setStateStart();
                    // Clearing mShowAdapter lets requestAdapter ask this platform again, since
                    // requestAdapter skips the adapter on show.
                    mShowAdapter = null;
                }
                load();
                showLoaded();
                scheduleRefresh();
            }
        }
    };

    public BannerController(BannerAdzConfig config, Context context, BannerListener adListener) {
        this.config = config;
        this.adListener = adListener;
        // Passed by newDAUAdsdapter to every adapter as the parent view it renders into.
        this.adView = new RelativeLayout(context);
        AdType = "banner";
        // A null entry is turned into an empty list by super.init, so the slot just has no
        // platforms.
        adapters = AdzManager.getInstance().getAdapterClass().get(AdType);
        config.AdType = AdType;
        super.init(context);
    }

    public ViewGroup getAdView() {
        return adView;
    }

    @Override
    public BaseAdapter newDAUAdsdapter(Class<?> cls, AdPlatDistribConfig platConfig) {
        try {
            // Reflection needs a public constructor with exactly these five parameter types; any
            // failure, including a failed cast, is logged and gives null, which setAdapters skips.
            Constructor<?> constructor = cls.getConstructor(ViewGroup.class, Context.class, BannerAdzConfig.class, AdPlatDistribConfig.class, BannerAdCallback.class);
            return (BannerAdapterBase) constructor.newInstance(adView, ctx, config, platConfig, this);
        } catch (Exception e) {
            Log.e("BannerController", "newDAUAdsdapter failed for " + cls, e);
            return null;
        }
    }

    @Override
    public void reSetConfig(AdzBaseConfig config) {
        super.reSetConfig(config);
    }

    /**
     * Shows the banner (loading it first when nothing is loaded) and keeps it refreshed.
     */
    public void show(boolean autoClose) {
        showing = true;
        adView.setVisibility(android.view.View.VISIBLE);
        // Only the first show starts a load; later shows reuse the running requests and their
        // cache.
        if (!isRequestAds()) {
            load();
        }
        showLoaded();
        scheduleRefresh();
    }

    /**
     * Shows only when the cache holds a loaded fill; otherwise onReceiveAdSuccess shows the next
     * fill that arrives.
     */
    private void showLoaded() {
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

    private void scheduleRefresh() {
        // Removing first keeps at most one refresh pending when show is called repeatedly.
        mHandler.removeCallbacks(refreshRunnable);
        double seconds = ((BannerAdzConfig) config).banRefreshTime;
        // Refresh period with a 10 s floor: banRefreshTime 30 gives 30000 ms, while 5, 0 or a
        // negative value gives 10000 ms.
        mHandler.postDelayed(refreshRunnable, (long) (Math.max(seconds, 10) * 1000));
    }

    public void close() {
        showing = false;
        mHandler.removeCallbacks(refreshRunnable);
        adView.removeAllViews();
        adView.setVisibility(android.view.View.GONE);
        if (mShowAdapter != null) {
            mShowAdapter.finish();
            mShowAdapter = null;
        }
    }

    @Override
    public void onBidPrice(BannerAdapterBase adapter) {
        super.onAdBidPrice(adapter);
    }

    @Override
    public void onReceiveAdSuccess(BannerAdapterBase adapter) {
        super.onAdLoaded(adapter);
        adListener.onReceiveAdSuccess();
        // Covers a show that found nothing loaded: the first fill that arrives while showing goes
        // on screen.
        if (showing && mShowAdapter == null) {
            showLoaded();
        }
    }

    @Override
    public void onReceiveAdFailed(BannerAdapterBase adapter, String msg) {
        super.onAdFailedToLoad(adapter);
        adListener.onReceiveAdFailed(msg);
    }

    @Override
    public void onShowAd(BannerAdapterBase adapter) {
        adListener.onShowAd();
    }

    @Override
    public void onClickAd(BannerAdapterBase adapter) {
        AdzManager.getInstance().setLastNatGameOrBanner1ClickTime(System.currentTimeMillis());
        adListener.onClickAd();
    }

    @Override
    public void onCloseAd(BannerAdapterBase adapter) {
        adListener.onCloseAd();
        // BaseController clears mShowAdapter and asks this platform again if it is not bidding and
        // requests are on.
        super.onAdClosed(adapter);
    }
}
