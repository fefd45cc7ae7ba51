/*
 * Drives rewarded video ads for one adz code on the WaterfallController base. The constructor
 * picks the adapter classes and the ad type, then calls init. The base builds adapters via
 * newDAUAdsdapter, passing this object as the AdListenerCallback, so video events arrive at the
 * onVideo* methods. Each of those forwards to the app's AdListener2 under config.adzCode and, for
 * load, failure, close and start, also to the base-class hook. show displays only when isLoaded is
 * true, and reportVideoClick passes a user click on at most once per second.
 */
package com.jh.controllers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.synovan.adapters.BaseAdapter;
import com.synovan.adapters.BaseInterstitialAdapter;
import com.jh.sdk.AdzManager;

import lorveno.AdPlatDistribConfig;
import lorveno.RewardAdzConfig;
import adlistener.AdListener2;
import adlistener.AdListenerCallback;

import java.lang.reflect.Constructor;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ClusterVideoController extends WaterfallController  implements  AdListenerCallback {
	Context context;
	String logTag2 = "DAUClusterVideoController";
	AdListener2 adListener;
	/**
	 * Starts at construction time, so a click within the first second after the controller is
	 * created is also dropped by reportVideoClick.
	 */
	private long lastReportPlatformClickTime = System.currentTimeMillis();
	public ClusterVideoController(RewardAdzConfig config, Context context, AdListener2 adListener) {
		this.config = config;
		this.context = context;

		this.adListener = adListener;
		Map<String, List<Class<?>>> adapterClass = AdzManager.getInstance().getAdapterClass();
		AdType = "video";
		// Adapters are fetched under "video" before AdType is renamed, so VIDEO3 and VIDEO8 codes
		// use the same adapter list as plain video.
		adapters = adapterClass.get(AdType);
		if (TextUtils.equals(config.adzCode, "VIDEO3")) {
			AdType = "custom_video";
		}else if(!TextUtils.isEmpty(config.adzCode)&& config.adzCode.contains("VIDEO8")){
			AdType = config.adzCode;
		}
		config.AdType = AdType;
		super.init(context);
	}

	private void log(String msg) {
	}

	@Override
	public boolean isLoaded() {
		return super.isLoaded();
	}

	@Override
	public BaseAdapter newDAUAdsdapter(Class<?> cls, AdPlatDistribConfig platConfig) {
		BaseInterstitialAdapter ins = null;
		try {
			// Needs a public (Context, RewardAdzConfig, AdPlatDistribConfig, AdListenerCallback)
			// constructor. Any failure is logged and turned into a null result.
			Constructor constructor = cls.getConstructor(new Class[] { Context.class,RewardAdzConfig.class, 
					AdPlatDistribConfig.class,AdListenerCallback.class});
			ins = (BaseInterstitialAdapter) constructor.newInstance(context, config, platConfig,this);
		} catch (Exception e) {
			Log.e(logTag2, "newDAUAdsdapter failed for " + cls, e);
		}
		return ins;
	}

	@Override
	public void onBidPrice(BaseInterstitialAdapter adapter) {
		super.onAdBidPrice(adapter);
	}

	@Override
	public void onVideoAdClicked(BaseInterstitialAdapter adapter) {
		adListener.onClickAd(config.adzCode);
	}


	@Override
	public void onVideoAdClosed(BaseInterstitialAdapter adapter) {
		adListener.onCloseAd(config.adzCode);
		super.onAdClosed(adapter);
	}


	@Override
	public void onVideoAdFailedToLoad(BaseInterstitialAdapter adapter, String msg) {
		super.onAdFailedToLoad(adapter);
		adListener.onAdLoadFailed(config.adzCode, msg);
	}


	@Override
	public void onVideoAdLoaded(BaseInterstitialAdapter adapter) {
		// An adapter that loads but fails canLoadApiAds is marked failed and routed through
		// onVideoAdFailedToLoad, so the listener gets onAdLoadFailed instead of onAdLoad.
		if (canLoadApiAds(adapter)) {
			super.onAdLoaded(adapter);
			adListener.onAdLoad(config.adzCode);
		} else {
			adapter.setLoadFail();
			onVideoAdFailedToLoad(adapter, " canLoadApiAds false");
		}
	}


	@Override
	public void onVideoCompleted(BaseInterstitialAdapter adapter) {
		adListener.onVideoCompleted(config.adzCode);
	}


	@Override
	public void onVideoRewarded(BaseInterstitialAdapter adapter, String rewardName) {
		adListener.onVideoRewarded(config.adzCode, rewardName);
	}


	@Override
	public void onVideoStarted(BaseInterstitialAdapter adapter) {
		adListener.onShowAd(config.adzCode);
		if(mHandler != null){
			// Clears the timeout armed in show, since the video has actually started.
			mHandler.removeCallbacks(TimeShowRunnable);
		}
		super.onAdStarted(adapter);
	}

	/** 上报视频点击*/
	public void reportVideoClick(){
		if(config == null) {
			return ;
		}
		long currentTime = System.currentTimeMillis();
		// Example: a click 700 ms after the last accepted one is dropped; one 1200 ms after it
		// passes and resets the stamp.
		if ((currentTime - lastReportPlatformClickTime)<1000){
			return;
		}
        if (!isLoaded()){
            // With no ad loaded, the flag is switched on before the click is reported.
            videoApiRequestEnabled = true;
        }
		// The stamp moves only for accepted clicks, so dropped clicks do not extend the one-second
		// window.
		lastReportPlatformClickTime = System.currentTimeMillis();
		super.reportPlatformClick();
	}

	@Override
	public void setVideoStateCallBack() {
		// Refresh the button state of this adz and of every adz sharing its cache pool
		HashSet<String> pools = new HashSet<String>();
		pools.add(config.adzCode);
		pools.addAll(AdzManager.getInstance().getIntVideoShareCachePools(config.adzCode));
		// A HashSet means a code listed both as this adz and in its shared pool triggers one
		// check, not two.
		for (String adzCode : pools) {
			// Guards the String switch, which would throw on null.
			if(TextUtils.isEmpty(adzCode)){
				continue;
			}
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
		if(isLoaded()) {
            super.show(new AdShowCallback() {
                @Override
                public void onAdFailedToShow(String msg) {
                    notifyTryShowResult(listener, config.adzCode, false, msg, 0);
                }

                @Override
                public void onAdSuccessShow(double price) {
                    notifyTryShowResult(listener, config.adzCode, true, "", price);
                    // Starts the show timeout; onVideoStarted removes it when the video begins.
                    mHandler.postDelayed(TimeShowRunnable, getShowOutTime());

                }
            });
		}else {
			// Unloaded case: the listener gets a failure with price 0 and no display is attempted.
			notifyTryShowResult(listener, config.adzCode, false," show false to load ", 0);
		}
	}
}
