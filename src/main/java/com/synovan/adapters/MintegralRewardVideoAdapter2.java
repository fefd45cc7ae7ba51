/*
 * Requests and shows a Mintegral rewarded video and turns the SDK callbacks into the base
 * adapter's notify calls. startRequestAd needs at least three comma-separated ids, takes the third
 * as the unit id, and starts the SDK with the whole id string. After init, loadVideo runs on the
 * UI thread, reuses or creates the handler, and either reports success straight from the cache or
 * starts a load. Finishing the video reports both completion and the reward.
 */
package com.synovan.adapters;

import adlistener.AdListenerCallback;
import lorveno.AdPlatDistribConfig;
import lorveno.RewardAdzConfig;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ads.utils.LogUtil;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;


public class MintegralRewardVideoAdapter2 extends BaseInterstitialAdapter {
	public final static int ADPLAT_ID = 661;
	/**
	 * This tag is static and rewritten with the current platId on every log call, so all instances
	 * share the most recent value.
	 */
	private static String TAG = ADPLAT_ID+"------Mintegral Video ";
	private MBRewardVideoHandler mMTGRewardVideoHandler = null;

	private String mPid;
	
	public MintegralRewardVideoAdapter2(Context ctx, RewardAdzConfig cfg, AdPlatDistribConfig ad, AdListenerCallback platCallback) {
		super(ctx, cfg, ad, platCallback);
	}

	private void loadVideo(final String unitId) {
		((Activity) ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The handler and its listener are built again only when none exists or the unit
				// id changed.
				if(mMTGRewardVideoHandler == null || !unitId.equals(mPid)){
					mMTGRewardVideoHandler = new MBRewardVideoHandler(ctx, "", unitId);
					mMTGRewardVideoHandler.setRewardVideoListener(rewardVideoListener);
				}
				mPid = unitId;
				// A ready handler reports success at once, using its request id as the creative
				// id, and no new load is started.
				if(mMTGRewardVideoHandler.isReady()) {
					log("广告已经缓存，可以直接播放");
					String requestId = mMTGRewardVideoHandler.getRequestId();
					String creativeIdWithUnitId = mMTGRewardVideoHandler.getCreativeIdWithUnitId();
					log("creativeId:" + requestId);
					log(" creativeIdWithUnitId:" + creativeIdWithUnitId);
					setCreativeId(requestId);
					notifyRequestAdSuccess();
				}else{
					log("广告已经没有缓存，重新load");
					mMTGRewardVideoHandler.load();
				}
			}
		});
	}

	private void log(String msg){
		TAG = adPlatConfig.platId + "------Mintegral Video ";
		LogUtil.LogDByDebug(TAG + msg);
	}

	/**
	 * Shared by every handler this adapter creates and detached again in onFinishClearCache.
	 */
	RewardVideoListener rewardVideoListener = new RewardVideoListener() {

		/**
		 * 视频广告加载失败
		 */
		@Override
		public void onVideoLoadFail(MBridgeIds mBridgeIds, String errorMsg) {
			log("onVideoLoadFail errorMsg = " + errorMsg);
			notifyRequestAdFail(-999, errorMsg);
		}

		/**
		 * 视频广告加载成功，在回调里需要判断是否真的可以播放。
		 */
		@Override
		public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
			log("onVideoLoadSuccess:" + mBridgeIds.getUnitId());
			// Success is reported only if the handler is really ready; otherwise the load counts
			// as failed with code -999.
			if (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isReady()) {
				String requestId = mMTGRewardVideoHandler.getRequestId();
				String creativeIdWithUnitId = mMTGRewardVideoHandler.getCreativeIdWithUnitId();
				log("creativeId:" + requestId);
				log(" creativeIdWithUnitId:" + creativeIdWithUnitId);
				setCreativeId(requestId);
				notifyRequestAdSuccess();
			} else {
				notifyRequestAdFail(-999, "虽然返回成功，实际失败，重新请求");
			}
		}

		/**
		 * 广告展示失败
		 */
		@Override
		public void onShowFail(MBridgeIds mBridgeIds, String errorMsg) {
			log("onShowFail");
			// A failed show also sends the close notice, so the video flow ends just as a normal
			// close would.
			notifyShowAdError(-999, errorMsg);
			notifyCloseVideoAd();
		}

		@Override
		public void onAdShow(MBridgeIds mBridgeIds) {
			log("onAdShow");
			notifyVideoStarted();
		}

		@Override
		public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
			log("onAdClose");
			notifyCloseVideoAd();
		}

		@Override
		public void onVideoComplete(MBridgeIds mBridgeIds) {
			log("onVideoComplete");
			// The reward is granted on completion with an empty string; onAdClose sends only the
			// close notice.
			notifyVideoCompleted();
			notifyVideoRewarded("");
		}

		@Override
		public void onEndcardShow(MBridgeIds mBridgeIds) {
			log("onEndcardShow");
		}

		@Override
		public void onVideoAdClicked(MBridgeIds mBridgeIds) {
			log("onVideoAdClicked");
			notifyClickAd();
		}
	};

	@Override
	public boolean isLoaded() {
		if (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isReady()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onFinishClearCache() {
		log(" onFinishClearCache");
		if(mMTGRewardVideoHandler != null){
			mMTGRewardVideoHandler.setRewardVideoListener(null);
			mMTGRewardVideoHandler = null;
		}
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void requestTimeOut() {
		log(" requestTimeOut");
		finish();
	}

	@Override
	public boolean startRequestAd() {
		log("广告开始");
		String[] adIds = adPlatConfig.adIdVals.split(",");
		// Fewer than three ids, or an empty third id, stops the request before the SDK is started.
		if (adIds.length < 3) {
			return false;
		}
		final String unitId = adIds[2];
		log(" unitid: " + unitId);
		
		if (TextUtils.isEmpty(unitId)) {
			return false;
		}
		if (ctx == null || ((Activity) ctx).isFinishing()) return false;
		
		MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, new BaseInitManager.SdkInitListener() {

			@Override
			public void onInitSucceed(Object result) {
				loadVideo(unitId);
			}

			@Override
			public void onInitFail(Object msg) {
				log("onInitFail msg = " + msg);
				notifyRequestAdFail(-999, String.valueOf(msg));
			}
		});
		// true only means init was started; the load result arrives later through the listener.
		return true;
	}

	@Override
	public void startShowAd() {
		log(" startShowAd");
		if (ctx == null || ((Activity) ctx).isFinishing()) return;
		((Activity) ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// If the video is not ready when the UI thread runs this, nothing is shown and no
				// error is reported.
				if (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isReady()) {
					mMTGRewardVideoHandler.show();
				}
			}
		});
	}

}
