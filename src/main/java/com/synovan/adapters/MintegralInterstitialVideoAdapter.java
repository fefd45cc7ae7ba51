/*
 * Adapts a Mintegral interstitial-video unit to the shared interstitial adapter callbacks.
 * startRequestAd reads the unit id from the comma-separated config, initialises the SDK through
 * MintegralSdkManager, then load() creates or reuses an MBInterstitialVideoHandler on the UI
 * thread. Results arrive through interstitialVideoListener, which turns load, show, click and
 * close events into notify calls. canReportVideoComplete links show and close, so completion and
 * reward are reported only for an ad that actually appeared. ctx must be an Activity, because
 * every UI-thread hop casts it.
 */
package com.synovan.adapters;

import adlistener.AdListenerCallback;
import lorveno.AdPlatDistribConfig;
import lorveno.RewardAdzConfig;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ads.utils.LogUtil;
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;


public class MintegralInterstitialVideoAdapter extends BaseInterstitialAdapter {

    public final static int ADPLAT_ID = 241;//平台id
    private static String TAG = "------Mintegral Inters To Video ";
    private String mPid;
    private MBInterstitialVideoHandler videoHandler = null;
    /**
     * Written from the UI thread and SDK callbacks. It is cleared before each show and set only in
     * onAdShow.
     */
    private volatile boolean canReportVideoComplete = false;

    private InterstitialVideoListener interstitialVideoListener = new InterstitialVideoListener() {
        @Override
        public void onAdShow(MBridgeIds mBridgeIds) {
            log("onAdShow");
            canReportVideoComplete = true;
            notifyVideoStarted();
        }

        @Override
        public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            log("onAdClose:" + rewardInfo.isCompleteView());
            // Completion and reward follow only from a show that began. They are reported whatever
            // rewardInfo.isCompleteView() says, which is only logged.
            if(canReportVideoComplete){
                notifyVideoCompleted();
                notifyVideoRewarded("");
            }
            // Close is reported even after an error, so the caller always sees the ad end.
            notifyCloseVideoAd();
        }

        @Override
        public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
            log("onVideoLoadSuccess:" + mBridgeIds.getUnitId());

            // A success callback is trusted only if the handler is still present and ready.
            // Otherwise it becomes a -999 failure.
            boolean isReady = videoHandler != null && videoHandler.isReady();
            if (isReady) {
                String creativeId = videoHandler.getRequestId();
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
                notifyRequestAdSuccess();
            } else {
                notifyRequestAdFail(-999, "虽然返回成功，实际失败，重新请求");
            }
        }

        @Override
        public void onLoadSuccess(MBridgeIds mBridgeIds) {
            log("onLoadSuccess:" + mBridgeIds.getUnitId());
        }

        @Override
        public void onVideoLoadFail(MBridgeIds mBridgeIds, String s) {
            log("onVideoLoadFail:" + s);
            notifyRequestAdFail(-999, s);
        }

        @Override
        public void onShowFail(MBridgeIds mBridgeIds, String s) {
            log("onShowFail:" + s);
            canReportVideoComplete = false;
            notifyShowAdError(-999, s);
            notifyCloseVideoAd();
        }

        @Override
        public void onVideoAdClicked(MBridgeIds mBridgeIds) {
            log("onVideoAdClicked: " + mBridgeIds.getUnitId());
            notifyClickAd();
        }

        @Override
        public void onVideoComplete(MBridgeIds mBridgeIds) {
            log("onVideoComplete: " + mBridgeIds.getUnitId());
        }

        @Override
        public void onAdCloseWithIVReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            log("onAdCloseWithIVReward  b :" + rewardInfo.isCompleteView() + " i : "+mBridgeIds.getUnitId());
        }

        @Override
        public void onEndcardShow(MBridgeIds mBridgeIds) {
            log("onEndcardShow:" + mBridgeIds.getUnitId());
        }
    };

    private void load(final String pid) {
        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A handler is reused only for the same unit id. A new id, or a handler cleared by
                // onFinishClearCache, gets a fresh handler with this listener attached.
                if (videoHandler == null || !pid.equals(mPid)) {
                    videoHandler = new MBInterstitialVideoHandler(ctx, "", pid);
                    videoHandler.setInterstitialVideoListener(interstitialVideoListener);
                }
                mPid = pid;

                // An ad already cached on a reused handler is reported at once, with its request
                // id as the creative id, without another network load.
                if (videoHandler.isReady()) {
                    log("load isReady ");
                    String creativeId = videoHandler.getRequestId();
                    log("creativeId:" + creativeId);
                    setCreativeId(creativeId);
                    notifyRequestAdSuccess();
                } else {
                    log("load noReady");
                    videoHandler.load();
                }
            }
        });
    }

    public MintegralInterstitialVideoAdapter(Context ctx, RewardAdzConfig adPlatConfigHolder, AdPlatDistribConfig adListener2,
                                                         AdListenerCallback adTrackerContext){
        super(ctx, adPlatConfigHolder, adListener2,adTrackerContext);
    }

    private void log(String msg){
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    @Override
    public boolean isLoaded() {
        return videoHandler != null && videoHandler.isReady();
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // The listener is detached before the reference is dropped, so late SDK callbacks from the
        // old handler reach no adapter notifications.
        if (videoHandler != null) {
            videoHandler.setInterstitialVideoListener(null);
            videoHandler = null;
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
        // A timeout ends the request through finish(); any cached handler is left for
        // onFinishClearCache.
        finish();
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String adIdContent = adPlatConfig.adIdVals ;

        // The unit id is the third comma-separated entry, so "a,b,c" yields "c". Fewer than three
        // entries fails the request synchronously.
        String[] ids = adIdContent.split(",") ;
        if(ids.length < 3){
            return false ;
        }
        String unitid = ids[2] ;

        log(" unitid: "+ unitid);

        // Returning false means no request was started. Nothing asynchronous follows, and no
        // failure callback is sent.
        if(TextUtils.isEmpty(unitid) || ctx==null||
                ((Activity)ctx).isFinishing()){
            return false ;
        }

        // The whole adIdVals string goes to the SDK manager. The loaded unit id is only used after
        // init succeeds.
        MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, new BaseInitManager.SdkInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                load(unitid);
            }

            @Override
            public void onInitFail(Object o) {
                log("onInitFail msg = " + o);
                notifyRequestAdFail(-999, String.valueOf(o));
            }
        });
        // true only means the request started. Success or failure arrives later through the
        // listener or onInitFail.
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");

        // A missing or finishing Activity skips the show with no callback.
        if (ctx == null||
                ((Activity)ctx).isFinishing()) {
            return;
        }
        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                canReportVideoComplete = false;
                // If the ad is not ready, show is skipped and no error or close is reported.
                if (videoHandler != null && videoHandler.isReady()) {
                    videoHandler.show();
                }
            }
        });
    }

}
