/*
 * Drives a banner slot, BANNER2 or another banner code, as a single once-per-call display over a
 * layout it owns: adapters are built by reflection and load into that layout, and their load,
 * show, click and close events go to the controller base and the game's listener. show marks the
 * banner as showing only when an ad is loaded; when it ends, by a close from the ad or by
 * hideBanner, the shown adapter is finished and requested again and the close is recorded. The
 * collapse listener is told when a showing banner closes by itself, or at once when it is set
 * while nothing shows.
 */
package com.jh.controllers;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ads.utils.AdsUtil;
import com.jh.sdk.AdzManager;
import com.synovan.adapters.BannerAdapterBase;
import com.synovan.adapters.BaseAdapter;

import java.lang.reflect.Constructor;

import adlistener.BannerAdCallback;
import adlistener.BannerListener;
import adlistener.CollapseBannerListener;
import lorveno.AdPlatDistribConfig;
import lorveno.BannerAdzConfig;

/**
 * The collapsible banner (BANNER2) and banner 3: shown once per call in place of the main banner.
 * When it cannot show, or when it closes, the collapse listener is told so the main banner takes
 * the place again.
 */
public class BannerAdController extends BaseController implements BannerAdCallback {
    private final BannerListener adListener;
    private final RelativeLayout adView;
    private CollapseBannerListener collapseBannerListener;
    /**
     * Written by show, the show-failure callback and endShow and read by isCollaspBannerShow;
     * volatile so any thread sees the latest write.
     */
    private volatile boolean bannerShow = false;

    public BannerAdController(BannerAdzConfig config, Context context, BannerListener adListener) {
        this.config = config;
        this.adListener = adListener;
        this.adView = new RelativeLayout(context);
        AdType = "banner";
        // Adapter classes are looked up under "banner", and the same type is written into the
        // config.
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
            // Each adapter class must offer this exact public constructor; any failure is logged
            // and gives null instead of an adapter.
            Constructor<?> constructor = cls.getConstructor(ViewGroup.class, Context.class, BannerAdzConfig.class, AdPlatDistribConfig.class, BannerAdCallback.class);
            return (BannerAdapterBase) constructor.newInstance(adView, ctx, config, platConfig, this);
        } catch (Exception e) {
            Log.e("BannerAdController", "newDAUAdsdapter failed for " + cls, e);
            return null;
        }
    }

    public void setCollaspBannerShowListener(CollapseBannerListener listener) {
        this.collapseBannerListener = listener;
        // Setting a listener while no banner shows answers at once, so the main banner does not
        // wait for a close that will not come.
        if (!bannerShow && listener != null) {
            listener.onCollaspBannerResult();
        }
    }

    public void show() {
        // The layout is made visible before the load check, so it stays visible even when nothing
        // is shown.
        adView.setVisibility(View.VISIBLE);
        if (!isLoaded()) {
            bannerShow = false;
            return;
        }
        // Marked before the base show, so isCollaspBannerShow is already true; a failed show
        // clears it again.
        bannerShow = true;
        super.show(new AdShowCallback() {
            @Override
            public void onAdSuccessShow(double price) {
            }

            @Override
            public void onAdFailedToShow(String msg) {
                bannerShow = false;
            }
        });
    }

    public boolean isCollaspBannerShow() {
        return bannerShow;
    }

    public void hideBanner() {
        // Hidden by the game: the main banner does not take the place (only a close of the ad does).
        collapseBannerListener = null;
        adView.removeAllViews();
        adView.setVisibility(View.GONE);
        endShow();
    }

    private void endShow() {
        // Captured before the reset, so the close is recorded and reported only for a banner that
        // was showing.
        boolean wasShown = bannerShow;
        bannerShow = false;
        if (mShowAdapter != null) {
            BaseAdapter shown = mShowAdapter;
            mShowAdapter = null;
            // The shown adapter is finished, set back to its start state and requested again, so
            // the next show can find a loaded ad.
            shown.finish();
            shown.setStateStart();
            requestAdapter(shown);
        }
        // BANNER2 records a collapsible-banner close; any other code records a banner-3 close.
        if (wasShown && "BANNER2".equals(config.adzCode)) {
            AdsUtil.getInstance().setCollaspBannerClose();
        } else if (wasShown) {
            AdsUtil.getInstance().setBanner3Close();
        }
        if (wasShown && collapseBannerListener != null) {
            collapseBannerListener.onCollaspBannerResult();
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
        adListener.onClickAd();
    }

    @Override
    public void onCloseAd(BannerAdapterBase adapter) {
        // A close from the ad empties the layout and ends the show; unlike hideBanner, the
        // collapse listener is kept and told.
        adListener.onCloseAd();
        adView.removeAllViews();
        endShow();
    }
}
