/*
 * Forwards native ad events to the NativeAdStrategy given at construction, skipping each forward
 * when the strategy is null. Subclasses implement the show that takes display parameters; the
 * parameterless show delegates to it with null, so a subclass must handle null params.
 */
package com.synovan.adapters;

import android.content.Context;
import android.widget.RelativeLayout;

import com.jh.view.NativeAdContainer;

import adlistener.NativeAdStrategy;
import lorveno.AdPlatDistribConfig;
import lorveno.ShowRefreshAdzConfig;

/**
 * In-game native adapter base: the ad renders into the controller's layout (rootView) where the
 * game asks for it, results go to its NativeAdStrategy.
 */
public abstract class NativeAdapterBase extends BaseAdapter {
    /**
     * Receives every result with this adapter as its source.
     */
    protected NativeAdStrategy nativeAdStrategy;

    public NativeAdapterBase(RelativeLayout rootView, Context ctx, ShowRefreshAdzConfig adzConfig, AdPlatDistribConfig adPlatConfig, NativeAdStrategy strategy) {
        super(rootView, ctx, adzConfig, adPlatConfig);
        this.nativeAdStrategy = strategy;
    }

    /**
     * showParams may be null when the call comes through the parameterless startShowAd.
     */
    public abstract void startShowAd(NativeAdContainer.AdShowParams showParams);

    @Override
    public void startShowAd() {
        // Keeps one show path: callers without display parameters reach the same subclass show.
        startShowAd(null);
    }

    @Override
    protected void callbackBidPrice() {
        if (nativeAdStrategy != null) {
            nativeAdStrategy.onBidPrice(this);
        }
    }

    @Override
    protected void callbackLoaded() {
        if (nativeAdStrategy != null) {
            nativeAdStrategy.onReceiveAdSuccess(this);
        }
    }

    @Override
    protected void callbackLoadFailed(String msg) {
        if (nativeAdStrategy != null) {
            nativeAdStrategy.onReceiveAdFailed(this, msg);
        }
    }

    @Override
    protected void callbackShow() {
        if (nativeAdStrategy != null) {
            nativeAdStrategy.onShowAd(this);
        }
    }

    @Override
    protected void callbackClick() {
        if (nativeAdStrategy != null) {
            nativeAdStrategy.onClickAd(this);
        }
    }

    @Override
    protected void callbackClose() {
        if (nativeAdStrategy != null) {
            nativeAdStrategy.onCloseAd(this);
        }
    }
}
