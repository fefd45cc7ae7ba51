/*
 * Drives the in-game native slot. The constructor builds one RelativeLayout, and every native
 * adapter is created around it by reflection. show takes the adapter selectAdapter returns,
 * attaches the shared layout over the activity content, and has the adapter draw at the game's
 * position. A delayed task then closes that adapter and shows again, as long as it is still the
 * one on screen. Adapter callbacks feed BaseController's bid, load, fail and close bookkeeping.
 * The interstitial hooks only change the layout's visibility.
 */
package com.jh.controllers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jh.sdk.AdzManager;
import com.jh.view.NativeAdContainer;
import com.synovan.adapters.BaseAdapter;
import com.synovan.adapters.NativeAdapterBase;

import java.lang.reflect.Constructor;

import adlistener.NativeAdStrategy;
import adlistener.VideoListener;
import lorveno.AdPlatDistribConfig;
import lorveno.ShowRefreshAdzConfig;

/**
 * The in-game native ad (NATIVE_BIG): its platforms load native ads, the dearest is drawn where the
 * game asks, and it hides while an interstitial is up. A shown ad is replaced after showRefreshTime
 * seconds.
 */
public class DAUNatGameAdController extends BaseController implements NativeAdStrategy {
    private final VideoListener adListener;
    private final RelativeLayout adLayout;
    /**
     * The refresh task reshows with this value, so a refreshed ad appears where the game last
     * asked.
     */
    private NativeAdContainer.AdShowParams lastShowParams;

    public DAUNatGameAdController(ShowRefreshAdzConfig config, Context context, VideoListener adListener) {
        this.config = config;
        this.adListener = adListener;
        // One layout is shared by every adapter this controller makes: show attaches it and makes
        // it visible, and hideNatGameAd empties it.
        this.adLayout = new RelativeLayout(context);
        AdType = "native";
        adapters = AdzManager.getInstance().getAdapterClass().get(AdType);
        config.AdType = AdType;
        // Called last, after AdType, adapters and config are set.
        super.init(context);
    }

    @Override
    public BaseAdapter newDAUAdsdapter(Class<?> cls, AdPlatDistribConfig platConfig) {
        try {
            // The adapter class needs a public constructor with exactly these five parameter
            // types. Any other shape, or a class that is not a NativeAdapterBase, is caught below,
            // logged, and gives null.
            Constructor<?> constructor = cls.getConstructor(RelativeLayout.class, Context.class, ShowRefreshAdzConfig.class, AdPlatDistribConfig.class, NativeAdStrategy.class);
            return (NativeAdapterBase) constructor.newInstance(adLayout, ctx, config, platConfig, this);
        } catch (Exception e) {
            Log.e("DAUNatGameAdController", "newDAUAdsdapter failed for " + cls, e);
            return null;
        }
    }

    public void show(final NativeAdContainer.AdShowParams showParams) {
        lastShowParams = showParams;
        final BaseAdapter adapter = selectAdapter();
        if (adapter == null) {
            return;
        }
        // The layout is attached once, full screen over the content, and only when the context is
        // an Activity.
        if (adLayout.getParent() == null && ctx instanceof Activity) {
            ((Activity) ctx).addContentView(adLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        adLayout.setVisibility(View.VISIBLE);
        mShowAdapter = adapter;
        // The shown adapter's entry is taken out of cacheAdapters under its key.
        cacheAdapters.remove(com.ads.utils.AdsUtil.getAdmobKVExecutionKey(adapter));
        ((NativeAdapterBase) adapter).startShowAd(showParams);
        // showRefreshTime is in seconds, so 30 gives a delay of 30000 ms. A value of 0 or less
        // schedules no refresh.
        double refresh = ((ShowRefreshAdzConfig) config).showRefreshTime;
        if (refresh > 0) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The task does nothing if another adapter has taken mShowAdapter since it was
                    // posted.
                    if (mShowAdapter == adapter) {
                        onAdClosed(adapter);
                        show(lastShowParams);
                    }
                }
            }, (long) (refresh * 1000));
        }
    }

    public void hideNatGameAd() {
        adLayout.setVisibility(View.GONE);
        if (mShowAdapter != null) {
            BaseAdapter shown = mShowAdapter;
            shown.finish();
            onAdClosed(shown);
        }
        adLayout.removeAllViews();
    }

    public void interOnAdShow() {
        adLayout.setVisibility(View.GONE);
    }

    public void interOnAdClose() {
        // The layout reappears after the interstitial only if an adapter has been shown.
        if (mShowAdapter != null) {
            adLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBidPrice(NativeAdapterBase adapter) {
        super.onAdBidPrice(adapter);
    }

    @Override
    public void onReceiveAdSuccess(NativeAdapterBase adapter) {
        super.onAdLoaded(adapter);
    }

    @Override
    public void onReceiveAdFailed(NativeAdapterBase adapter, String msg) {
        super.onAdFailedToLoad(adapter);
    }

    @Override
    public void onShowAd(NativeAdapterBase adapter) {
        reportPlatformBack();
    }

    @Override
    public void onClickAd(NativeAdapterBase adapter) {
        AdzManager.getInstance().setLastNatGameOrBanner1ClickTime(System.currentTimeMillis());
    }

    @Override
    public void onCloseAd(NativeAdapterBase adapter) {
        super.onAdClosed(adapter);
    }
}
