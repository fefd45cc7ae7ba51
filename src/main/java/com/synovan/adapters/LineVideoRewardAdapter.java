/*
 * Loads and shows a FiveAd video reward ad for plat id 141 and reports each step through the base
 * adapter's notify methods. startRequestAd reads an app id and placement id from adIdVals and
 * initializes the SDK through LineInitManager. Only when init succeeds does loadVideo create a
 * FiveAdVideoReward and start an async load. A successful load sets mSuccessLoaded and attaches
 * the event listener, which maps impression, reward, click, view error and full-screen close to
 * base notifications. isLoaded needs both the ad object and the flag, and onFinishClearCache
 * resets both.
 */
package com.synovan.adapters;

import adlistener.AdListenerCallback;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.five_corp.ad.FiveAdErrorCode;
import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdLoadListener;
import com.five_corp.ad.FiveAdVideoReward;
import com.five_corp.ad.FiveAdVideoRewardEventListener;
import com.ads.utils.LogUtil;
import lorveno.RewardAdzConfig;
import lorveno.AdPlatDistribConfig;

/**
 * line 视频激励
 */
public class LineVideoRewardAdapter extends BaseInterstitialAdapter{
    /** 平台号 */
    public static final int ADPLAT_ID = 141;
    private final static String TAG = "------Line Video ";
    /**
     * Set only by a successful load callback. It is cleared at each new request, on load error and
     * on cache clear.
     */
    private boolean mSuccessLoaded;
    /**
     * Set in startRequestAd, then read by loadVideo, which runs later from the init-success
     * callback.
     */
    private String mPid;

    FiveAdVideoReward rewardAd;

    public LineVideoRewardAdapter(Context ctx, RewardAdzConfig adzConfig, AdPlatDistribConfig adPlatConfig, AdListenerCallback trackerContext) {
        super(ctx, adzConfig, adPlatConfig,trackerContext);
    }

    @Override
    public boolean isLoaded() {
        return rewardAd != null && mSuccessLoaded;
    }

    @Override
    public void onFinishClearCache() {
        // Clearing both fields makes isLoaded false, so startShowAd will not show a stale ad.
        log(" onFinishClearCache");
        mSuccessLoaded = false;
        rewardAd = null;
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
        // Load and init callbacks check isTimeOut and drop results that arrive after this point.
        finish();
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    @Override
    public boolean startRequestAd() {
        // ctx is cast to Activity here and throughout, both for the finishing check and to build
        // the ad.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        log( " 广告开始");
        // Expects "appId,pid": "123,456" gives appId "123" and mPid "456". split drops trailing
        // empty strings, so "123," yields one item and the method returns false without starting
        // init.
        String[] items = adPlatConfig.adIdVals.split(",");
        if (items.length < 2) {
            log("参数配置错误");
            return false;
        }

        String appId = items[0];
        mPid = items[1];
        log("appid : " + appId);
        log(" pid : " + mPid);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(mPid)) {
            log("参数配置错误");
            return false;
        }
        // Cleared before init, so an earlier successful load cannot make isLoaded true while the
        // new request is still pending.
        mSuccessLoaded = false;
        // Loading starts only after init succeeds. An init failure is reported as a request
        // failure; the method still returns true.
        LineInitManager.getInstance().initSDK(ctx, appId, new BaseInitManager.SdkInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                loadVideo();
            }

            @Override
            public void onInitFail(Object o) {
                // A failure that arrives after timeout is dropped, so the caller gets no second
                // result for the same request.
                if (isTimeOut) {
                    return;
                }
                log("onInitFail");
                notifyRequestAdFail(0, "init fail");
            }
        });

        return true;
    }

    @Override
    public void startShowAd() {
        log( " startShowAd");

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return ;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isLoaded()){
                    rewardAd.showAd();
                }
            }
        });

    }

    private void loadVideo() {
        log("loadVideo");


        // Each load builds a fresh ad object and replaces any previous one.
        rewardAd = new FiveAdVideoReward((Activity) ctx, mPid);
        rewardAd.setLoadListener(new FiveAdLoadListener() {
            @Override
            public void onFiveAdLoad(@NonNull FiveAdInterface fiveAdInterface) {
                // Results after timeout, or once the activity is finishing, are ignored and leave
                // mSuccessLoaded untouched.
                if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                mSuccessLoaded = true;
                log( "onFiveAdLoad");
                // The event listener is attached only after a successful load, so playback events
                // come only from a loaded ad.
                rewardAd.setEventListener(fiveAdInterstitialEventListener);
                notifyRequestAdSuccess();
            }

            @Override
            public void onFiveAdLoadError(@NonNull FiveAdInterface fiveAdInterface, @NonNull FiveAdErrorCode fiveAdErrorCode) {
                if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                mSuccessLoaded = false;
                log( "onFiveAdLoadError: "+fiveAdErrorCode);
                // Passes the error code's numeric value and its name as the failure code and
                // message.
                notifyRequestAdFail(fiveAdErrorCode.value, fiveAdErrorCode.toString());
            }
        });
        rewardAd.loadAdAsync();
    }


    /**
     * Maps playback events to the base notifications. It is attached in onFiveAdLoad.
     */
    private FiveAdVideoRewardEventListener fiveAdInterstitialEventListener = new FiveAdVideoRewardEventListener() {
        @Override
        public void onImpression(@NonNull FiveAdVideoReward fiveAdVideoReward) {
            FiveAdVideoRewardEventListener.super.onImpression(fiveAdVideoReward);
            log("onImpression");
            // The impression is what marks the video as started.
            notifyVideoStarted();
        }

        @Override
        public void onReward(@NonNull FiveAdVideoReward fiveAdVideoReward) {
            log("onReward");
            // A reward sends completion first and then the reward itself, with an empty reward
            // string.
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }

        @Override
        public void onPlay(@NonNull FiveAdVideoReward fiveAdVideoReward) {
            FiveAdVideoRewardEventListener.super.onPlay(fiveAdVideoReward);
            log("onPlay");
        }

        @Override
        public void onPause(@NonNull FiveAdVideoReward fiveAdVideoReward) {
            FiveAdVideoRewardEventListener.super.onPause(fiveAdVideoReward);
            log("onPause");
        }

        @Override
        public void onClick(@NonNull FiveAdVideoReward fiveAdVideoReward) {
            FiveAdVideoRewardEventListener.super.onClick(fiveAdVideoReward);
            log("onClick");
            notifyClickAd();
        }

        @Override
        public void onViewError(@NonNull FiveAdVideoReward fiveAdInterstitial, @NonNull FiveAdErrorCode fiveAdErrorCode) {
            log("onViewError");
            // A view error reports the show error and then a close, so the caller sees the ad end
            // even though it never played through.
            notifyShowAdError(fiveAdErrorCode.value,fiveAdErrorCode.toString());
            notifyCloseVideoAd();
        }

        @Override
        public void onFullScreenOpen(@NonNull FiveAdVideoReward fiveAdInterstitial) {
            FiveAdVideoRewardEventListener.super.onFullScreenOpen(fiveAdInterstitial);
        }

        @Override
        public void onFullScreenClose(@NonNull FiveAdVideoReward fiveAdInterstitial) {
            FiveAdVideoRewardEventListener.super.onFullScreenClose(fiveAdInterstitial);
            log("onFullScreenClose");
            // A full-screen close is the normal path to the close notification.
            notifyCloseVideoAd();
        }


        @Override
        public void onViewThrough(FiveAdVideoReward fiveAdVideoReward) {
            FiveAdVideoRewardEventListener.super.onViewThrough(fiveAdVideoReward);
        }
    };

}
