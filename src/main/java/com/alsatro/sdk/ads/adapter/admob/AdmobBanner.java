/*
 * Answers a Google Mobile Ads mediation banner request by loading a banner from the BlueX SDK.
 * load takes the ad unit id from the "parameter" server parameter and asks BlueXSdk for a banner.
 * On success it moves to the main thread, keeps the returned template ad, reports its bid price
 * back to it, and hands this object to the mediation load callback, keeping the banner callback
 * that this returns. getView then exposes the template ad's view. Failure paths report an AdError
 * built by createAdError: the SDK's own code on load failure, -2 for a missing parameter and -3
 * for a thrown exception.
 */
package com.alsatro.sdk.ads.adapter.admob;

import android.content.Context;
import android.os.BaseBundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXBannerAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.SdkLogger;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;

public class AdmobBanner extends AdmobBase implements MediationBannerAd {

    public final String logTag = "Admob-Banner->";
    public MediationBannerAdCallback callback;
    public BXTemplateAd templateAd;

    @Override
    public @NonNull View getView() {
        // Returns null until the posted success runnable has stored templateAd.
        return templateAd != null ? templateAd.getTemplateView() : null;
    }

    public void load(@NonNull MediationBannerAdConfiguration mediationBannerAdConfiguration, @NonNull MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback) {

        try {
            Context context = mediationBannerAdConfiguration.getContext();
            BaseBundle serverParams = mediationBannerAdConfiguration.getServerParameters();
            AdLogger.logDebug(logTag + "发起请求,serverParams= " + serverParams);

            // 广告位ID通过自定义参数parameter传入,仅在参数存在时发起请求
            if(serverParams.containsKey("parameter")) {
                // The parameter value is cast to String, so a non-String value throws and is
                // reported with code -3.
                String codeId = (String) serverParams.get("parameter");
                AdLogger.logDebug(logTag + "codeId= " + codeId);

                BXAdConfig adConfig = InternalAdConfig.create(codeId, "admob");
                // 记录广告触发
                if (SdkLogger.isEnabled()) {
                    SdkLogger.logTriggered("ADMOB", "BANNER", 
                        adConfig != null ? adConfig.getCodeId() : null);
                }
                BlueXSdk.getInstance().loadBannerAd(context, adConfig, new BXBannerAdListener() {

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        // 广告加载失败回调，提供精简的错误代码
                        callback.onFailure(createAdError(errorCode, errorMsg));
                    }

                    @Override
                    public void onSuccess(BXTemplateAd ad) {
                        // A null ad produces neither a success nor a failure report to the
                        // mediation callback.
                        if (ad != null) {
                            // Posting to the main handler means templateAd and the callback field
                            // are set after this listener method returns, not inside it.
                            PlatformSdk.MainHandlerHolder.getHandler().post(new Runnable() {
                                @Override
                                public void run() {

                                    if (ad != null) {
                                        templateAd = ad;
                                        ad.biddingSuccess(ad.getBidPrice());
                                        // onSuccess is called only after templateAd is set, so
                                        // getView already has a view when mediation asks for it.
                                        AdmobBanner.this.callback = callback.onSuccess(AdmobBanner.this);
                                    }
                                }
                            });
                        }
                    }

                });
            }else { // Params is null
                // Reached when the server parameters have no "parameter" key at all.
                String mes = logTag + "banner->广告位为空,不发起广告请求";
                AdLogger.logError(mes);
                callback.onFailure(createAdError(-2, "Params is null"));
            }
        } catch (Throwable t) {
            AdLogger.logError(logTag + "requestBannerAd异常 : " + t);
            callback.onFailure(createAdError(-3, "requestBannerAd Exception : " + t));
        }
    }

}
