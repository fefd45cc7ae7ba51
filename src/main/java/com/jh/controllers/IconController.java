/*
 * Runs native icon ads. The constructor sets the "icon" ad type, calls init and then initBid. The
 * base builds adapters through newDAUAdsdapter with this object as the CoreListener, and their
 * events come back to the callbacks here, which notify the IconListener without an adz code. show
 * first queues a request when nothing is loaded, then either displays through the base class or
 * reports an error; closing an icon calls requestAdapters to fetch the next one.
 */
package com.jh.controllers;

import android.content.Context;
import android.util.Log;

import com.common.common.utils.AppInitHelper;
import com.synovan.adapters.BaseAdapter;
import com.synovan.adapters.BaseInterstitialAdapter2;
import com.jh.sdk.AdzManager;

import lorveno.AdPlatDistribConfig;
import lorveno.NativeDrawAdzConfig;
import adlistener.CoreListener;
import adlistener.IconListener;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class IconController extends BaseIconController implements CoreListener {
	String logTag = "DAUIconController";

	Context context;

	IconListener adListener;
	private static final String ICON_ADS_CLICK_EVENT = "ad_native_feed_entry_click";

	public IconController(NativeDrawAdzConfig config, Context context, IconListener adListener) {
		super();
		this.config = config;
		this.context = context;
		this.adListener = adListener;
		AdType = "icon";
		config.AdType = AdType;
		adapters = AdzManager.getInstance().getAdapterClass().get(AdType);
		super.init(context);
        // initBid runs after init, when config, adapters and AdType are already set.
        initBid(context);

	}


	/**
	 * 拉取广告
	 */
	private void iconRequest() {
		if (!isLoaded()) {
			if (requestEnabled) {
				// Removing before posting keeps repeated calls from queuing the runnable twice;
				// the 0 ms delay still runs it from the handler queue, not inline.
				mHandler.removeCallbacks(DelayRequestAdRunnable);
				mHandler.postDelayed(DelayRequestAdRunnable, 0);
			}
		}
	}

	private void log(String msg) {
	}

	private void reportIconBack() {
		if (config == null) {
			return;
		}
		super.reportPlatformBack();
	}

	@Override
	public void close() {
		super.close();
	}

	@Override
	public BaseAdapter newDAUAdsdapter(Class<?> cls, AdPlatDistribConfig platConfig) {
		BaseInterstitialAdapter2 ins = null;
		try {
			// Needs a public (Context, NativeDrawAdzConfig, AdPlatDistribConfig, CoreListener)
			// constructor. Failures are logged and yield null.
			Constructor constructor = cls.getConstructor(new Class[] { Context.class,
					NativeDrawAdzConfig.class, AdPlatDistribConfig.class,CoreListener.class});
			// Any reflection failure is logged and null is returned instead of an adapter.
			ins = (BaseInterstitialAdapter2) constructor.newInstance(context, config, platConfig,this);
		} catch (Exception e) {
			Log.e(logTag, "newDAUAdsdapter failed for " + cls, e);
		}
		return ins;
	}

	@Override
	public void onBidPrice(BaseInterstitialAdapter2 adapter) {
		super.onAdBidPrice(adapter);
	}

	@Override
	public void onClickAd(BaseInterstitialAdapter2 adapter) {
		adListener.onClickAd();
	}

	@Override
	public void onCloseAd(BaseInterstitialAdapter2 adapter) {

		adListener.onCloseAd();
		super.onAdClosed(adapter);
		// Starts a new fetch right after a close so a later show may find an ad ready.
		requestAdapters();
	}

	@Override
	public void onReceiveAdFailed(BaseInterstitialAdapter2 adapter, String msg) {
		// Only the base class learns of the failure; the IconListener is not called here.
		super.onAdFailedToLoad(adapter, msg);
	}

	@Override
	public void onReceiveAdSuccess(BaseInterstitialAdapter2 adapter) {
		super.onAdLoaded(adapter);
		adListener.onReceiveAdSuccess();
	}

	@Override
	public void onShowAd(BaseInterstitialAdapter2 adapter) {
		if(mHandler != null) {
			mHandler.removeCallbacks(TimeShowRunnable);
		}
		// Each display is reported back to the platform before the listener hears of it;
		// reportIconBack does nothing when config is null.
		reportIconBack();
		adListener.onShowAd();
	}


	@Override
	public void pause() {
		super.pause();
	}

	public void reportIconClick() {
		if (config == null) {
			return;
		}
		reportPlatformIconClick();
		HashMap<String, Object> map = new HashMap<>();
		map.put("icon_event", "click");
		// Alongside the platform click, sends the ad_native_feed_entry_click event with icon_event
		// set to click.
		AppInitHelper.reportEvent( ICON_ADS_CLICK_EVENT, map, 1, 4);
	}

	@Override
	public void resume() {
		super.resume();
	}

	public void show() {
		if(config == null) {
			adListener.onShowAdError("config null");
			return;
		}
		// Runs before the isLoaded check, so an unloaded call still queues a request while
		// reporting "isLoaded false".
		iconRequest();
		if (isLoaded()) {
			super.show(new AdShowCallback() {
				@Override
				public void onAdFailedToShow(String msg) {
					adListener.onShowAdError(msg);
				}

				@Override
				public void onAdSuccessShow(double price) {
					// Success calls no listener; it only arms the show timeout, which onShowAd
					// clears.
					mHandler.postDelayed(TimeShowRunnable, getShowOutTime());
				}
			});
		} else {
			adListener.onShowAdError("isLoaded false");
		}
	}
}
