/*
 * Base of the banner adapters. It forwards each result hook of BaseAdapter to the controller's
 * BannerAdCallback, doing nothing when no callback was given, and it places the network's ad view
 * in the container passed as rootView. It also turns a MAX fill into a MaxPriceBean and copies the
 * bean's winning platforms and second prices onto the adapter.
 */
package com.synovan.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ads.utils.AdsUtil;
import com.jh.bean.MaxPriceBean;

import adlistener.BannerAdCallback;
import lorveno.AdzInfo;
import lorveno.AdPlatDistribConfig;
import lorveno.BannerAdzConfig;

/**
 * Banner adapter base: the ad view goes into the controller's container (rootView), results go
 * to its BannerAdCallback.
 */
public abstract class BannerAdapterBase extends BaseAdapter {
    protected BannerAdCallback bannerAdCallback;
    /**
     * Main-looper handler for subclasses that must post view work to the UI thread.
     */
    protected final Handler mHandler = new Handler(Looper.getMainLooper());

    public BannerAdapterBase(ViewGroup rootView, Context ctx, BannerAdzConfig adzConfig, AdPlatDistribConfig adPlatConfig, BannerAdCallback callback) {
        super(rootView, ctx, adzConfig, adPlatConfig);
        this.bannerAdCallback = callback;
    }

    /**
     * The auction details of a MAX fill, priced under the child network the fill came from.
     */
    protected MaxPriceBean getMaxPriceBean(Object maxAd, AdzInfo virIds, double revenue) {
        // A null virIds prices the fill under this adapter's own platform id and adzPlat.
        // Otherwise the child network's ids are used.
        return AdsUtil.getInstance().getMaxPriceBean(maxAd, adzConfig, isBidding(), getMaxPricePlatId(virIds), getMaxPriceAdzPlat(virIds), revenue);
    }

    protected void setMaxPriceMessage(MaxPriceBean maxPriceBean) {
        setMaxPriceSuccessPlat(maxPriceBean.getMaxPriceSuccessPlat());
        // After this call, getPriceAdzPlat returns the bean's adzPlat whenever that value is
        // non-zero.
        setSecondPriceMax(maxPriceBean.getSecondBidPrice(), maxPriceBean.getSecondBidPriceBackUp(), maxPriceBean.getPriceAdzPlat());
    }

    /**
     * Shows the view in the banner container, in place of the view shown before.
     */
    protected void addAdView(View view) {
        addAdView(view, null);
    }

    protected void addAdView(View view, ViewGroup.LayoutParams params) {
        // Without a container or a view, nothing changes on screen.
        if (rootView == null || view == null) {
            return;
        }
        // The view is detached first, because addView throws for a view that still has a parent.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // The container shows one banner at a time, so every old view is removed before the new
        // one goes in.
        rootView.removeAllViews();
        if (params == null) {
            rootView.addView(view);
        } else {
            rootView.addView(view, params);
        }
    }

    @Override
    protected void callbackBidPrice() {
        if (bannerAdCallback != null) {
            bannerAdCallback.onBidPrice(this);
        }
    }

    @Override
    protected void callbackLoaded() {
        if (bannerAdCallback != null) {
            bannerAdCallback.onReceiveAdSuccess(this);
        }
    }

    @Override
    protected void callbackLoadFailed(String msg) {
        if (bannerAdCallback != null) {
            bannerAdCallback.onReceiveAdFailed(this, msg);
        }
    }

    @Override
    protected void callbackShow() {
        if (bannerAdCallback != null) {
            bannerAdCallback.onShowAd(this);
        }
    }

    @Override
    protected void callbackClick() {
        if (bannerAdCallback != null) {
            bannerAdCallback.onClickAd(this);
        }
    }

    @Override
    protected void callbackClose() {
        if (bannerAdCallback != null) {
            bannerAdCallback.onCloseAd(this);
        }
    }
}
