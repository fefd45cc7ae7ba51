/*
 * Bridges a BlueX app-open ad into TopOn's custom splash adapter. startBiddingRequest reads the
 * slot id and an optional template size, initialises the SDK, loads the ad and reports its price
 * or a failure through the bidding listener. The loaded ad is stored in templateAd, and show,
 * isAdReady and destory all act on it. The same BlueX listener later forwards show, click and
 * close events to TopOn's impression listener. loadCustomNetworkAd only logs.
 */
package com.alsatro.sdk.ads.adapter.anythink;

import callbacks.ErrorCallbackBridge;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.adapter.DMSdkManager;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXAppOpenAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.logging.LogUtil;
import com.alsatro.sdk.common.error.BxError;
import com.secmtp.sdk.core.api.ATAdConst;
import com.secmtp.sdk.core.api.ATBiddingListener;
import com.secmtp.sdk.core.api.ATBiddingResult;
import com.secmtp.sdk.splashad.unitgroup.api.CustomSplashAdapter;

import java.util.Map;
import java.util.UUID;

/**
 * AnyThink Adapter：BlueX 开屏广告
 */
public class TopOnATSplashAd extends CustomSplashAdapter {

    public final String logTag = "TopOn-AnyThink-开屏->";

    /**
     * Set in onLoadSuccess; it is null until a bid succeeds and again after destory.
     */
    public BXTemplateAd templateAd;
    public String placementId;
    /**
     * Template view size read from local extras. Each dimension stays 0 when its key is absent,
     * and it keeps a value from an earlier request on this adapter if a later request lacks that
     * key.
     */
    public int splashWidth = 0, splashHeight = 0;

    @Override
    public void loadCustomNetworkAd(final Context context, final Map<String, Object> serviceExtras, final Map<String, Object> localExtras) {
        AdLogger.logInfo(logTag + "发起正常广告请求");
    }

    @Override
    public void show(final Activity activity, final ViewGroup container) {
        // With no ad or no container nothing is shown; only an error is logged, ending with
        // whether the ad was present.
        if (templateAd != null && container != null) {
            templateAd.show(activity, container);
        } else {
            AdLogger.logError(logTag + "广告渲染成功,但是未准备好,展示失败 " + (templateAd != null));
        }
    }

    @Override
    public void destory() {
        if (templateAd != null) {
            templateAd.destroy();
            templateAd = null;
        }
    }

    @Override
    public String getNetworkPlacementId() {
        // Null and empty ids both come back as "", never null.
        String codeId = TextUtils.isEmpty(placementId) ? "" : placementId;
        LogUtil.log(logTag + "getNetworkPlacementId() -> codeId = ", codeId);
        return codeId;
    }

    @Override
    public boolean isAdReady() {
        // Both checks are needed, because an ad that is held may still report that it is not
        // ready.
        return templateAd != null && templateAd.isReady();
    }

    @Override
    public String getNetworkSDKVersion() {
        return BlueXSdk.config().getSdkVersion();
    }

    @Override
    public String getNetworkName() {
        return "BlueX";
    }

    @Override
    public boolean startBiddingRequest(final Context context, final Map<String, Object> map, final Map<String, Object> localExtras, final ATBiddingListener biddingListener) {
        try {
            AdLogger.logInfoAlways(logTag + "发起bidding竞价请求,"
                    + "serverExtra =" + (map == null ? "" : map.toString())
                    + " ,\nlocalExtra = " + (localExtras == null ? "" : localExtras.toString()));

            //根据第三方api接口，对map中传过来的参数进行解析
            if (map != null && map.containsKey("slot_id")) {
                placementId = (String) map.get("slot_id");
                // 获取模板广告的宽高
                if (localExtras != null && localExtras.size() > 0) {
                    if (localExtras.containsKey("bx_splash_width")) {
                        splashWidth = (int) localExtras.get("bx_splash_width");
                    }
                    if (localExtras.containsKey("bx_splash_height")) {
                        splashHeight = (int) localExtras.get("bx_splash_height");
                    }
                }

            } else {
                // Without a slot id nothing is loaded; TopOn hears a failed bid and the method
                // still returns true.
                if (biddingListener != null) {
                    biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("广告位Id获取失败"), null);
                }
                return true;
            }
            AdLogger.logInfoAlways(logTag + "codeId = " + placementId);

            DMSdkManager.getInstance().initSdk(context, localExtras);

            BXAdConfig config = InternalAdConfig.create(placementId, "anythink");
            // 设置开屏模板广告view的尺寸
            config.setTemplateViewSize(splashWidth, splashHeight);
            //调用bx sdk的load api
            BlueXSdk.getInstance().loadAppOpenAd(context, config, new BXAppOpenAdListener() {

                @Override
                public void onLoadSuccess(BXTemplateAd templateAd) {
                    // Here the bid is reported as soon as the ad loads, since this listener has no
                    // separate render step.
                    try {
                        if (templateAd != null) {
                            // The outer-class qualifier is needed because the parameter shadows
                            // the field.
                            TopOnATSplashAd.this.templateAd = templateAd;
                            if (biddingListener != null) {
                                double price = templateAd.getBidPrice();
                                String requestId = UUID.randomUUID().toString();
                                ATBiddingNoticeTemplate templateListener = new ATBiddingNoticeTemplate(templateAd, logTag);
                                biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(price, requestId, templateListener, ATAdConst.CURRENCY.USD), null);
                            }
                        } else {
                            // A null ad is routed through onError, so TopOn still receives a
                            // failed bid.
                            onError(-1, "广告请求对象为空");
                        }
                    } catch (Throwable e) {
                        onError(-2, com.alsatro.sdk.log.CrashMessages.format("广告请求成功后TopOn处理出现异常: ", e));
                    }
                }

                @Override
                public void onAdShow() {
                    // Display events arrive on this same load listener, so they reach whichever
                    // impression listener TopOn has set when they fire.
                    if (mImpressionListener != null) {
                        mImpressionListener.onSplashAdShow();
                    }
                }

                @Override
                public void onAdClick() {
                    if (mImpressionListener != null) {
                        mImpressionListener.onSplashAdClicked();
                    }
                }

                @Override
                public void onAdClose(int duration) {
                    // The close duration is ignored; TopOn only hears a dismiss.
                    if (mImpressionListener != null) {
                        mImpressionListener.onSplashAdDismiss();
                    }
                }

                @Override
                public void onError(final int errorCode, final String errorMessage) {
                    // The error code is dropped; TopOn receives only the message.
                    if (biddingListener != null) {
                        biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(errorMessage), null);
                    }
                }

                @Override
                public void onError(BxError error) {
                    // The BxError form is handed to ErrorCallbackBridge together with this
                    // listener.
                    ErrorCallbackBridge.notifyError(this, error);
                }

            });
        } catch (Throwable e) {
            // Catches anything thrown while reading extras, initialising or starting the load, and
            // reports it as a failed bid.
            AdLogger.logErrorAlways(logTag + "竞价广告请求异常 : " + e);
            if (biddingListener != null) {
                biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("广告请求异常"), null);
            }
        }
        return true;
    }
}
