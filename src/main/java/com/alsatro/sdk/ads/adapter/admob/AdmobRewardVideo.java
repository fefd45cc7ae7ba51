/*
 * Bridges an AdMob rewarded mediation request to a BlueX rewarded video. load reads the placement
 * code from the server parameters and asks BlueXSdk for the ad; load and render failures go
 * straight to AdMob's load callback, while success is reported only after BlueX has rendered the
 * ad. On render, the ad's event listener is installed, the ad is stored and success is reported,
 * all on the main thread. AdMob's onSuccess returns a per-ad callback, kept in a field, that
 * routes later show, click, reward, close and video-error events back to AdMob. showAd plays the
 * stored ad into the Activity that AdMob passes in.
 */
package com.alsatro.sdk.ads.adapter.admob;

import android.app.Activity;
import android.content.Context;
import android.os.BaseBundle;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXRewardAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.log.CrashMessages;
import com.alsatro.sdk.log.ErrorLogger;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;

/**
 * Rewarded adapter. As for the interstitial, AdMob hears of success only after render; show, click,
 * reward and close go to the callback returned by onSuccess.
 */
public class AdmobRewardVideo extends AdmobBase implements MediationRewardedAd {

    /**
     * Prefix for every log line from this adapter.
     */
    public final String logTag = "Admob激励->";
    /**
     * The rendered ad, set on the main thread just before AdMob hears of success; it is null until
     * then, so showAd reports -4 if AdMob calls it earlier.
     */
    public BXTemplateAd templateAd;
    /**
     * Per-ad callback returned by AdMob's onSuccess; null until then, so each event handler checks
     * it and drops events that arrive earlier.
     */
    public MediationRewardedAdCallback callback;

    /**
     * Failure codes are -3 for a missing "parameter" key, -5 for an exception thrown here, and -2
     * for an error after render. Codes from BlueX are passed through unchanged.
     */
    public void load(@NonNull MediationRewardedAdConfiguration configuration, @NonNull MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {
        try {
            Context context = configuration.getContext();
            BaseBundle serverParams = configuration.getServerParameters();
            AdLogger.logDebug(logTag + "发起请求,serverParams= " + serverParams);
            // The placement code id comes only from the "parameter" server key; without it no
            // BlueX request is made.
            if (!serverParams.containsKey("parameter")) {
                AdLogger.logError(logTag + "广告位为空,不发起广告请求");
                callback.onFailure(createAdError(-3, "Params is null"));
                return;
            }
            // The value is cast to String, so a value of another type throws here and is reported
            // as -5 by the outer catch; the request is tagged with ad source "admob".
            BXAdConfig adConfig = InternalAdConfig.create((String) serverParams.get("parameter"), "admob");
            // Inside this listener the bare name callback is load's AdMob load callback, which
            // shadows the field; the field is reached as AdmobRewardVideo.this.callback.
            BlueXSdk.getInstance().loadRewardVideoAd(context, adConfig, new BXRewardAdListener() {
                @Override
                public void onLoadSuccess(BXTemplateAd ad) {
                    // 加载成功时不回调,在onRenderSuccess中回调Admob
                }

                @Override
                public void onLoadFailed(int errorCode, String errorMsg) {
                    // BlueX's load failure code and message go to AdMob unchanged.
                    callback.onFailure(createAdError(errorCode, errorMsg));
                }

                @Override
                public void onRenderSuccess(BXTemplateAd ad) {
                    if (ad == null) {
                        return;
                    }
                    // Listener setup, storing the ad and the success report run as one posted task
                    // on the main handler, in that order on the main thread.
                    PlatformSdk.MainHandlerHolder.getHandler().post(() -> {
                        try {
                            ad.setRewardAdListener(new BXTemplateAd.RewardAdListener() {
                                @Override
                                public void onAdShow() {
                                    // One show event is reported to AdMob both as the ad opening
                                    // and as an impression.
                                    MediationRewardedAdCallback showCallback = AdmobRewardVideo.this.callback;
                                    if (showCallback != null) {
                                        showCallback.onAdOpened();
                                        showCallback.reportAdImpression();
                                    }
                                }

                                @Override
                                public void onAdClick() {
                                    MediationRewardedAdCallback clickCallback = AdmobRewardVideo.this.callback;
                                    if (clickCallback != null) {
                                        clickCallback.reportAdClicked();
                                    }
                                }

                                @Override
                                public void onRewardArrived(boolean verified, Bundle extra) {
                                    MediationRewardedAdCallback rewardCallback = AdmobRewardVideo.this.callback;
                                    // Only a verified reward reaches AdMob; an unverified arrival
                                    // is ignored.
                                    if (verified && rewardCallback != null) {
                                        rewardCallback.onUserEarnedReward();
                                    }
                                }

                                @Override
                                public void onAdClose() {
                                    MediationRewardedAdCallback closeCallback = AdmobRewardVideo.this.callback;
                                    if (closeCallback != null) {
                                        closeCallback.onAdClosed();
                                    }
                                    // The BlueX ad is destroyed right after the close is reported.
                                    ad.destroy();
                                }

                                @Override
                                public void onVideoError() {
                                    MediationRewardedAdCallback errorCallback = AdmobRewardVideo.this.callback;
                                    if (errorCallback != null) {
                                        // A playback error is reported to AdMob as a show failure
                                        // with code -1.
                                        errorCallback.onAdFailedToShow(createAdError(-1, "video play error"));
                                    }
                                }

                                @Override
                                public void onAdVideoStart() {
                                }

                                @Override
                                public void onAdVideoEnd() {
                                }
                            });
                            AdLogger.logInfo(logTag + "回调请求成功");
                            // Set before onSuccess, because AdMob may call showAd as soon as
                            // success is reported.
                            templateAd = ad;
                            // The ad's own bid price is reported to BlueX as the winning price
                            // before AdMob is told of success.
                            ad.biddingSuccess(ad.getBidPrice());
                            // The returned callback is what the event handlers above read through
                            // the field.
                            AdmobRewardVideo.this.callback = callback.onSuccess(AdmobRewardVideo.this);
                        } catch (Throwable t) {
                            ErrorLogger.log(logTag + "渲染完成后处理异常: ", t);
                            // This resolves to the enclosing listener's onLoadFailed, so AdMob's
                            // load callback hears -2 with the formatted exception.
                            onLoadFailed(-2, CrashMessages.format("请求成功后处理异常: ", t));
                        }
                    });
                }

                @Override
                public void onRenderFail(int errorCode, String errorMsg) {
                    callback.onFailure(createAdError(errorCode, errorMsg));
                }
            });
        } catch (Throwable t) {
            AdLogger.logError(logTag + "请求广告异常 : " + t);
            // Any exception while building or sending the request is reported as -5 with the
            // exception text.
            callback.onFailure(createAdError(-5, "request RewardVideo Ad Exception : " + t));
        }
    }

    /**
     * Shows the ad only for an Activity context and a ready ad; otherwise AdMob hears -4.
     */
    @Override
    public void showAd(@NonNull Context context) {
        try {
            // showRewardVideoAd takes an Activity, hence the instanceof check before the cast; the
            // null check covers showAd arriving before render.
            if (context instanceof Activity && templateAd != null && templateAd.isReady()) {
                templateAd.showRewardVideoAd((Activity) context);
            } else {
                AdLogger.logError(logTag + "播放传入的Context非Activity,展示失败");
                // The field is read into a local once, so the null check and the call use the same
                // callback.
                MediationRewardedAdCallback errorCallback = callback;
                if (errorCallback != null) {
                    errorCallback.onAdFailedToShow(createAdError(-4, "context not instanceof Activity,ad show failed"));
                }
            }
        } catch (Throwable t) {
            ErrorLogger.log(logTag + "显示异常: ", t);
            MediationRewardedAdCallback errorCallback = callback;
            if (errorCallback != null) {
                // An exception while showing is reported as -5, the same code a request exception
                // gets.
                errorCallback.onAdFailedToShow(createAdError(-5, "show RewardVideo Ad Exception : " + t));
            }
        }
    }
}
