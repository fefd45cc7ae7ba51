package com.jh.controllers;

import android.content.Context;
import android.text.TextUtils;

import com.synovan.adapters.BaseAdapter;
import com.synovan.adapters.BaseInterstitialAdapter;
import com.jh.sdk.AdzManager;
import com.ads.utils.LogUtil;

import lorveno.AdPlatDistribConfig;
import lorveno.RewardAdzConfig;
import adlistener.AdListener2;
import adlistener.AdListenerCallback;

import java.lang.reflect.Constructor;

/**
 * Rewarded-video controller of the repeat rule (832): platforms are asked one after another in
 * priority order, round after round (BaseInterstitialController).
 */
public class RepeatVideoController extends BaseInterstitialController  implements  AdListenerCallback {
	Context context;
	String logTag = "DAURepeatVideoController";
	AdListener2 adListener;
	private long lastReportPlatformClickTime = System.currentTimeMillis();

	public RepeatVideoController(RewardAdzConfig config, Context context, AdListener2 adListener) {
		this.config = config;
		this.context = context;

		this.adListener = adListener;
		AdType = "video";
		// Adapters are looked up while AdType is still "video", so VIDEO3 uses the video adapter
		// list even though its AdType becomes "custom_video".
		adapters = AdzManager.getInstance().getAdapterClass().get(AdType);
		if (TextUtils.equals(config.adzCode, "VIDEO3")) {
			AdType = "custom_video";
		}
		// The final AdType is written into config before init, so init sees the adjusted type.
		config.AdType = AdType;
		super.init(context);
	}

	private void log(String msg) {
		LogUtil.LogDByDebug(logTag+"-"+AdType+"-"+msg);
	}

	@Override
	public boolean isLoaded() {
		return super.isLoaded();
	}

	@Override
	public BaseAdapter newDAUAdsdapter(Class<?> cls, AdPlatDistribConfig platConfig) {
		BaseInterstitialAdapter ins = null;
		try {
			// The adapter class must declare a public (Context, RewardAdzConfig,
			// AdPlatDistribConfig, AdListenerCallback) constructor. On any failure the trace is
			// printed and null is returned.
			Constructor constructor = cls.getConstructor(new Class[] { Context.class,RewardAdzConfig.class, 
					AdPlatDistribConfig.class,AdListenerCallback.class});
			ins = (BaseInterstitialAdapter) constructor.newInstance(context, config, platConfig,this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ins;
	}

	@Override
	public void onBackPressed() {
	    super.onBackPressed();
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
		// An ad rejected by canLoadApiAds is marked failed and sent down the failure path, so the
		// listener gets onAdLoadFailed instead of onAdLoad.
		if (canLoadApiAds(adapter)) {
			super.onAdLoaded(adapter);
			adListener.onAdLoad(config.adzCode);
		} else {
			adapter.setLoadFail();
			onVideoAdFailedToLoad(adapter, " canLoadApiAds false ");
		}
	}


	@Override
	public void onVideoCompleted(BaseInterstitialAdapter adapter) {
		adListener.onVideoCompleted(config.adzCode);
	}


	@Override
	public void onVideoRewarded(BaseInterstitialAdapter adapter, String rewardName) {
		adListener.onVideoRewarded(config.adzCode,rewardName);
	}


	@Override
	public void onVideoStarted(BaseInterstitialAdapter adapter) {
		adListener.onShowAd(config.adzCode);
		// The show timeout armed in show() is cancelled once playback starts.
		if(mHandler != null) {
			mHandler.removeCallbacks(TimeShowRunnable);
		}
		super.onAdStarted(adapter);

	}

	/** 上报视频点击*/
	public void reportVideoClick(){
		if (config == null) {
			log("DAUClusterVideoController reportVideoClick \u8fc7\u6ee4\u70b9\u51fb");
			return;
		}
		long currentTime = System.currentTimeMillis();
		// Clicks under 1000 ms after the last reported one are dropped. This also applies within
		// the first second after construction. Example: last at 5000, 5800 is dropped and 6000 is
		// reported.
		if ((currentTime - lastReportPlatformClickTime)<1000){
			log("DAUClusterVideoController reportVideoClick \u8fc7\u6ee4\u70b9\u51fb");
			return;
		}
		log("DAUClusterVideoController reportVideoClick \u70b9\u51fb\u4e0a\u62a5");
        // A click while nothing is loaded enables the video API request.
        if (!isLoaded()){
            videoApiRequestEnabled = true;
        }
		lastReportPlatformClickTime = System.currentTimeMillis();
		super.reportPlatformClick();
	}

	public void show(final AdListener2.AdShowListener listener){
		if(isLoaded()){
			log(" show ");
			super.show(new AdShowCallback() {
				@Override
				public void onAdFailedToShow(String msg) {
					log("onAdFailedToShow error "+msg);
					notifyTryShowResult(listener, config.adzCode, false, msg, 0);
				}

				@Override
				public void onAdSuccessShow(double price) {
					notifyTryShowResult(listener, config.adzCode, true, "", price);
					// Arms the show timeout, which onVideoStarted cancels.
					mHandler.postDelayed(TimeShowRunnable, getShowOutTime());
				}
			});
		}else {
			log(" show false to load ");
			notifyTryShowResult(listener, config.adzCode, false," show false to load ", 0);
		}
	}
}
