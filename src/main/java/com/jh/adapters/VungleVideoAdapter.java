/*
 * Adapts the Vungle SDK to the host's rewarded-video contract. startRequestAd parses the ids, has
 * VungleManager initialise the SDK, and loads the placement one second later on the UI thread.
 * startShowAd plays the placement when it is playable. It turns start, end and error callbacks for
 * the matching placement into host video notifications. A reward is granted only for a fully
 * watched video.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUVideoConfig;
import com.jh.listenser.DAUVideoCoreListener;
import com.jh.utils.DAULogger;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

/**
 * Vungle的视频
 */
public class VungleVideoAdapter extends DAUVideoAdapter {

    /**
     * 激励视频广告
     */
    //广告商标识id
    public static final int ADPLAT_ID = 111;

    /**
     * Overwritten by each startRequestAd and read by the callbacks, isLoaded and startShowAd. It
     * stays null until a request passes the id-count check.
     */
    private String placementId = null;


    public VungleVideoAdapter(Context ctx, DAUVideoConfig adPlatConfig, DAUAdPlatDistribConfig platCfg, DAUVideoCoreListener listener) {
        super(ctx, adPlatConfig, platCfg, listener);

    }

    @Override
    public boolean startRequestAd() {
        // "abc,123" gives app id "abc" and placement "123". "abc," yields one element because
        // split drops trailing empty strings, so the request returns false.
        String adIds[] = adPlatConfig.adIdVals.split(",");

        if (adIds.length < 2) {
            return false;
        }

        final String appKey = adIds[0];
        placementId = adIds[1];

        log("广告开始 appId：" + appKey + " placementId:" + placementId);

        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(placementId)) {
            log("ID 填写异常");
            return false;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {

            return false;
        }

        // While the SDK is not initialised, the method returns true but reports failure through
        // the listener.
        if (!VungleManager.getInstance(appKey).isInit()) {
            notifyRequestAdFail("SDK 未初始化");
            return true;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                //延迟1秒后load
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Vungle.loadAd(placementId, new LoadAdCallback() {
                            @Override
                            public void onAdLoad(String placementReferenceId) {

                                // Callbacks for other placements are ignored.
                                if (placementId.equals(placementReferenceId)) {
                                    log("onAdLoad");
                                    notifyRequestAdSuccess();
                                }
                            }

                            @Override
                            public void onError(String placementReferenceId, Throwable throwable) {
                                if (placementId.equals(placementReferenceId)) {
                                    log("onError:" + throwable.getLocalizedMessage());
                                    notifyRequestAdFail(throwable.getLocalizedMessage());
                                }
                            }
                        });
                    }
                }, 1000);

            }
        });
        return true;
    }

    @Override
    public void startShowAd() {

        log(" startShowAd");

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        // When nothing is playable, nothing is played and no callback fires.
        if (Vungle.canPlayAd(placementId)) {
            Vungle.playAd(placementId, null, new PlayAdCallback() {
                @Override
                public void onAdStart(String placementReferenceId) {
                    if (placementId.equals(placementReferenceId)) {
                        log("onAdStart");
                        notifyVideoStarted();
                    }
                }

                @Override
                public void onAdEnd(String placementReferenceId, boolean completed, boolean isCTAClicked) {
                    if (placementId.equals(placementReferenceId)) {
                        log("onAdEnd");
                        // A completed view notifies completion, then a reward with an empty
                        // string, then the close. A skipped view notifies only the close.
                        if (completed) {//完整播放
                            notifyVideoCompleted();
                            notifyVideoRewarded("");
                        }
                        notifyCloseVideoAd();
                    }
                }

                @Override
                public void onError(String placementReferenceId, Throwable throwable) {
                    if (placementId.equals(placementReferenceId)) {
                        log("onError");
                        // A playback error ends like a close, with no reward.
                        notifyCloseVideoAd();
                    }
                }
            });
        }

    }

    @Override
    public boolean isLoaded() {
        // Reflects the SDK's cache for the last requested placement.
        return Vungle.canPlayAd(placementId);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
    }


    //打印日志
    private void log(String msg) {
        DAULogger.LogDByDebug(adPlatConfig.platId + "------Vungle Video " + msg);
    }

    /**
     * Pause and resume need no handling for this SDK here.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
        
    }
}
