/*
 * Drives interstitial ads for one adz code. The constructor picks the adapter classes and the ad
 * type, then hands setup to the base controller's init. The base builds each adapter through
 * newDAUAdsdapter, passing this object as the AdContext, so adapter events come back to the on*
 * callbacks here. Each callback forwards the event to the app's AdListener2 under config.adzCode
 * and to the matching base-class hook. show displays only when isLoaded is true, and a successful
 * show arms TimeShowRunnable on mHandler, which onShowAd cancels.
 */
package com.jh.controllers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.synovan.adapters.BaseAdapter;
import com.synovan.adapters.InterstitialAdapterBase;
import com.jh.sdk.AdzManager;

import lorveno.AdPlatDistribConfig;
import lorveno.InterstitialAdzConfig;
import adlistener.AdContext;
import adlistener.AdListener2;

import java.lang.reflect.Constructor;
import java.util.HashSet;

public class ClusterInterstitialController extends BaseInterstitialController  implements AdContext {

	Context context;

	AdListener2 adListener;
	public ClusterInterstitialController(InterstitialAdzConfig config, Context context, AdListener2 adListener) {
		this.config = config;
		this.context = context;
		this.adListener = adListener;

		AdType = "inters";
		// The adapter list is looked up under "inters" before AdType is renamed, so INTERSTITAL5
		// and INTERSTITAL4 still get the plain interstitial adapters while the config carries the
		// new type.
		adapters = AdzManager.getInstance().getAdapterClass().get(AdType);
        if (TextUtils.equals(config.adzCode,"INTERSTITAL5")) {
            AdType="game_inters";
		} else if(TextUtils.equals(config.adzCode,"INTERSTITAL4")){
            AdType="tplay_inters";
        }
		config.AdType = AdType;
		// init runs last so the base class already sees config, context, adapters and the final
		// AdType.
		super.init(context);
	}

	@Override
	public BaseAdapter newDAUAdsdapter(Class<?> cls, AdPlatDistribConfig platConfig) {
		InterstitialAdapterBase ins = null;
		try {
			// Needs a public (Context, InterstitialAdzConfig, AdPlatDistribConfig, AdContext)
			// constructor. Any failure is logged and gives null.
			Constructor constructor = cls.getConstructor(new Class[] { Context.class,
					InterstitialAdzConfig.class, AdPlatDistribConfig.class,AdContext.class});
			ins = (InterstitialAdapterBase) constructor.newInstance(context, config, platConfig,this);
		} catch (Exception e) {
			Log.e("ClusterInterstitialController", "newDAUAdsdapter failed for " + cls, e);
		}
		return ins;
	}

	@Override
	public void onBidPrice(InterstitialAdapterBase adapter) {
		super.onAdBidPrice(adapter);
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
	public void onReceiveAdFailed(InterstitialAdapterBase adapter, String msg) {
		super.onAdFailedToLoad(adapter);
		adListener.onAdLoadFailed(config.adzCode, msg);
	}

	@Override
	public void onReceiveAdSuccess(InterstitialAdapterBase adapter) {
		super.onAdLoaded(adapter);
		adListener.onAdLoad(config.adzCode);
	}

	@Override
	public void onShowAd(InterstitialAdapterBase adapter) {
		if(mHandler != null) {
			// Cancels the runnable posted in show's onAdSuccessShow, so it only runs if this start
			// event does not arrive within getShowOutTime().
			mHandler.removeCallbacks(TimeShowRunnable);
		}
		adListener.onShowAd(config.adzCode);
		super.onAdStarted(adapter);
	}

	@Override
	public void setVideoStateCallBack() {
		// Refresh the button state of this adz and of every adz sharing its cache pool
		HashSet<String> pools = new HashSet<String>();
		pools.add(config.adzCode);
		// The set drops duplicates, so a code that is both this adz and part of its shared pool is
		// checked only once.
		pools.addAll(AdzManager.getInstance().getIntVideoShareCachePools(config.adzCode));
		for (String adzCode : pools) {
			// Null or empty codes are skipped; a switch on a null String would throw.
			if(TextUtils.isEmpty(adzCode)){
				continue;
			}
			// Only VIDEO and VIDEO3 trigger a button check; any other code in the pool is ignored.
			switch (adzCode) {
			case "VIDEO":
				AdzManager.getInstance().checkVideo1ButtonStatus();
				break;
			case "VIDEO3":
				AdzManager.getInstance().checkVideo3ButtonStatus();
				break;
			default:
				break;
			}
		}
	}

	public void show(final AdListener2.AdShowListener listener){
		if(config == null) {
			return;
		}
		if (isLoaded()) {
			super.show(new BaseInterstitialController.AdShowCallback() {
				@Override
				public void onAdFailedToShow(String msg) {
					notifyTryShowResult(listener, config.adzCode, false, msg, 0);
				}

				@Override
				public void onAdSuccessShow(double price) {
					notifyTryShowResult(listener, config.adzCode, true, "", price);
					// Arms the show timeout once display succeeds; onShowAd removes it when the ad
					// reports its start.
					mHandler.postDelayed(TimeShowRunnable, getShowOutTime());

				}
			});
		} else {
			// Not loaded: the listener is told of a failure with price 0 and nothing is displayed.
			notifyTryShowResult(listener, config.adzCode, false,"show false to load", 0);
		}
	}

}
