/*
 * Bridges a BlueX reward-video ad into TopOn's custom reward-video adapter. TopOn starts each
 * round with startBiddingRequest, which reads the slot id, initialises the SDK, asks BlueX for an
 * ad and reports its bid price, or a failure, through the bidding listener. The rendered ad is
 * kept in rewardAd, which show, isAdReady and destory all read. show then wires BlueX playback
 * events onto TopOn's impression listener. loadCustomNetworkAd only logs, so an ad exists only
 * after a successful bid.
 */
package com.alsatro.sdk.ads.adapter.anythink;

import callbacks.ErrorCallbackDispatcher;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.SdkLogger;
import com.alsatro.sdk.device.UiUtils;
import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.adapter.DMSdkManager;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXRewardAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.logging.LogUtil;
import com.alsatro.sdk.common.error.BxError;
import com.secmtp.sdk.core.api.ATAdConst;
import com.secmtp.sdk.core.api.ATBiddingListener;
import com.secmtp.sdk.core.api.ATBiddingResult;
import com.secmtp.sdk.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;

import java.util.Map;
import java.util.UUID;

/**
 * AnyThink Adapter：BlueX 激励视频
 */
public class TopOnATRewardVideoAd extends CustomRewardVideoAdapter {

    /**
     * Prefix on every log line from this adapter; it is also handed to ATBiddingNoticeTemplate
     * with each successful bid.
     */
    public final String logTag = "TopOn-AnyThink-激励视频->";

    /**
     * Set only when BlueX reports a rendered ad and cleared on close or destory, so null means
     * nothing can be shown.
     */
    public BXTemplateAd rewardAd;
    /**
     * BlueX slot id taken from the server extras key "slot_id"; it stays null until a bid request
     * carries it.
     */
    public String placementId;

    @Override
    public void loadCustomNetworkAd(final Context context, final Map<String, Object> serviceExtras, final Map<String, Object> localExtras) {
        // Only logs; this adapter gets its ad through startBiddingRequest instead.
        AdLogger.logInfo(logTag + "发起正常广告请求");
    }

    @Override
    public void show(final Activity activity) {
        // If no ad is held or the activity is gone, nothing is shown and TopOn hears a play
        // failure.
        if (rewardAd != null && UiUtils.isActivityAlive(activity)) {
            // The listener is attached at show time, not at load time, so playback events reach
            // whichever impression listener TopOn holds at that point.
            rewardAd.setRewardAdListener(new BXTemplateAd.RewardAdListener() {

                @Override
                public void onAdShow() {
                    // 展示事件不向 TopOn 转发
                }

                @Override
                public void onAdClick() {
                    if (mImpressionListener != null) {
                        mImpressionListener.onRewardedVideoAdPlayClicked();
                    }
                }

                @Override
                public void onRewardArrived(boolean isRewardValid, Bundle rewardInfo) {
                    if (isRewardValid && mImpressionListener != null) {
                        // The reward is forwarded only when BlueX marks it valid; an invalid
                        // reward is dropped without telling TopOn.
                        mImpressionListener.onReward();
                    }
                }

                @Override
                public void onAdClose() {
                    // Clearing the ad makes isAdReady return false after close, so a played ad is
                    // not offered again.
                    rewardAd = null;
                    if (mImpressionListener != null) {
                        mImpressionListener.onRewardedVideoAdClosed();
                    }
                }

                @Override
                public void onAdVideoStart() {
                    if (mImpressionListener != null) {
                        mImpressionListener.onRewardedVideoAdPlayStart();
                    }
                }

                @Override
                public void onAdVideoEnd() {
                    if (mImpressionListener != null) {
                        mImpressionListener.onRewardedVideoAdPlayEnd();
                    }
                }

                @Override
                public void onVideoError() {
                    if (mImpressionListener != null) {
                        // BlueX passes no error detail here, so TopOn gets the fixed code "-1".
                        mImpressionListener.onRewardedVideoAdPlayFailed("-1", "播放失败");
                    }
                }
            });
            rewardAd.showRewardVideoAd(activity);
        } else if (mImpressionListener != null) {
            mImpressionListener.onRewardedVideoAdPlayFailed("-1", "广告对象为空或Activity为空,展示失败");
        }
    }

    @Override
    public void destory() {
        // The null check makes repeated calls harmless; afterwards isAdReady returns false.
        if (rewardAd != null) {
            rewardAd.destroy();
            rewardAd = null;
        }
    }

    @Override
    public String getNetworkPlacementId() {
        // Null and empty ids both come back as "", so TopOn never receives null.
        String codeId = TextUtils.isEmpty(placementId) ? "" : placementId;
        LogUtil.log(logTag + "getNetworkPlacementId() -> codeId = ", codeId);
        return codeId;
    }

    @Override
    public boolean isAdReady() {
        // Both checks are needed, because an ad that is held may still report that it is not
        // ready.
        return rewardAd != null && rewardAd.isReady();
    }

    @Override
    public String getNetworkSDKVersion() {
        // The BlueX SDK version is reported as the network version.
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
                    + "serverExtra ="
                    + (map == null ? "" : map.toString())
                    + " ,\nlocalExtra = "
                    + (localExtras == null ? "" : localExtras.toString()));

            //根据第三方api接口，对map中传过来的参数进行解析
            if (map != null && map.containsKey("slot_id")) {
                placementId = (String) map.get("slot_id");
            } else {
                // Without a slot id nothing is requested; TopOn hears a failed bid, and the method
                // still returns true, as it does on every path.
                if (biddingListener != null) {
                    biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("广告位Id获取失败"), null);
                }
                return true;
            }
            AdLogger.logInfoAlways(logTag + "codeId: " + placementId);

            // The SDK is initialised with the local extras before each load, ahead of the
            // loadRewardVideoAd call.
            DMSdkManager.getInstance().initSdk(context, localExtras);

            // Tags the request with "anythink" as its source.
            InternalAdConfig config = InternalAdConfig.create(placementId, "anythink");
            if (SdkLogger.isEnabled()) SdkLogger.logTriggered("ANYTHINK", "REWARD_VIDEO", placementId);
            //调用bx sdk的load api
            BlueXSdk.getInstance().loadRewardVideoAd(context, config, new BXRewardAdListener() {

                // Loading alone reports nothing; the bid result waits for onRenderSuccess, so only
                // a rendered ad is bid.
                @Override
                public void onLoadSuccess(BXTemplateAd templateAd) {
                }

                @Override
                public void onRenderSuccess(BXTemplateAd templateAd) {
                    try {
                        if (templateAd != null) {
                            rewardAd = templateAd;
                            if (biddingListener != null) {
                                double price = templateAd.getBidPrice();
                                // Each successful bid gets a fresh random UUID string as its
                                // request id.
                                String requestId = UUID.randomUUID().toString();
                                ATBiddingNoticeTemplate templateListener = new ATBiddingNoticeTemplate(templateAd, logTag);
                                // The price is the ad's own bid price, declared in US dollars; for
                                // example, 1.25 from getBidPrice is bid as 1.25 USD.
                                biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(price, requestId, templateListener, ATAdConst.CURRENCY.USD), null);

                            }
                        } else {
                            // A null ad is turned into a load failure, so TopOn still gets a fail
                            // result through onLoadFailed below.
                            onLoadFailed(-1, "广告请求对象为空");
                        }
                    } catch (Throwable e) {
                        // Anything thrown while storing or reporting the ad is also reported as a
                        // failed bid, with code -2.
                        onLoadFailed(-2, com.alsatro.sdk.log.CrashMessages.format("广告请求成功后TopOn处理出现异常: ", e));
                    }
                }

                @Override
                public void onLoadFailed(final int errorCode, final String errorMsg) {
                    if (biddingListener != null) {
                        // The error code is dropped; TopOn receives only the message.
                        biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(errorMsg), null);
                    }
                }

                @Override
                public void onRenderFail(final int errorCode, final String errorMsg) {
                    if (biddingListener != null) {
                        biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(errorMsg), null);
                    }
                }

                @Override
                public void onLoadFailed(BxError error) {
                    // The BxError forms are handed to ErrorCallbackDispatcher together with this
                    // listener.
                    ErrorCallbackDispatcher.notifyLoadFailed(this, error);
                }

                @Override
                public void onRenderFail(BxError error) {
                    ErrorCallbackDispatcher.notifyRenderFail(this, error);
                }
            });
        } catch (Throwable e) {
            // Catches anything thrown while logging, initialising or starting the load, and turns
            // it into a failed bid so TopOn still gets a result.
            AdLogger.logErrorAlways(logTag + "竞价广告请求异常 : " + e);
            if (biddingListener != null) {
                biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("广告请求异常"), null);
            }
        }
        return true;
    }
}
