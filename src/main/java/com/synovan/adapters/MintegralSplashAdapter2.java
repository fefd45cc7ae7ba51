/*
 * Bids for a splash ad server-to-server and then loads and shows the won creative through
 * MBSplashHandler. preLoadBid builds the bid request, onBidResult keeps the returned payload,
 * startRequestAd creates the handler and preloads by that payload, and startShowAd shows it in a
 * new container over the activity content. loadListener and showListener turn SDK callbacks into
 * base class notifications, while closeSplash and onFinishClearCache tear the handler down. ctx
 * must be an Activity, and handler creation and view work are posted to its UI thread.
 */
package com.synovan.adapters;

import adlistener.SplashAdCallback;
import lorveno.AdPlatDistribConfig;
import lorveno.SplashAdzConfig;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import bidding.BidRequest;
import bidding.BidResult;
import com.common.common.utils.PriceFormatter;
import com.ads.utils.LogUtil;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.out.MBSplashHandler;
import com.mbridge.msdk.out.MBSplashLoadListener;
import com.mbridge.msdk.out.MBSplashShowListener;
import com.mbridge.msdk.out.MBridgeIds;

import java.util.Map;

public class MintegralSplashAdapter2 extends BaseSplashAdapter{
	// 广告id
	public static final int ADPLAT_S2S_ID = 789;
	private String mAppid;
	/**
	 * Bid payload from onBidResult; it is the token for preload, readiness and show, so nothing
	 * loads before a bid result arrives.
	 */
	private String mPayload;
	/**
	 * Created on the UI thread in startRequestAd and set back to null by closeSplash or
	 * onFinishClearCache.
	 */
	private MBSplashHandler mbSplashHandler;
	private String mUnitid;
	/**
	 * Null until onBidResult; receiveBidResult sends no win or loss notice while it is null.
	 */
	private BidResult resultBidder;
	private RelativeLayout splashContainer;

	public MintegralSplashAdapter2(ViewGroup rootView, Context context, SplashAdzConfig config, AdPlatDistribConfig listener, SplashAdCallback callback) {
		super(rootView, context, config, listener, callback);
	}

	@Override
	public boolean isLoaded() {
		boolean isReady = false;
		if (mbSplashHandler != null) {
			isReady = mbSplashHandler.isReady(mPayload);
		}
		return isReady;
	}

	@Override
	public void onBidResult(BidResult resultBidder) {
		log(" onBidResult");
		this.resultBidder = resultBidder;
		mPayload = this.resultBidder.getPayLoad();
		notifyBidPrice(this.resultBidder.getPrice());
		log(" onBidResult mPayload " + mPayload);
	}

	/**
	 * Listeners are detached before onDestroy so the handler stops calling back into this adapter,
	 * and nulling the field makes isLoaded return false afterwards.
	 */
	@Override
	public void onFinishClearCache() {
		log(" onFinishClearCache");
		if (mbSplashHandler != null) {
			mbSplashHandler.setSplashLoadListener(null);
			mbSplashHandler.setSplashShowListener(null);
			mbSplashHandler.onDestroy();
			mbSplashHandler = null;
		}
	}

	@Override
	public void onPause() {
		if (mbSplashHandler != null){
			mbSplashHandler.onPause();
		}
	}

	@Override
	public void onResume() {
		if (mbSplashHandler != null){
			mbSplashHandler.onResume();
		}
	}

	/**
	 * Returns null whenever no bid can be sent yet. adIdVals needs at least three comma-separated
	 * fields: "a,b,c" gives app id "a" and unit id "c". Because split drops trailing empty
	 * strings, "a,b," has only two fields and returns null.
	 */
	@Override
	protected BidRequest preLoadBid() {
		log(" preLoadBid");
		String adIdVal = adPlatConfig.adIdVals;
		String []valueS = adIdVal.split(",");
		if (valueS.length < 3) {
			return null;
		}

		mAppid = valueS[0];
		mUnitid = valueS[2];

		if (TextUtils.isEmpty(mUnitid) || ctx == null || ((Activity)ctx).isFinishing()) {
			return null;
		}
		MintegralSdkManager mintegralSdkManager = MintegralSdkManager.getInstance();

		// The first call only starts the SDK, passing the whole adIdVals string, and makes no bid;
		// a later call after init finishes sends the request.
		if (!mintegralSdkManager.isInit()) {
			mintegralSdkManager.initSDK(ctx, adPlatConfig.adIdVals, null);
			return null;
		}

		String buyerid = BidManager.getBuyerUid(ctx);
		log(" preLoadBid buyerid " + buyerid);
		// 竞价
		BidRequest bidRequest = new BidRequest()
				.setAppId(mAppid)
				.setPlacementId(mUnitid)
				.setPlatId(PriceFormatter.intToString(15))
				.setAdzTag(PriceFormatter.intToString(adPlatConfig.platId))
				.setInstl(0)
				.setToken(buyerid)
				.setSdkVer("MAL_17.1.61")
				.setzKey(adzConfig.adzCode)
				.setAdzType(adzConfig.adzType);
		return bidRequest;
	}

	/**
	 * Win or loss URLs are sent only after a bid result has been stored.
	 */
	@Override
	public void receiveBidResult(boolean isWinner, double winnerPrice, String loseReason,
			Map<String, Object> extendParams) {
		super.receiveBidResult(isWinner, winnerPrice, loseReason, extendParams);
		if (resultBidder == null) {
			return;
		}

		notifyDisplayWinner(isWinner, resultBidder.getNurl(), resultBidder.getLurl(),winnerPrice,loseReason);
	}

	@Override
	public void requestTimeOut() {
		log(" requestTimeOut");
		finish();
	}

	/**
	 * Returns true once the work is posted, before anything loads; the outcome arrives through
	 * loadListener. Without a payload the handler is built but no preload starts.
	 */
	@Override
	public boolean startRequestAd() {
		log(" 广告开始");
		if (ctx == null || ((Activity)ctx).isFinishing()) {
			return  false;
		}
		((Activity)ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mbSplashHandler = new MBSplashHandler((Activity) ctx, "", mUnitid);
				mbSplashHandler.setSupportZoomOut(false);
				mbSplashHandler.setSplashLoadListener(loadListener);
				mbSplashHandler.setSplashShowListener(showListener);

				if(!TextUtils.isEmpty(mPayload) && mbSplashHandler != null){
					mbSplashHandler.preLoadByToken(mPayload);
				}
			}
		});
		return true;
	}

	/**
	 * Shows only when the handler is ready for the payload; the container is added to
	 * android.R.id.content rather than to rootView.
	 */
	@Override
	public void startShowAd() {
		log(" startShowAd");
		if (ctx == null || ((Activity)ctx).isFinishing()) {
			return;
		}
		((Activity)ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isLoaded() && !TextUtils.isEmpty(mPayload) && mbSplashHandler != null){
					splashContainer = new RelativeLayout(ctx);
					ViewGroup androidContentView = (ViewGroup) ((Activity) ctx).getWindow().getDecorView().findViewById(android.R.id.content);
					androidContentView.addView(splashContainer);
					mbSplashHandler.show(splashContainer, mPayload);
				}
			}
		});
	}

	/**
	 * Does the onFinishClearCache teardown plus container removal on the UI thread, and is skipped
	 * when the activity is finishing.
	 */
	private void closeSplash() {
		if (ctx == null || ((Activity)ctx).isFinishing()){
			return;
		}
		((Activity)ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (splashContainer != null && splashContainer.getParent() != null){
					((ViewGroup)splashContainer.getParent()).removeView(splashContainer);
				}
				if (mbSplashHandler != null) {
					mbSplashHandler.setSplashLoadListener(null);
					mbSplashHandler.setSplashShowListener(null);
					mbSplashHandler.onDestroy();
					mbSplashHandler = null;
				}
			}
		});
	}

	private void log(String msg) {
		LogUtil.LogDByDebug(adPlatConfig.platId + "------Mintegral S2S HotSplash "+msg);
	}

	/**
	 * onLoadSuccessed checks readiness again and reports a success that is not ready as a failure
	 * with code -999.
	 */
	MBSplashLoadListener loadListener = new MBSplashLoadListener() {
		@Override
		public void isSupportZoomOut(MBridgeIds mBridgeIds, boolean b) {
			log("isSupportZoomOut "+ b);
		}

		@Override
		public void onLoadFailed(MBridgeIds id, String msg, int i) {
			log("id: " + id + "onResourceLoadFail 请求失败 :" + msg + " reqType " + i);
			notifyRequestAdFail(-999, msg);
		}

		@Override
		public void onLoadSuccessed(MBridgeIds tab, int i) {
			log("onLoadSuccessed 请求成功"+tab +" reqType " +i);

			if(mbSplashHandler != null && !TextUtils.isEmpty(mPayload) && mbSplashHandler.isReady(mPayload)){
				// The request id is reported as the creative id; the unit-qualified id is only
				// logged.
				String mintegralcreativeId = mbSplashHandler.getRequestId();
				String mintegralcreativeIdWithUnitId = mbSplashHandler.getCreativeIdWithUnitId();
				log("creativeId:" + mintegralcreativeId);
				log(" creativeIdWithUnitId:" + mintegralcreativeIdWithUnitId);

				setCreativeId(mintegralcreativeId);
				notifyRequestAdSuccess();
			}else{
				notifyRequestAdFail(-999,"虽然返回成功，实际失败");
			}

		}
	};

	/**
	 * A dismiss and a show failure both call closeSplash and then notifyCloseAd, and a show
	 * failure reports its error first. Tick and zoom-out events are only logged.
	 */
	MBSplashShowListener showListener = new MBSplashShowListener() {

		@Override
		public void onAdClicked(MBridgeIds mBridgeIds) {
			log(" onAdClicked 点击广告"+mBridgeIds);
			notifyClickAd();
		}

		@Override
		public void onAdTick(MBridgeIds mBridgeIds, long i) {
			log("onAdTick "+ i);
		}

		@Override
		public void onDismiss(MBridgeIds mBridgeIds, int i) {
			log(" onDismiss "+i);
			closeSplash();
			notifyCloseAd();
		}

		@Override
		public void onShowFailed(MBridgeIds mBridgeIds, String msg) {
			log("onShowFailed"+msg);
			notifyShowAdError(-999, msg);
			closeSplash();
			notifyCloseAd();
		}

		@Override
		public void onShowSuccessed(MBridgeIds mBridgeIds) {
			log("onShowSuccessed");
			notifyShowAd();
		}

		@Override
		public void onZoomOutPlayFinish(MBridgeIds mBridgeIds) {
			log("onZoomOutPlayFinish ");
		}

		@Override
		public void onZoomOutPlayStart(MBridgeIds mBridgeIds) {
			log("onZoomOutPlayStart ");
		}
	};
}
