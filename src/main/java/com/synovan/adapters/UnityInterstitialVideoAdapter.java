/*
 * Adapts a Unity Ads placement to the shared interstitial adapter callbacks. startRequestAd takes
 * the app id and placement id from the comma-separated config and initialises the SDK through
 * UnitySdkManager. On success it loads the placement, and the load listener reports readiness.
 * adLoaded gates isLoaded and is cleared by show, timeout and cache clearing.
 * canReportVideoComplete links show start and completion, as in the other video adapters.
 */
package com.synovan.adapters;

import adlistener.AdListenerCallback;
import lorveno.AdPlatDistribConfig;
import lorveno.RewardAdzConfig;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.common.common.utils.SharedPreferencesUtil;
import com.ads.utils.LogUtil;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;


public class UnityInterstitialVideoAdapter extends BaseInterstitialAdapter {
    public final static int ADPLAT_ID = 244;//平台id
    public static final String TAG = "------Unity Inters To Video ";
    /**
     * Reset before each load so the first loaded callback reports success once. Repeat loaded
     * callbacks for the same load are ignored.
     */
    private boolean adLoaded = false;
    private String placementId=null;
    private volatile boolean canReportVideoComplete = false;

    public UnityInterstitialVideoAdapter(Context ctx, RewardAdzConfig adPlatConfigHolder, AdPlatDistribConfig adListener2,
                                                         AdListenerCallback adTrackerContext){
        super(ctx, adPlatConfigHolder, adListener2,adTrackerContext);
    }

    private void log(String msg){
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    @Override
    public int getShowOutTime() {
        // The base show timeout is used only when this stored flag is true. Otherwise the show
        // waits 60 * 1000 = 60000 ms.
        if(SharedPreferencesUtil.getInstance().getBoolean("UNITY_IS_SHOW_FLAG", false)){
            return super.getShowOutTime();
        }
        log("getShowOutTime unity set 60 s");
        return 1000 * 60;
    }

    @Override
    public boolean isLoaded() {
        log("isLoaded " + adLoaded);
        return adLoaded;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // The flag is cleared only while the Activity is alive. With a null or finishing context
        // it keeps its value.
        if (ctx != null && !((Activity)ctx).isFinishing()) {
            adLoaded = false;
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
        log("requestTimeOut 请求超时");
        // Clearing the flag keeps isLoaded false after a timed-out request, even if a late loaded
        // callback arrives.
        adLoaded = false;
        finish();
    }

    @Override
    public boolean startRequestAd() {
        String adIdContent = adPlatConfig.adIdVals;
        String appid = "" ;
        // Entry 0 is the app id for init and entry 1 is the placement, so "app1,place1" gives app1
        // and place1. Fewer than two entries fails synchronously.
        String[] ids = adIdContent.split(",") ;
        if(ids.length >= 2){
            appid = ids[0];
            placementId = ids[1] ;
        }else{
            return false ;
        }
        log("广告开始 pid : "+placementId);
        if(TextUtils.isEmpty(placementId)){
            return false ;
        }

        // The placement is loaded only after init succeeds. Init failure is reported with code 0.
        UnitySdkManager.getInstance().initSDK(ctx, appid, new BaseInitManager.SdkInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                log("广告正在请求 placementId:"+placementId);
                adLoaded = false;
                UnityAds.load(placementId,unityAdsLoadListener);
            }

            @Override
            public void onInitFail(Object o) {
                log("onInitFail");
                notifyRequestAdFail(0, "init fail");
            }
        });
        return true;
    }

    @Override
    public void startShowAd() {
        log("startShowAd 展示广告");

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log("startShowAd:" + placementId);
                canReportVideoComplete = false;
                // Runs later on the UI thread, while adLoaded is cleared straight away below, so
                // isLoaded is already false when startShowAd returns.
                UnityAds.show((Activity) ctx, placementId,unityAdsShowListener);
            }
        });
        //开锁
        adLoaded = false;
    }


    private IUnityAdsLoadListener unityAdsLoadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            log("onUnityAdsAdLoaded s "+placementId);
            // Reports success only on the first loaded callback after adLoaded was cleared.
            if (!adLoaded) {
                adLoaded = true;
                notifyRequestAdSuccess();
            }
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError unityAdsLoadError, String message) {
            log("onUnityAdsFailedToLoad 广告 error :"+unityAdsLoadError.name());
            // The error enum's ordinal is passed as the numeric failure code.
            notifyRequestAdFail(unityAdsLoadError.ordinal(), message);
        }
    };

    private IUnityAdsShowListener unityAdsShowListener = new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError unityAdsShowError, String message) {
            log("onUnityAdsShowFailure error: "+message);
            canReportVideoComplete = false;
            // The error is reported before close, so the caller sees the failure and then the ad
            // end.
            notifyShowAdError(unityAdsShowError.ordinal(), message);
            notifyCloseVideoAd();
        }

        @Override
        public void onUnityAdsShowStart(String placementId) {
            log("onUnityAdsShowStart:" + placementId);
            canReportVideoComplete = true;
            notifyVideoStarted();
        }

        @Override
        public void onUnityAdsShowClick(String placementId) {
            log("onUnityAdsShowClick:" + placementId);
            notifyClickAd();
        }

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
            log("onUnityAdsShowComplete 广告关闭:"+placementId);
            // 只有展示开始后才上报播放完成
            // A skipped video is neither completed nor rewarded.
            if(canReportVideoComplete && unityAdsShowCompletionState == UnityAds.UnityAdsShowCompletionState.COMPLETED){
                notifyVideoCompleted();
                notifyVideoRewarded("");
            }
            notifyCloseVideoAd();
        }
    };
}
