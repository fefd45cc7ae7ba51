/*
 * Answers a Google Mobile Ads mediation interstitial request by loading an interstitial from the
 * BlueX SDK and later showing it. load reads the ad unit id from the "parameter" server parameter
 * and requests an interstitial. It reports success only after the ad has rendered, not when it has
 * loaded. On the main thread it attaches a listener that turns BlueX show, click, close and
 * video-error events into calls on the stored MediationInterstitialAdCallback, keeps the ad,
 * reports its bid price, and stores the callback returned by onSuccess. showAd plays the kept ad
 * and needs an Activity context and a ready ad. Errors use distinct codes: -1 video error, -2
 * post-render handling, -3 missing parameter, -4 show precondition, -5 thrown exception in load or
 * show.
 */
package com.alsatro.sdk.ads.adapter.admob;

import android.app.Activity;
import android.content.Context;
import android.os.BaseBundle;

import androidx.annotation.NonNull;

import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXInteractionAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.SdkLogger;
import com.alsatro.sdk.log.CrashMessages;
import com.alsatro.sdk.log.ErrorLogger;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

public class AdmobInteraction extends AdmobBase implements MediationInterstitialAd {

    public final String logTag = "Admob插屏->";
    public BXTemplateAd templateAd;
    public MediationInterstitialAdCallback callback;

    public AdmobInteraction() {

    }


    public void load(@NonNull MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration, @NonNull MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback) {

        try {
            Context context = mediationInterstitialAdConfiguration.getContext();
            BaseBundle serverParams = mediationInterstitialAdConfiguration.getServerParameters();

            AdLogger.logDebug(logTag + "发起请求,serverParams= " + serverParams);

            if(serverParams.containsKey("parameter")) {
                // A non-String parameter value throws here and is reported with code -5 by the
                // outer catch.
                String codeId = (String) serverParams.get("parameter");
                BXAdConfig adConfig = InternalAdConfig.create(codeId, "admob");

                // 记录广告触发
                if (SdkLogger.isEnabled()) {
                    SdkLogger.logTriggered("ADMOB", "INTERACTION", 
                        adConfig != null ? adConfig.getCodeId() : null);
                }
                BlueXSdk.getInstance().loadInteractionAd(context, adConfig, new BXInteractionAdListener() {

                    @Override
                    public void onLoadSuccess(BXTemplateAd ad) {
                        // 加载成功时不回调,在onRenderSuccess中回调Admob
                    }

                    @Override
                    public void onLoadFailed(int errorCode, String errorMsg) {
                        callback.onFailure(createAdError(errorCode, errorMsg));

                    }

                    @Override
                    public void onRenderSuccess(BXTemplateAd ad) {

                        // A null rendered ad produces no report to the mediation callback.
                        if (ad != null) {
                            PlatformSdk.MainHandlerHolder.getHandler().post(new Runnable() {
                                @Override
                                public void run() {

                                    try{
                                        // The event listener is attached before onSuccess is
                                        // called, so events raised once the ad is shown already
                                        // have a target.
                                        ad.setInteractionAdListener(new BXTemplateAd.InteractionAdListener() {

                                            @Override
                                            public void onAdShow() {
                                                // 广告展示回调
                                                MediationInterstitialAdCallback showCallback = AdmobInteraction.this.callback;
                                                // The callback field is set only when onSuccess
                                                // returns, so any event arriving earlier is dropped
                                                // by this null check.
                                                if (showCallback != null) {
                                                    showCallback.onAdOpened();
                                                    showCallback.reportAdImpression();
                                                }
                                            }

                                            @Override
                                            public void onAdClick() {
                                                MediationInterstitialAdCallback clickCallback = AdmobInteraction.this.callback;
                                                if(clickCallback != null){
                                                    clickCallback.reportAdClicked();
                                                }
                                            }

                                            @Override
                                            public void onAdClose() {
                                                MediationInterstitialAdCallback closeCallback = AdmobInteraction.this.callback;
                                                if(closeCallback != null){
                                                    closeCallback.onAdClosed();
                                                }
                                                // Destroying the ad on close makes each loaded
                                                // interstitial single-use. templateAd still
                                                // references the destroyed ad afterwards.
                                                if (ad != null){
                                                    ad.destroy();
                                                }
                                            }

                                            @Override
                                            public void onVideoError() {
                                                MediationInterstitialAdCallback videoAdError = AdmobInteraction.this.callback;
                                                if(videoAdError != null){
                                                    String videoAdErrorMsg = "video play error";
                                                    // A video playback error is reported as a show
                                                    // failure with code -1, not as a load failure.
                                                    videoAdError.onAdFailedToShow(createAdError(-1,videoAdErrorMsg));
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
                                        templateAd = ad;
                                        ad.biddingSuccess(ad.getBidPrice());
                                        // The mediation SDK's returned callback becomes the target
                                        // for all later show, click, close and error events.
                                        AdmobInteraction.this.callback = callback.onSuccess(AdmobInteraction.this);
                                    } catch (Throwable t) {
                                        String mes = logTag + "渲染完成后处理异常: ";
                                        ErrorLogger.log(mes, t);
                                        // This calls the anonymous listener's own onLoadFailed,
                                        // which reports code -2 through the mediation load
                                        // callback.
                                        onLoadFailed(-2, CrashMessages.format(
                                            "请求成功后处理异常: ", t));
                                    }

                                }
                            });
                        }
                    }

                    @Override
                    public void onRenderFailed(int errorCode, String errorMsg) {
                        // A render failure is reported to mediation as a load failure, with the
                        // BlueX code passed through.
                        callback.onFailure(createAdError(errorCode, errorMsg));

                    }
                });

            } else { // Params is null
                String mes = logTag + "广告位为空,不发起广告请求";
                AdLogger.logError(mes);
                callback.onFailure(createAdError(-3, "Params is null"));
            }
        } catch (Throwable t) {

            AdLogger.logError(logTag + "请求广告异常 : " + t);
            callback.onFailure(createAdError(-5, "request Interaction Ad Exception : " + t));
        }
    }

    @Override
    public void showAd(@NonNull Context context) {
        try {
            // The else branch runs when any check fails: a non-Activity context, no stored ad yet,
            // or an ad that is not ready.
            if((context instanceof Activity) && templateAd != null && templateAd.isReady() ){
                templateAd.showInteractionAd((Activity) context);
            }else {
                String mes = logTag + "播放传入的Context非Activity,展示失败";
                AdLogger.logError(mes);
                // Copying the field into a local keeps the null check and the call on the same
                // reference.
                MediationInterstitialAdCallback errorCallback = callback;
                if(errorCallback != null){
                    errorCallback.onAdFailedToShow(createAdError(-4, "context not instanceof Activity,ad show failed"));
                }

            }
        }catch (Throwable t){
            String mes = logTag + "显示异常: ";
            ErrorLogger.log(mes, t);
            MediationInterstitialAdCallback errorCallback = callback;
            if(errorCallback != null){
                errorCallback.onAdFailedToShow(createAdError(-5, "show Interaction Ad Exception : " + t));
            }
        }

    }

}
