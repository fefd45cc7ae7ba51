package com.jh.controllers;

import android.content.Context;
import android.text.TextUtils;

import com.synovan.adapters.BaseAdapter;
import com.synovan.adapters.InterstitialAdapterBase;
import com.jh.sdk.AdzManager;
import com.ads.utils.LogUtil;

import lorveno.AdPlatDistribConfig;
import lorveno.InterstitialAdzConfig;
import adlistener.AdContext;
import adlistener.AdListener2;

import java.lang.reflect.Constructor;

/**
 * Interstitial controller of the plain rule (no cluster, mix or repeat rule): every platform is
 * asked at once and the dearest fill shows (BaseController).
 */
public class WaterfallInterstitialController extends BaseController implements AdContext {

	Context context;
	String logTag = "DAUWaterfallInterstitialController";
	AdListener2 adListener;
	public WaterfallInterstitialController(InterstitialAdzConfig config, Context context, AdListener2 adListener) {
		this.config = config;
		this.context = context;
		this.adListener = adListener;
		AdType = "inters";
		// Adapters are resolved under "inters" before INTERSTITAL5 switches AdType to
		// "game_inters", so both share one adapter list.
		adapters = AdzManager.getInstance().getAdapterClass().get(AdType);
		if (TextUtils.equals(config.adzCode, "INTERSTITAL5")) {
			AdType = "game_inters";
		}
		config.AdType = AdType;
		super.init(context);
	}
	private void log(String msg) {
		LogUtil.LogDByDebug(logTag+"-"+AdType+"-"+msg);
	}

	@Override
	public BaseAdapter newDAUAdsdapter(Class<?> cls, AdPlatDistribConfig platConfig) {
		InterstitialAdapterBase ins = null;
		try {
			// Needs a public (Context, InterstitialAdzConfig, AdPlatDistribConfig, AdContext)
			// constructor. On any failure it prints the trace and returns null.
			Constructor constructor = cls.getConstructor(new Class[] { Context.class,
					InterstitialAdzConfig.class, AdPlatDistribConfig.class,AdContext.class});
			ins = (InterstitialAdapterBase) constructor.newInstance(context, config, platConfig,this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ins;
	}

	@Override
	public void onBackPressed(){
	    super.onBackPressed();
	}

	@Override
	public void onBidPrice(InterstitialAdapterBase adapter) {
		super.onAdBidPrice(adapter);
	}

	@Override
	public void onClickAd(InterstitialAdapterBase adapter) {
		log("onClickAd");
		adListener.onClickAd(config.adzCode);
	}

	@Override
	public void onCloseAd(InterstitialAdapterBase adapter) {
		adListener.onCloseAd(config.adzCode);
		super.onAdClosed(adapter);
	}

	@Override
	public void onReceiveAdFailed(InterstitialAdapterBase adapter, String msg) {
		super.onAdFailedToLoad(adapter);
		adListener.onAdLoadFailed(config.adzCode, msg);
	}

	@Override
	public void onReceiveAdSuccess(InterstitialAdapterBase adapter) {
		// Ads rejected by canLoadApiAds are marked failed and reported through onReceiveAdFailed
		// rather than as loaded.
		if (canLoadApiAds(adapter)) {
			super.onAdLoaded(adapter);
			adListener.onAdLoad(config.adzCode);
		} else {
			adapter.setLoadFail();
			onReceiveAdFailed(adapter, " canLoadApiAds false ");
		}
	}

	@Override
	public void onShowAd(InterstitialAdapterBase adapter) {
		log("onShowAd");
		// Cancels the show timeout before the listener hears of the show.
		if(mHandler != null) {
			mHandler.removeCallbacks(TimeShowRunnable);
		}
		adListener.onShowAd(config.adzCode);
		super.onAdStarted(adapter);
	}

	public void show(final AdListener2.AdShowListener listener){
		// With no config it returns without calling the listener at all.
		if(config == null) {
			return;
		}
		if (isLoaded()) {
			log(" show ");
			super.show(new AdShowCallback() {
				@Override
				public void onAdFailedToShow(String msg) {
					notifyTryShowResult(listener, config.adzCode, false, msg, 0);
				}

				@Override
				public void onAdSuccessShow(double price) {
					notifyTryShowResult(listener, config.adzCode, true, "", price);
					// Show timeout, cancelled by onShowAd.
					mHandler.postDelayed(TimeShowRunnable, getShowOutTime());

				}
			});
		} else {
			log(" show false to load ");
			notifyTryShowResult(listener, config.adzCode, false," show false to load ", 0);
		}
	}

}
