/*
 * Wraps the BlueX interstitial template ad as a custom interstitial adapter for AnyThink's
 * client-side bidding. startBiddingRequest checks the slot id, initializes the SDK through
 * DMSdkManager and starts loadInteractionAd. The bid result is reported from the render callbacks,
 * not from load success. A rendered ad is stored in templateAd, and isAdReady, show and destory
 * all read that field. show attaches a listener that forwards the ad's show, click, close and
 * video events to mImpressListener, then displays the ad.
 */
package com.alsatro.sdk.ads.adapter.anythink;

import callbacks.InteractionAdErrorHandler;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.SdkLogger;
import com.alsatro.sdk.device.UiUtils;
import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.adapter.DMSdkManager;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXInteractionAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.logging.LogUtil;
import com.alsatro.sdk.log.CrashMessages;
import com.alsatro.sdk.common.error.BxError;
import com.secmtp.sdk.core.api.ATAdConst;
import com.secmtp.sdk.core.api.ATBiddingListener;
import com.secmtp.sdk.core.api.ATBiddingResult;
import com.secmtp.sdk.interstitial.unitgroup.api.CustomInterstitialAdapter;

import java.util.Map;
import java.util.UUID;

public class TopOnATInteractionAd extends CustomInterstitialAdapter {

    /**
     * Used as a prefix for AdLogger messages and also passed to ATBiddingNoticeTemplate.
     */
    public final String logTag = "TopOn-AnyThink-插屏->";

    public String placementId;
    /**
     * Set only in onRenderSuccess; null until a render succeeds and again after destory.
     */
    public BXTemplateAd templateAd;
    
    @Override
    public String getNetworkSDKVersion() {
        return BlueXSdk.config().getSdkVersion();
    }

    @Override
    public boolean isAdReady() {
        // The ad counts as ready only when it has rendered and reports isReady itself.
        return templateAd != null && templateAd.isReady();
    }

    @Override
    public void destory() {
        if (templateAd != null) {
            templateAd.destroy();
            // The field is cleared after destroy, so isAdReady returns false and show takes its
            // failure branch afterwards.
            templateAd = null;
        }
    }

    @Override
    public String getNetworkName() {
        return "BlueX";
    }

    @Override
    public String getNetworkPlacementId() {

        String codeId = TextUtils.isEmpty(placementId) ? "" : placementId;
        LogUtil.log("TopOn-AnyThink-插屏->getNetworkPlacementId() -> codeId = ", codeId);
        return codeId;
    }

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {

        AdLogger.logInfo(logTag + "发起正常广告请求");
    }

    /*
     * 竞价逻辑
     * */
    @Override
    public boolean startBiddingRequest(final Context context, Map<String, Object> serverExtra,
        final Map<String, Object> localExtra, final ATBiddingListener biddingListener) {
        try {
            AdLogger.logInfoAlways(logTag + "发起bidding竞价请求,serverExtra =" +
                    (serverExtra == null ? "" : serverExtra.toString()) + " ,\nlocalExtra = " +
                    (localExtra == null ? "" : localExtra.toString()));

            // Without a slot id the failure is reported and true is returned before SDK init or
            // any load.
            if (serverExtra == null || !serverExtra.containsKey("slot_id")) {
                if (biddingListener != null) {
                    biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("广告位Id获取失败"), null);
                }
                return true;
            }
            placementId = (String) serverExtra.get("slot_id");

            AdLogger.logInfoAlways("TopOn-AnyThink-插屏->codeId = " + placementId);
            DMSdkManager dmSdkManager = DMSdkManager.getInstance();
            // The SDK is initialized with localExtra before the config is created and
            // loadInteractionAd is called.
            dmSdkManager.initSdk(context, localExtra);
            InternalAdConfig internalAdConfig = InternalAdConfig.create(placementId, "anythink");

            if (SdkLogger.isEnabled()) {
                SdkLogger.logTriggered("ANYTHINK", "INTERACTION", placementId);
            }

            BlueXSdk.getInstance().loadInteractionAd(context, internalAdConfig, new BXInteractionAdListener() {

                // Nothing is reported at load time; the bid waits for onRenderSuccess, so an ad
                // that loads but never renders produces no bid success.
                @Override
                public void onLoadSuccess(BXTemplateAd ad) {

                }

                @Override
                public void onLoadFailed(BxError error) {
                    // The BxError and this listener are passed to InteractionAdErrorHandler.
                    InteractionAdErrorHandler.notifyLoadFailed(this, error);
                }

                @Override
                public void onLoadFailed(int code, String message) {
                    // Load failures by code and message end the bid with that message.
                    if (biddingListener != null) {
                        biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(message), null);
                    }
                }

                @Override
                public void onRenderSuccess(BXTemplateAd ad) {

                    try {

                        if (ad != null) {
                            // Stored before the bid is reported, so isAdReady and show can use it
                            // once AnyThink picks this bid.
                            templateAd = ad;

                            if (biddingListener != null) {

                                double bidPrice = templateAd.getBidPrice();
                                String token = UUID.randomUUID().toString();
                                // The notice receives the rendered ad and the log prefix.
                                ATBiddingNoticeTemplate taBiddingNoticeTemplate = new ATBiddingNoticeTemplate(templateAd, logTag);
                                // Price comes from the rendered ad in USD, with a new random
                                // token. The cached ad object is null; show later uses the
                                // templateAd field instead.
                                biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(bidPrice, token, taBiddingNoticeTemplate, ATAdConst.CURRENCY.USD), null);

                            }

                        } else {
                            // The codes -1 and -2 go through onLoadFailed so that the bidding
                            // listener hears the failure.
                            onLoadFailed(-1, "广告请求对象为空");
                        }
                    } catch (Throwable e) {
                        onLoadFailed(-2, CrashMessages.format("广告请求成功后TopOn处理出现异常: ", e));
                    }
                }

                @Override
                public void onRenderFailed(BxError error) {
                    InteractionAdErrorHandler.notifyRenderFailed(this, error);
                }

                @Override
                public void onRenderFailed(int code, String message) {
                    // A render failure ends the bid the same way as a load failure.
                    if (biddingListener != null) {
                        biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(message), null);
                    }
                }

            });
        } catch (Throwable e) {
            // Any Throwable from setup or from starting the load becomes a failed bid here.
            AdLogger.logErrorAlways(logTag + "竞价广告请求异常 : " + e);
            if (biddingListener != null) {
                biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("广告请求异常"), null);
            }
        }
        // True is returned on every path; the outcome reaches AnyThink only through
        // biddingListener.
        return true;
    }

    @Override
    public void show(final Activity activity) {

        // Shows only on a live activity with a ready ad. Otherwise it logs, and mImpressListener
        // hears a video error.
        if (UiUtils.isActivityAlive(activity) && templateAd != null && templateAd.isReady()) {
            //渲染完成
            templateAd.setInteractionAdListener(new BXTemplateAd.InteractionAdListener() {

                @Override
                public void onAdShow() {
                    // Each callback checks mImpressListener for null and drops the event when none
                    // is set.
                    if (mImpressListener != null) {
                        mImpressListener.onInterstitialAdShow();
                    }
                }

                @Override
                public void onAdClick() {
                    if (mImpressListener != null) {
                        mImpressListener.onInterstitialAdClicked();
                    }
                }

                @Override
                public void onAdClose() {
                    if (mImpressListener != null) {
                        mImpressListener.onInterstitialAdClose();
                    }
                }

                @Override
                public void onAdVideoStart() {
                    if (mImpressListener != null) {
                        mImpressListener.onInterstitialAdVideoStart();
                    }
                }

                @Override
                public void onAdVideoEnd() {
                    if (mImpressListener != null) {
                        mImpressListener.onInterstitialAdVideoEnd();
                    }
                }

                @Override
                public void onVideoError() {
                    if (mImpressListener != null) {
                        // A playback error is reported with the code "-1" and a fixed message.
                        mImpressListener.onInterstitialAdVideoError("-1", "视频广告播放失败");
                    }
                }
            });

            // Reached only when the activity is alive and the ad is ready.
            templateAd.showInteractionAd(activity);

        } else {
            // The logged boolean tells a missing ad (false) apart from one that exists but is not
            // ready or has a dead activity (true).
            AdLogger.logError("TopOn-AnyThink-插屏->广告渲染成功,但是未准备好,展示失败 " + (templateAd != null));
            if (mImpressListener != null) {
                mImpressListener.onInterstitialAdVideoError("-1", "广告渲染成功,但是未准备好,展示失败");
            }
        }
    }

}
