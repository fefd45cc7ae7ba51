/*
 * Loads and shows an InMobi interstitial as a rewarded video, either as a plain waterfall ad or
 * with its bid price when isBidding() is true. startRequestAd reads an app id and a placement id,
 * initializes the SDK, and then creates and loads the interstitial on the UI thread. The shared
 * adListener reports load, show, click, reward and close to the base adapter's notify methods. The
 * isShow flag, which the listener sets and clears, blocks a second show while an ad is on screen.
 * Load callbacks that arrive after isTimeOut is set or after the Activity finishes are dropped.
 */
package com.synovan.adapters;

import adlistener.AdListenerCallback;
import lorveno.RewardAdzConfig;
import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.ads.utils.LogUtil;

import lorveno.AdPlatDistribConfig;

import java.util.Map;

public class InMobiVideoAdapter extends BaseInterstitialAdapter {
    public static final int ADPLAT_ID = 106;
    public static final int ADPLAT_C2S_ID = 850;

    /**
     * Parsed from the second id on each request and read inside the UI-thread Runnable that builds
     * the ad.
     */
    private Long mPid;
    private InMobiInterstitial mVideoAd = null;
    /**
     * Set when the ad is displayed and cleared on dismiss, on leaving the app and at each new
     * request; while it is true, startShowAd does nothing.
     */
    private boolean isShow = false;

    public InMobiVideoAdapter(Context context, RewardAdzConfig holder, AdPlatDistribConfig config, AdListenerCallback trackerContext) {
        super(context, holder, config, trackerContext);
    }

    private void log(String msg) {
        String tag = (isBidding() ? adPlatConfig.platId + "------Inmobi C2S Video " : adPlatConfig.platId + "------Inmobi Video ");
        LogUtil.LogDByDebug(tag + msg);
    }

    @Override
    public boolean isLoaded() {
        return mVideoAd != null && mVideoAd.isReady();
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
        // The reference is only dropped, with no SDK teardown call, so isLoaded then returns
        // false.
        if (mVideoAd != null) {
            mVideoAd = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    @Override
    public boolean startRequestAd() {
        isShow = false;
        log("广告开始");
        // adIdVals: "<app id>,<placement id>"
        String[] ids = adPlatConfig.adIdVals.split(",");
        // Both ids are required, and fewer than two fails the request right away.
        if (ids.length < 2) {
            return false;
        }
        String id = ids[0];
        // parseLong throws NumberFormatException on a non-numeric id; "app,12345" gives app id
        // "app" and placement 12345.
        mPid = Long.parseLong(ids[1]);
        log("pid : " + mPid);

        // The interstitial is created only after init succeeds, and on the UI thread, with the
        // shared adListener.
        InmobiInitManager.getInstance().initSDK(ctx, id, new BaseInitManager.SdkInitListener() {
            @Override
            public void onInitSucceed(Object data) {
                log("start request");
                ((Activity) ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mVideoAd = new InMobiInterstitial(ctx, mPid, adListener);
                        mVideoAd.load();
                    }
                });
            }

            @Override
            public void onInitFail(Object data) {
                // An init failure after a timeout is not reported, so a request that already ended
                // is not failed twice.
                if (isTimeOut) {
                    return;
                }
                log("onInitFail");
                notifyRequestAdFail(-999, "init fail");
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
        if (isShow) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Readiness is checked again on the UI thread, because the ad can change between
                // posting and running.
                if (isLoaded()) {
                    mVideoAd.show();
                }
            }
        });
    }

    private InterstitialAdEventListener adListener = new InterstitialAdEventListener() {
        /**
         * Notifies the ad is displayed on screen
         */
        @Override
        public void onAdDisplayed(@NonNull InMobiInterstitial ad, @NonNull AdMetaInfo info) {
            isShow = true;
            log("onAdDisplayed");
            notifyVideoStarted();
        }

        /**
         * Notifies the ad is dismissed from the screen
         */
        @Override
        public void onAdDismissed(InMobiInterstitial ad) {
            isShow = false;
            log("onAdDismissed");
            notifyCloseVideoAd();
        }

        /**
         * Notifies that ad is about to be displayed
         */
        @Override
        public void onAdWillDisplay(InMobiInterstitial ad) {
            log("onAdWillDisplay");
        }

        /**
         * Notifies that ad will launch an internal browser
         * or redirect the user to the landing page
         */
        @Override
        public void onAdClicked(InMobiInterstitial ad, Map<Object, Object> map) {
            log("onAdClickeds");
            notifyClickAd();
        }

        /**
         * This method notifies when an interstitial ad is potentially eligible for a reward.
         */
        @Override
        public void onRewardsUnlocked(InMobiInterstitial ad, Map<Object, Object> rewards) {
            log("onRewardsUnlocked");
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }

        @Override
        public void onAdLoadSucceeded(@NonNull InMobiInterstitial ad, @NonNull AdMetaInfo adMetaInfo) {
            // Results that arrive after a timeout or after the Activity finishes are ignored, so
            // no success is reported for an abandoned request.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log("onAdLoadSucceeded");
            if (adMetaInfo != null) {
                String creativeId = adMetaInfo.getCreativeID();
                log("creativeId:"+creativeId);
                setCreativeId(creativeId);
            }
            if (isBidding()) {
                if (adMetaInfo != null && adMetaInfo.getBid() > 0) {
                    // The bid is divided by 1000, so a bid of 2500 is reported as 2.5.
                    double price = adMetaInfo.getBid() / 1000;
                    log("ecpm:" + price);
                    notifyRequestAdSuccess(price);
                } else {
                    // In bidding mode, a missing or non-positive bid is treated as a load failure
                    // rather than a zero-price success.
                    notifyRequestAdFail(-999, "bidding price null");
                }
            } else {
                notifyRequestAdSuccess();
            }
        }

        /**
         * Notifies ad load is failed
         */
        @Override
        public void onAdLoadFailed(@NonNull InMobiInterstitial ad, @NonNull InMobiAdRequestStatus status) {
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log("onAdLoadFailed " + status.getMessage());
            // The ordinal of the status-code enum is passed as the numeric error code.
            notifyRequestAdFail(status.getStatusCode().ordinal(), status.getMessage());
        }

        /**
         * Notifies ad fetch is failed
         */
        @Override
        public void onAdFetchFailed(@NonNull InMobiInterstitial ad, @NonNull InMobiAdRequestStatus status) {
            // Fetch failures are only logged; the failure is reported through onAdLoadFailed.
            log("onAdLoadFailed");
        }

        @Override
        public void onAdFetchSuccessful(@NonNull InMobiInterstitial ad, @NonNull AdMetaInfo info) {
            log(" onAdFetchSuccessful " + (info != null ? info.getBid() / 1000 : ""));
        }

        @Override
        public void onAdDisplayFailed(InMobiInterstitial ad) {
            log(" onAdDisplayFailed ");
            // Display failures carry a fixed -999 code and an empty message.
            notifyShowAdError(-999, "");
        }

        /**
         * Notifies whether an app has left as a result of tapping on ad.
         */
        @Override
        public void onUserLeftApplication(InMobiInterstitial ad) {
            // Leaving the app clears isShow, so startShowAd can show again afterwards.
            isShow = false;
            log("onUserLeftApplication");
        }
    };
}
