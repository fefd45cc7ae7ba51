/*
 * Drives an interstitial slot on WaterfallController, building each platform's
 * InterstitialAdapterBase by reflection and acting as the AdContext those adapters report back to.
 * Fills are checked against the API-ad rule before they reach the cache, and every event is passed
 * to AdListener2 with the slot's adzCode. show reports whether a cached ad could start and arms a
 * show time-out that onShowAd cancels. When the cache runs empty, it re-checks the video buttons
 * whose pools share this slot's cache.
 */
package com.jh.controllers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jh.sdk.AdzManager;
import com.synovan.adapters.BaseAdapter;
import com.synovan.adapters.InterstitialAdapterBase;

import java.lang.reflect.Constructor;
import java.util.HashSet;

import adlistener.AdContext;
import adlistener.AdListener2;
import lorveno.AdPlatDistribConfig;
import lorveno.InterstitialAdzConfig;

/**
 * Price-tier waterfall (reqOpzRule 777/666) for an interstitial slot, the interstitial twin of
 * ClusterVideoController; also the controller of each INTERSTITAL8 share slot.
 */
public class ClusterWaterfallInterstitialController extends WaterfallController implements AdContext {
    Context context;
    AdListener2 adListener;

    public ClusterWaterfallInterstitialController(InterstitialAdzConfig config, Context context, AdListener2 adListener) {
        this.config = config;
        this.context = context;
        this.adListener = adListener;
        AdType = "inters";
        // Adapter classes are looked up under "inters" before AdType is renamed, so INTERSTITAL5,
        // INTERSTITAL4 and INTERSTITAL8 slots use the interstitial adapters while carrying their
        // own AdType.
        adapters = AdzManager.getInstance().getAdapterClass().get(AdType);
        if (TextUtils.equals(config.adzCode, "INTERSTITAL5")) {
            AdType = "game_inters";
        } else if (TextUtils.equals(config.adzCode, "INTERSTITAL4")) {
            AdType = "tplay_inters";
        } else if (!TextUtils.isEmpty(config.adzCode) && config.adzCode.contains("INTERSTITAL8")) {
            AdType = config.adzCode;
        }
        config.AdType = AdType;
        super.init(context);
    }

    @Override
    public BaseAdapter newDAUAdsdapter(Class<?> cls, AdPlatDistribConfig platConfig) {
        try {
            // Needs a public constructor with these four parameter types; any failure is logged
            // and yields null.
            Constructor<?> constructor = cls.getConstructor(Context.class, InterstitialAdzConfig.class, AdPlatDistribConfig.class, AdContext.class);
            return (InterstitialAdapterBase) constructor.newInstance(context, config, platConfig, this);
        } catch (Exception e) {
            Log.e("ClusterWaterfallInterstitialController", "newDAUAdsdapter failed for " + cls, e);
            return null;
        }
    }

    @Override
    public void onBidPrice(InterstitialAdapterBase adapter) {
        super.onAdBidPrice(adapter);
    }

    @Override
    public void onReceiveAdSuccess(InterstitialAdapterBase adapter) {
        // A fill that the API-ad rule refuses is marked failed and sent down the failure path, so
        // the listener hears a load failure instead of onAdLoad.
        if (canLoadApiAds(adapter)) {
            super.onAdLoaded(adapter);
            adListener.onAdLoad(config.adzCode);
        } else {
            adapter.setLoadFail();
            onReceiveAdFailed(adapter, " canLoadApiAds false");
        }
    }

    @Override
    public void onReceiveAdFailed(InterstitialAdapterBase adapter, String msg) {
        super.onAdFailedToLoad(adapter);
        adListener.onAdLoadFailed(config.adzCode, msg);
    }

    @Override
    public void onShowAd(InterstitialAdapterBase adapter) {
        if (mHandler != null) {
            // The platform confirmed the show, so the pending show time-out is dropped.
            mHandler.removeCallbacks(TimeShowRunnable);
        }
        adListener.onShowAd(config.adzCode);
        super.onAdStarted(adapter);
    }

    @Override
    public void onClickAd(InterstitialAdapterBase adapter) {
        adListener.onClickAd(config.adzCode);
    }

    @Override
    public void onCloseAd(InterstitialAdapterBase adapter) {
        adListener.onCloseAd(config.adzCode);
        super.onAdClosed(adapter);
    }

    @Override
    public void setVideoStateCallBack() {
        // A set, so each pool code is checked once even when the share list repeats the slot's own
        // code.
        HashSet<String> pools = new HashSet<String>();
        pools.add(config.adzCode);
        pools.addAll(AdzManager.getInstance().getIntVideoShareCachePools(config.adzCode));
        for (String adzCode : pools) {
            if ("VIDEO".equals(adzCode)) {
                AdzManager.getInstance().checkVideo1ButtonStatus();
            } else if ("VIDEO3".equals(adzCode)) {
                AdzManager.getInstance().checkVideo3ButtonStatus();
            }
        }
    }

    public void show(final AdListener2.AdShowListener listener) {
        // With nothing cached, the caller gets a failed try-show and no show is attempted.
        if (isLoaded()) {
            super.show(new AdShowCallback() {
                @Override
                public void onAdFailedToShow(String msg) {
                    notifyTryShowResult(listener, config.adzCode, false, msg, 0);
                }

                @Override
                public void onAdSuccessShow(double price) {
                    notifyTryShowResult(listener, config.adzCode, true, "", price);
                    // Starts the show time-out of getShowOutTime ms; onShowAd removes it when the
                    // platform confirms the show.
                    mHandler.postDelayed(TimeShowRunnable, getShowOutTime());
                }
            });
        } else {
            notifyTryShowResult(listener, config.adzCode, false, "show false to load", 0);
        }
    }
}
