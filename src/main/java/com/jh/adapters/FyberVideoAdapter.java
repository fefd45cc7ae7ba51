/*
 * Connects the Fyber (Inneractive) rewarded fullscreen video SDK to the DAU video adapter base,
 * turning SDK callbacks into the base class's notify calls. startRequestAd parses adIdVals,
 * initializes the SDK if needed, builds a fresh ad spot with a fullscreen unit controller and
 * sends the request. The request listener reports the outcome, and only a success sets
 * mVideoLoaded. startShowAd then attaches the events and content listeners and shows the ad, but
 * only once the spot reports ready. mVideoLoaded is the state these paths share: a new request, an
 * impression, a dismissal or an error state clears it, and isLoaded returns it.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveMediationName;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.VideoContentListener;
import com.inneractive.api.ads.mediations.InneractiveManager;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUVideoConfig;
import com.jh.listenser.DAUVideoCoreListener;
import com.jh.utils.DAULogger;
import com.common.common.UserApp;

public class FyberVideoAdapter extends DAUVideoAdapter {

    public static final int ADPLAT_ID = 678;
    /**
     * The single live spot, replaced on every request and destroyed by onFinishClearCache; the
     * request listener compares callbacks against it to drop results from earlier spots.
     */
    private InneractiveAdSpot mRewardedSpot;
    private VideoContentListener contentListener;
    private InneractiveFullscreenAdEventsListener eventsListener;
    private InneractiveAdSpot.RequestListener requestListener;
    /**
     * True only from a successful request callback for the current spot until the next impression,
     * dismissal, error state or new request.
     */
    private boolean mVideoLoaded = false;

    public FyberVideoAdapter(Context ctx, DAUVideoConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig, DAUVideoCoreListener adzCoreListener) {
        super(ctx, adzConfig, adPlatConfig, adzCoreListener);
        // Attached at show time in startShowAd, so these callbacks only fire for an ad that was
        // actually shown.
        contentListener = new VideoContentListener() {
            @Override
            public void onProgress(int totalDuration, int position) {

            }

            @Override
            public void onCompleted() {
                log("onCompleted");
                // Completion is the only place a reward is reported, so a video closed early or
                // stopped by a player error grants nothing.
                notifyVideoCompleted();
                notifyVideoRewarded("");
            }

            @Override
            public void onPlayerError() {
                log("onPlayerError");
                // A player error ends the ad as a close, without a completion or reward
                // notification.
                notifyCloseVideoAd();
            }
        };

        eventsListener = new InneractiveFullscreenAdEventsListener() {
            @Override
            public void onAdWillCloseInternalBrowser(InneractiveAdSpot adSpot) {
                log("onAdWillCloseInternalBrowser");
            }

            @Override
            public void onAdEnteredErrorState(InneractiveAdSpot adSpot, InneractiveUnitController.AdDisplayError error) {
                log("onAdEnteredErrorState");
                // Cleared so isLoaded does not keep reporting a spot that failed while displaying.
                mVideoLoaded = false;
                notifyCloseVideoAd();
            }

            @Override
            public void onAdImpression(InneractiveAdSpot adSpot) {
                log("onAdImpression");
                // An impression consumes the loaded ad, so isLoaded turns false until a new
                // request succeeds.
                mVideoLoaded = false;
                notifyVideoStarted();
                Log.i("IAInterstitialForAdmob", "onAdImpression");
            }

            @Override
            public void onAdClicked(InneractiveAdSpot adSpot) {
                log("onAdClicked");
                notifyClickAd();
                Log.i("IAInterstitialForAdmob", "onAdClicked");
            }

            @Override
            public void onAdDismissed(InneractiveAdSpot adSpot) {
                log("onAdDismissed");
                mVideoLoaded = false;
                notifyCloseVideoAd();
            }

            @Override
            public void onAdWillOpenExternalApp(InneractiveAdSpot adSpot) {
                log("onAdWillOpenExternalApp");
            }
        };

        requestListener = new InneractiveAdSpot.RequestListener() {
            @Override
            public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot) {
                // A callback from a spot that was destroyed and replaced by a newer request is
                // ignored, so it cannot mark the newer spot as loaded.
                if (adSpot != mRewardedSpot) {
                    return;
                }
                log("onInneractiveSuccessfulAdRequest");
                mVideoLoaded = true;
                notifyRequestAdSuccess();
            }

            @Override
            public void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, InneractiveErrorCode errorCode) {
                // Maps the SDK error code to a reason string: connection error, timeout and no
                // fill each get their own text, and any other code is appended to a generic
                // message.
                log("onInneractiveFailedAdRequest:" + errorCode);
                if (errorCode == InneractiveErrorCode.CONNECTION_ERROR) {
                    notifyRequestAdFail("网络错误");
                    log("网络错误");
                } else if (errorCode == InneractiveErrorCode.CONNECTION_TIMEOUT) {
                    notifyRequestAdFail("请求超时");
                } else if (errorCode == InneractiveErrorCode.NO_FILL) {
                    notifyRequestAdFail("无填充");
                } else {
                    notifyRequestAdFail("不知道啥错误：" + errorCode);
                }
            }
        };
    }

    @Override
    public boolean startRequestAd() {

        this.log("广告开始");

        // Reset before validation, so every early false return also leaves isLoaded false.
        mVideoLoaded = false;
        String idVals = adPlatConfig.adIdVals;
        // Expected shape is "appId,placement/…": for "A,P/x" appId is "A" and the placement id is
        // "P"; "A,P" without a slash fails the second length check and returns false.
        String[] split = idVals.split(",");
        if (split.length < 2) {
            return false;
        }
        String appId = split[0];
        String[] split1 = split[1].split("/");

        if (split1.length < 2) {
            return false;
        }
        String mPId = split1[0];
        log("pid : " + mPId);
        if (TextUtils.isEmpty(appId) || mPId == null) {
            return false;
        }
        // ctx is cast to Activity here, so the adapter must be built with an Activity context.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // If the SDK is not yet initialized, init is called with the application context and this
        // method re-runs after 1000 ms on the thread whose Looper the Handler was bound to; each
        // retry that still finds it uninitialized calls init again and schedules another retry.
        if (!InneractiveManager.getInstance().isInit()) {

            InneractiveManager.getInstance().init(UserApp.curApp(), appId);
            log("准备初始化");
            // retry once the SDK has had time to initialize
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startRequestAd();
                }
            },1000);
            // This call reports false even though a retry is pending that may go on to send a
            // request.
            return false;
        } else {

            log("start request");
            //Destroy the previous spot, if exists
            if(mRewardedSpot != null)
            {
                // The old spot is destroyed before a new one replaces it, which together with the
                // identity check in the request listener keeps only one request active.
                mRewardedSpot.destroy();
            }
            mRewardedSpot = InneractiveAdSpotManager.get().createSpot();
            mRewardedSpot.setMediationName(InneractiveMediationName.OTHER);

            //create a fullscreen controller, which will be used to show a fullscreen ad
            InneractiveFullscreenUnitController fullscreenUnitController = new InneractiveFullscreenUnitController();
            //add ads controller - Rewarded Videos
            mRewardedSpot.addUnitController(fullscreenUnitController);
            InneractiveAdRequest request = new InneractiveAdRequest(mPId);
            //set spot listener
            mRewardedSpot.setRequestListener(requestListener);
            //send an ad request
            mRewardedSpot.requestAd(request);

            log("return true");

            // True means a request was sent, not that an ad loaded; the result arrives later
            // through requestListener.
            return true;
        }
    }

    @Override
    public void startShowAd() {
        log("showAd");
        Log.d("IAMediationSampleApp", "IAInterstitialForAdmob - showInterstitial");
        // When the spot is not ready, nothing is shown and no close or failure is notified; only a
        // log line is written.
        if (mRewardedSpot != null && mRewardedSpot.isReady()) {
            // The cast relies on startRequestAd having added only an
            // InneractiveFullscreenUnitController to this spot.
            InneractiveFullscreenUnitController controller = (InneractiveFullscreenUnitController) mRewardedSpot.getSelectedUnitController();

            controller.setEventsListener(eventsListener);

            InneractiveFullscreenVideoContentController videoController = new InneractiveFullscreenVideoContentController();

            videoController.setEventsListener(contentListener);

            // Every show adds a new video content controller to the selected unit controller.
            controller.addContentController(videoController);

            controller.show(ctx);
        } else {
            log("The video ad is not ready yet.");
        }
    }

    @Override
    public boolean isLoaded() {
        // Returns the flag, not mRewardedSpot.isReady(), so it follows the callbacks above.
        return mVideoLoaded;
    }

    @Override
    public void onResume() {
        log("onResume");
    }

    @Override
    public void onPause() {
        log("onPause");
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (mRewardedSpot != null) {
            mRewardedSpot.destroy();
            // Nulling the field makes startShowAd skip showing and stops the next request from
            // destroying the same spot twice.
            mRewardedSpot = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        finish();
    }

    private void log(String msg) {
        // The tag is rebuilt from platId on every call, so the log lines carry the platform id set
        // in the config.
        String logTag = adPlatConfig.platId + "------Fyber Video ";
        DAULogger.LogDByDebug(logTag + msg);
    }
}
