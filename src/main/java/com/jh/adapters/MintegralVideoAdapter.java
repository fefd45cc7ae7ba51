/*
 * Wraps Mintegral's rewarded-video handler for the video-ad framework. startRequestAd takes the
 * placement id from the second configured id and, on the UI thread, creates and loads a handler
 * the first time, or on later calls goes through loadVideo, which reports success at once if a
 * video is cached and otherwise reloads only when five minutes have passed since loadtime.
 * mRewardVideoListener turns SDK load, show, close and completion events into the base class's
 * notify calls, and startShowAd plays only when the handler is ready. onFinishClearCache detaches
 * the listener and drops the handler so the next request builds a fresh one.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUVideoConfig;
import com.jh.listenser.DAUVideoCoreListener;
import com.jh.utils.DAULogger;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;

public class MintegralVideoAdapter extends DAUVideoAdapter {
    // 渠道ID
    public final static int ADPLAT_ID = 661;
    // LOG标识
    private static String TAG = ADPLAT_ID+"------Mintegral Video ";

    private MTGRewardVideoHandler mMTGRewardVideoHandler = null;
    private String mPid;

    /**
     * Epoch milliseconds of the last load, or of the last time a cached video was found ready; 0
     * before any request.
     */
    private long loadtime = 0;
    /**
     * Minimum gap between reloads: 5*60*1000 = 300000 ms.
     */
    private long DELAY_TIME = 5*60*1000;

    public MintegralVideoAdapter(Context ctx,DAUVideoConfig cfg, DAUAdPlatDistribConfig adPlatCfg,
                                 DAUVideoCoreListener listener){
        super(ctx,cfg,adPlatCfg,listener);
    }




    /**
     * 开始请求广告
     *
     * @return true:广告请求流程已成功开启，false：广告请求流程开启失败
     */
    @Override
    public boolean startRequestAd() {
        TAG = adPlatConfig.platId +"------Mintegral Video ";
        log("广告开始");
        String appKey = "";
        String pids[] = adPlatConfig.adIdVals.split(",");
        if(pids.length < 2) {
            return false;
        }
        appKey = pids[0];
        // Kept as a field because startShowAd passes the same placement id to show.
        mPid = pids[1];

        if(!TextUtils.isEmpty(appKey) &&!TextUtils.isEmpty(mPid) && ctx != null && !((Activity)ctx).isFinishing()) {
            ((Activity)ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The handler is built once per adapter and reused until
                        // onFinishClearCache clears it.
                        if(mMTGRewardVideoHandler == null){
                            mMTGRewardVideoHandler = new MTGRewardVideoHandler(ctx, mPid);
                            mMTGRewardVideoHandler.setRewardVideoListener(mRewardVideoListener);
                            mMTGRewardVideoHandler.load();
                            loadtime = System.currentTimeMillis();
                        }else{
                            loadVideo();
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });
            return true;
        }
        return false;
    }

    private void loadVideo() {
        if(mMTGRewardVideoHandler.isReady()){
            log("广告已经缓存，可以直接播放");
            // Resetting loadtime here also pushes back the next allowed reload.
            loadtime = System.currentTimeMillis();
            notifyRequestAdSuccess();

        }else{
            // With loadtime 1000000 and now 1200000 the gap is 200000 < 300000, so nothing loads
            // and nothing is reported for this call; at 1300000 the gap reaches 300000 and a new
            // load starts.
            if(System.currentTimeMillis() - loadtime >= DELAY_TIME ){//距离上次请求超过了规定时间
                log("请求间隔超过规定时间了，可以重新load");
                mMTGRewardVideoHandler.load();
                loadtime = System.currentTimeMillis();
            }else{
                log("两次load时间过于接近");
            }
        }
    }

    /**
     * 展示广告,在请求成功并isLoaded返回true时应该只当前接口展示广告
     */
    @Override
    public void startShowAd() {
        log(" startShowAd");
        if(ctx == null || ((Activity)ctx).isFinishing())
            return;
        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If no video is ready, show is skipped without any notification.
                if(mMTGRewardVideoHandler != null&&mMTGRewardVideoHandler.isReady()){
                    mMTGRewardVideoHandler.show(mPid);
                }
            }
        });
    }

    /**
     * 广告时候AD，在请求成功，展示广告之前，用于判断此广告是否应该展示
     * @return true：广告已经加载
     */
    @Override
    public boolean isLoaded() {
        return mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isReady();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (mMTGRewardVideoHandler!=null){
            // The listener is removed before the handler is dropped so callbacks from a load still
            // in flight do not reach this adapter.
            mMTGRewardVideoHandler.setRewardVideoListener(null);
            mMTGRewardVideoHandler = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    RewardVideoListener mRewardVideoListener = new RewardVideoListener() {
        @Override
        public void onLoadSuccess(String s) {
            log("onLoadSuccess");
        }

        @Override
        /**
         * 视频广告加载成功
         */
        public void onVideoLoadSuccess(String placementId) {
            log("onVideoLoadSuccess:"+placementId);
            // Readiness is checked again rather than trusting the callback; if the handler is not
            // ready, a failure is reported so the request can be made again.
            if(mMTGRewardVideoHandler != null&&mMTGRewardVideoHandler.isReady()){
                loadtime = System.currentTimeMillis();
                notifyRequestAdSuccess();
            }else{
                notifyRequestAdFail("虽然返回成功，实际失败，重新请求");
            }
        }

        /**
         * 视频广告加载失败，errorMsg失败原因
         */
        @Override
        public void onVideoLoadFail(String errorMsg) {
            log("onVideoLoadFail errorCode = " + errorMsg);
            notifyRequestAdFail("errorCode = "+errorMsg);
        }

        /**
         * 展示失败
         */
        @Override
        public void onShowFail(String errorMsg) {
            log("onShowFail");
            // Reporting start and then close gives the framework a complete start/close pair even
            // though nothing played.
            notifyVideoStarted();
            notifyCloseVideoAd();
        }

        /**
         * 广告展现
         */
        @Override
        public void onAdShow() {
            log("onAdShow");
            notifyVideoStarted();
        }

        /**
         * 广告关闭,isCompleteView表示视频是否完整播出，true：完整播出，false：非完整播出，rewardName:rewardId,rewardAmount:rewardAmonut
         */
        @Override
        public void onAdClose(boolean isCompleteView,String rewardName,float rewardAmount) {
            log("onAdClose");
            // Close is reported whether or not the view was complete; the reward comes only from
            // onVideoComplete.
            notifyCloseVideoAd();
        }

        /**
         * 点击广告
         */
        @Override
        public void onVideoAdClicked(String placementId) {
            log("onVideoAdClicked");
        }

        /**
         * 视频播放完整
         */
        @Override
        public void onVideoComplete(String placementId) {
            log("onVideoComplete");
            notifyVideoCompleted();
            // The reward is granted on completion, passing no reward name.
            notifyVideoRewarded("");
        }

        /**
         * 结束卡片展示
         */
        @Override
        public void onEndcardShow(String placementId) {
            log("onEndcardShow");
        }
    };

    /**
     * log日志
     *
     * @param msg
     */
    private void log(String msg) {
        DAULogger.LogDByDebug(""+TAG+msg);
    }

}
