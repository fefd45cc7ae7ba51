/*
 * Adapts the Mintegral interstitial-video SDK to the host's interstitial adapter contract.
 * startRequestAd parses the configured ids and, on the UI thread, either creates and loads a
 * handler or re-checks the one it already has. The SDK listener turns load, show, click and close
 * events into the host's notify calls. The handler, the listener, the last load time and the
 * showing flag are shared by the request, show and clear paths. onFinishClearCache drops the
 * handler and listener, and the next request rebuilds both from the retained default listener.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.listenser.DAUInterstitialCoreListener;
import com.jh.utils.DAULogger;
import com.mintegral.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;

/**
 * mintegral的插屏视频
 */
public class MintegralVideoInterstitialAdapter extends
		DAUVideoIntersAdapter {
	// 广告商标识id
	public static final int ADPLAT_ID = 661;
	private static String TAG=ADPLAT_ID +"------Mintegral Video Inters ";
	/**
	 * Set by onAdShow and cleared by onAdClose; while it is true startShowAd returns at once, so a
	 * second show call during playback is ignored.
	 */
	private boolean isShow = false; //全屏控件是否显示

	private long loadtime = 0;
	/**
	 * 2*60*1000 = 120000 ms. After a load at time t with nothing cached, a request at t+60 s only
	 * logs, while one at t+130 s loads again.
	 */
	private long DELAY_TIME = 2*60*1000; //两次load的最小间隔，超过后可重新load
	
	private MTGInterstitialVideoHandler videoHandler = null;
	public MintegralVideoInterstitialAdapter(Context context, DAUInterstitialConfig interstitialCfg, DAUAdPlatDistribConfig platCfg, DAUInterstitialCoreListener listener) {
		super(context,interstitialCfg, platCfg, listener);
	}

	@Override
	public boolean startRequestAd() {
		log("广告开始");
		// The ids are "appKey,placementId". "abc,123" gives app key "abc" and placement "123", and
		// extra entries are ignored. "abc," splits to one element because split drops trailing
		// empty strings, so the request returns false.
		String adIds[] =adPlatConfig.adIdVals.split(",");
    	
    	if(adIds.length<2){
    		return false;
    	}
		
    	final String appKey=adIds[0];
    	final String pid=adIds[1];
		
    	// ctx is cast to Activity, so it must be one. If any check here fails, the method returns
    	// false without touching the SDK.
    	if(TextUtils.isEmpty(appKey)||TextUtils.isEmpty(pid)|| ctx==null||((Activity) ctx).isFinishing()){
    		
    		return false;
    	}

		((Activity) ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// This is the first request, or the first after onFinishClearCache. videoListener
				// is null after clearing, so it is restored from defaultVideoListener before being
				// attached.
				if(videoHandler==null){
					log("new 广告");
					videoHandler = new MTGInterstitialVideoHandler(ctx, pid);
					if(videoListener==null){
						videoListener = defaultVideoListener;
					}
					videoHandler.setInterstitialVideoListener(videoListener);
					videoHandler.load();	
					// Marks when this load started, for the interval check in loadVideo.
					loadtime = System.currentTimeMillis();	
				}else{
					loadVideo();

				}
			}
		});
		return true;
	}
	
	
	/**
	 * Reuses the existing handler. A cached video is reported as a success at once. Otherwise it
	 * reloads only once DELAY_TIME has passed since loadtime; before that it just logs and reports
	 * neither success nor failure.
	 */
	private void loadVideo(){
		if(videoHandler.isReady()){
			log("广告已经缓存，可以直接播放");
			loadtime = System.currentTimeMillis();	
			notifyRequestAdSuccess();
			return;
		}
		
		if(System.currentTimeMillis()-loadtime>= DELAY_TIME){
			log( "请求间隔超过规定时间了，可以重新load");
			videoHandler.load();	
			loadtime = System.currentTimeMillis();	
		}else{
			log( "两次load时间过于接近");
		}
	}
	
	
	@Override
	public void startShowAd() {
		
		log(" startShowAd");
		
		if(ctx==null||((Activity) ctx).isFinishing()){
			return;
		}
		
		if (isShow) {//当前正在显示，直接return;
			return;
		} 
		
		((Activity) ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				// The handler may have been cleared, or the video may not be cached; in either
				// case nothing is shown and no notification is sent.
				if(videoHandler !=null){
	
					if(videoHandler.isReady()){//加载视频成功
						
						videoHandler.show();
					}
				}
			}
		});
		
	}

	@Override
	public boolean isLoaded() {
		return videoHandler != null && videoHandler.isReady();
	}

	
	@Override
	public void onFinishClearCache() {
		log(" onFinishClearCache");
		// 请在释放资源，销毁对象的地方调用该log
		Log.d(TAG,Log.getStackTraceString(new Throwable()));
		
		if(videoListener!=null){
			videoListener=null;
		}
		
		if(videoHandler!=null){
			videoHandler.setInterstitialVideoListener(null);
			videoHandler=null;
		}
		
	}

	@Override
	public void requestTimeOut() {
		log(" requestTimeOut");
		finish();
	}

	private void log(String text){
		DAULogger.LogDByDebug(TAG +  text);
	}
	

	
	private InterstitialVideoListener videoListener = new InterstitialVideoListener() {

		
		/**
		 * 缓存视频成功
		 */
		public void onLoadSuccess(String placementId) {
			log("onLoadSuccess:"+placementId);
		}

		/**
		 * 缓存视频成功
		 */
		public void onVideoLoadSuccess(String placementId) {
			log("onVideoLoadSuccess:"+placementId);
			// A success callback counts only if the handler also reports a cached video; otherwise
			// it is reported as a failure so the caller can request again.
			if(videoHandler!=null&&videoHandler.isReady()){
				loadtime = System.currentTimeMillis();	
				notifyRequestAdSuccess();	
			}else{

				notifyRequestAdFail("虽然返回成功，实际失败，重新请求");
			}
		}

		/**
		 * 加载视频失败
		 */
		public void onVideoLoadFail(String errorMsg) {
			log("onVideoLoadFail:"+errorMsg);
			notifyRequestAdFail(errorMsg);
		}

		/**
		 * 播放视频失败
		 */
		public void onShowFail(String errorMsg) {
			log("onShowFail:"+errorMsg);
			notifyRequestAdFail(errorMsg);
		}

		/**
		 * 广告开始显示
		 */
		public void onAdShow() {
			log("onAdShow");
			notifyShowAd();
			isShow = true;
		}

		/**
		 * 广告被关闭
		 */
		public void onAdClose(boolean isCompleteView) {
			log("onAdClose:"+isCompleteView);
			notifyCloseAd();
			isShow = false;
		}

		/**
		 * 广告被点击
		 */
		public void onVideoAdClicked(String placementId) {
			log("onVideoAdClicked:"+placementId);
			notifyClickAd();

		}

		/**
		 * 视频播放完毕
		 */
		public void onVideoComplete(String placementId) {
			log("onVideoComplete:"+placementId);
		}

		/**
		 * 广告end卡片显示
		 */
		public void onEndcardShow(String placementId) {
			log("onEndcardShow:"+placementId);
		}
	};

	/**
	 * Declared after videoListener, so field initialisation copies the non-null listener. It keeps
	 * that instance after onFinishClearCache nulls videoListener, for reuse by the next request.
	 */
	private final InterstitialVideoListener defaultVideoListener = videoListener;
	
}
