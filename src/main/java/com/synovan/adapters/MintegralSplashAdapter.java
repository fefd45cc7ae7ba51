/*
 * Adapts a splash ad SDK to the base splash flow by turning a request into an SDK init, then a
 * preload, then a later show into the activity's content view. startRequestAd reads the unit id
 * from the config and asks MintegralSdkManager to init the SDK. Only a successful init leads to
 * loadSplash, which builds the handler on the UI thread and preloads it. The two listener fields
 * turn SDK events into notify calls. The shared splashHandler is created in loadSplash and
 * destroyed by closeSplash or onFinishClearCache, so every other use null-checks it first.
 */
package com.synovan.adapters;

import adlistener.SplashAdCallback;
import lorveno.AdPlatDistribConfig;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ads.utils.LogUtil;
import com.mbridge.msdk.out.MBSplashHandler;
import com.mbridge.msdk.out.MBSplashLoadListener;
import com.mbridge.msdk.out.MBSplashShowListener;
import com.mbridge.msdk.out.MBridgeIds;

public class MintegralSplashAdapter extends BaseSplashAdapter {
	//广告商标识符数值 Ads Mergers Identifier Value
	public final static int ADPLAT_ID = 661;
	/**
	 * Prefixes every log line with the platform id, for example "661------Mintegral Hot Splash
	 * unitid: ...".
	 */
	private static String TAG = ADPLAT_ID + "------Mintegral Hot Splash ";
	/**
	 * Set on the UI thread in loadSplash and set back to null when the splash closes or the cache
	 * is cleared.
	 */
	private MBSplashHandler splashHandler = null;
	/**
	 * A fresh container is made for each show and taken out of its parent again in closeSplash.
	 */
	private RelativeLayout splashContainer;
	private String mPid;
	public MintegralSplashAdapter(ViewGroup parentView, Context context, lorveno.SplashAdzConfig splashAdzConfig,
								  AdPlatDistribConfig adListener, SplashAdCallback callback) {
		super(parentView, context, splashAdzConfig, adListener, callback);
	}

	@Override
	public boolean startRequestAd() {
		log(" 广告开始");
		// adIdVals is a comma-separated list whose third field is the unit id, so "a,b,c" gives
		// unitid "c". With fewer than three fields no request is made; the whole string is still
		// passed to the SDK init.
		String[] adIdList = adPlatConfig.adIdVals.split(",");
		if(adIdList.length < 3) {
			return false;
		}
		String unitid = adIdList[2];
		log(" unitid: "+unitid);
		// ctx must be an Activity, since it is cast for the finishing check and for UI-thread
		// work.
		if(TextUtils.isEmpty(unitid) || ctx==null || ((Activity)ctx).isFinishing()) {
			return false;
		}

		// Returning true only means init was started; the load result arrives later through
		// notifyRequestAdSuccess or notifyRequestAdFail.
		MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, new BaseInitManager.SdkInitListener() {
			@Override
			public void onInitSucceed(Object o) {
				loadSplash(unitid);
			}

			@Override
			public void onInitFail(Object o) {
				notifyRequestAdFail(-999, "init fail");
			}
		});
		return true;

	}

	/**
	 * Builds the handler on the UI thread and only preloads it, leaving the actual show for
	 * startShowAd once isReady holds.
	 */
	private void loadSplash(String unitid) {
		((Activity)ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 创建splashHandler
				splashHandler = new MBSplashHandler((Activity)ctx, "", unitid);
				// 设置是否可以支持拉取小视频
				splashHandler.setSupportZoomOut(false);
				// 设置接口回调
				splashHandler.setSplashLoadListener(loadListener);
				splashHandler.setSplashShowListener(showListener);
				// 设置预加载
				// 加载广告
				mPid = unitid;
				log("loadVideo noReady");
				splashHandler.preLoad();
			}
		});
	}

	@Override
	public void startShowAd() {
		log(" startShowAd");
		if(ctx==null || ((Activity)ctx).isFinishing()) {
			return;
		}
		((Activity)ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// When the handler is missing or not ready, nothing is added and no callback is
				// fired.
				if(splashHandler != null && splashHandler.isReady()) {
					splashContainer = new RelativeLayout(ctx);
					// The container is stacked onto the activity's content root so the splash
					// covers the app's views until closeSplash removes it.
					ViewGroup contentView = (ViewGroup) ((Activity)ctx).getWindow().getDecorView().findViewById(android.R.id.content);
					contentView.addView(splashContainer);
					splashHandler.show(splashContainer);
				}
			}
		});
	}

	MBSplashLoadListener loadListener = new MBSplashLoadListener() {
		@Override
		public void isSupportZoomOut(MBridgeIds mBridgeIds, boolean b) {
			log("isSupportZoomOut "+b);
		}

		@Override
		public void onLoadFailed(MBridgeIds mBridgeIds, String s, int i) {
			log("id: "+mBridgeIds + "onResourceLoadFail 请求失败 :"+s + " reqType "+i);
			notifyRequestAdFail(-999, s);
		}

		@Override
		public void onLoadSuccessed(MBridgeIds mBridgeIds, int i) {
			log("onLoadSuccessed 请求成功"+mBridgeIds + " reqType "+i);
			// A load success is trusted only if the handler still exists and reports ready;
			// otherwise it is passed on as a request failure.
			if (splashHandler!=null&&splashHandler.isReady()){
				String creativeID = splashHandler.getRequestId();
				String creativeIdWithUnitId = splashHandler.getCreativeIdWithUnitId();
				log("creativeId:" + creativeID);
				log(" creativeIdWithUnitId:" + creativeIdWithUnitId);
				setCreativeId(creativeID);
				notifyRequestAdSuccess();
			}else {
				notifyRequestAdFail(-999, "虽然返回成功，实际失败");
			}

		}
	};

	MBSplashShowListener showListener = new MBSplashShowListener() {
		@Override
		public void onShowFailed(MBridgeIds mBridgeIds, String s) {
			log("onShowFailed"+s);
			notifyShowAdError(-999, s);
			// The container is removed before the close is announced, so a show failure ends the
			// same way as a normal dismiss.
			closeSplash();
			notifyCloseAd();
		}

		@Override
		public void onShowSuccessed(MBridgeIds mBridgeIds) {
			log("onShowSuccessed");
			notifyShowAd();
		}

		@Override
		public void onAdClicked(MBridgeIds mBridgeIds) {
			log(" onAdClicked 点击广告"+mBridgeIds);
			notifyClickAd();
		}

		@Override
		public void onDismiss(MBridgeIds mBridgeIds, int i) {
			log(" onDismiss " + i);
			closeSplash();
			notifyCloseAd();
		}

		@Override
		public void onZoomOutPlayStart(MBridgeIds mBridgeIds) {
			log("onZoomOutPlayStart ");
		}

		@Override
		public void onZoomOutPlayFinish(MBridgeIds mBridgeIds) {
			log("onZoomOutPlayFinish ");
		}

		@Override
		public void onAdTick(MBridgeIds mBridgeIds, long l) {
			log("onAdTick " + l);
		}
	};

	@Override
	public boolean isLoaded() {
		// Uses the same readiness test that startShowAd needs before it will show.
		return splashHandler != null&&splashHandler.isReady();
	}

	@Override
	public void onFinishClearCache() {
		log(" onFinishClearCache");
		if (splashHandler!=null){
			// The listeners are cleared before destroy so the handler no longer refers to this
			// adapter's callbacks.
			splashHandler.setSplashLoadListener(null);
			splashHandler.setSplashShowListener(null);
			splashHandler.onDestroy();
			splashHandler = null;
		}
	}

	@Override
	public void requestTimeOut() {
		log(" requestTimeOut");
		finish();
	}

	@Override
	public void onResume() {
		// Lifecycle calls are forwarded only while a handler exists; after close or cache clear
		// they do nothing.
		if (splashHandler!=null){
			splashHandler.onResume();
		}
	}

	@Override
	public void onPause() {
		if (splashHandler!=null){
			splashHandler.onPause();
		}
	}

	private void closeSplash() {
		// When the activity is finishing, the container stays in place and the handler stays set
		// here.
		if (ctx == null || ((Activity) ctx).isFinishing()) {
			return;
		}
		((Activity) ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (splashContainer != null && splashContainer.getParent() != null) {
					((ViewGroup) splashContainer.getParent()).removeView(splashContainer);
				}
				if (splashHandler!=null) {
					splashHandler.setSplashLoadListener(null);
					splashHandler.setSplashShowListener(null);
					splashHandler.onDestroy();
					splashHandler = null;
				}
			}
		});
	}

	private void log(String msg) {
		LogUtil.LogDByDebug(TAG + msg);
	}
}
