/*
 * Bridges the BlueX SDK's reward video into TopOn's client-side bidding as a custom reward-video
 * adapter. startBiddingRequest reads the slot id from serverExtra, initialises the BlueX SDK and
 * asks it for a reward video. When the ad has rendered, its bid price goes to TopOn as a USD bid;
 * any failure goes back as a failed bid. The rendered ad is kept in rewardAd, which isAdReady
 * checks and show plays, passing playback events on to TopOn's impression listener. A bid must
 * therefore succeed before show can play anything, and closing the ad or calling destory empties
 * rewardAd again.
 */
package com.alsatro.sdk.ads.adapter.topon;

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
import com.alsatro.sdk.log.CrashMessages;
import com.thinkup.core.api.TUAdConst;
import com.thinkup.core.api.TUBiddingListener;
import com.thinkup.core.api.TUBiddingResult;
import com.thinkup.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;

import java.util.Map;
import java.util.UUID;

/**
 * @Description: BlueX SDK的TopOn激励视频自定义广告适配器
 */
public class TopOnRewardVideoAd extends CustomRewardVideoAdapter {
    /**
     * Passed to each BiddingNoticeTemplate created for a bid.
     */
    public final String logPrefix = "TopOn激励视频->";
    public String slotId;
    /**
     * Set only in onRenderSuccess, not on load success, so an ad that has loaded but not rendered
     * is never offered; cleared by onAdClose and destory.
     */
    public BXTemplateAd rewardAd;

    public TopOnRewardVideoAd() {
    }

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        // Only logs; ads reach this adapter solely through startBiddingRequest.
        AdLogger.logInfo("TopOn激励视频->发起正常广告请求");
    }

    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra, TUBiddingListener tuBiddingListener) {
        // Any Throwable below, such as a bad cast of slot_id, ends in the outer catch and becomes
        // a failed bid instead of escaping to TopOn.
        try {
            AdLogger.logInfoAlways("TopOn激励视频->发起bidding竞价请求,serverExtra =" + (serverExtra == null ? "" : serverExtra.toString()) + " ,\nlocalExtra = " + (localExtra != null ? localExtra.toString() : ""));
            if (null != serverExtra && serverExtra.containsKey("slot_id")) {

                // A non-String value throws ClassCastException here, which the outer catch reports
                // as a failed bid.
                slotId = (String) serverExtra.get("slot_id");

                AdLogger.logInfoAlways("TopOn激励视频->codeId: " + slotId);

                // 初始化SDK
                DMSdkManager.getInstance().initSdk(context, localExtra);
                InternalAdConfig config = InternalAdConfig.create(slotId, "topon");

                if (SdkLogger.isEnabled()) {
                    SdkLogger.logTriggered("TOPON", "REWARD_VIDEO", slotId);
                }

                BlueXSdk.getInstance().loadRewardVideoAd(context, config, new BXRewardAdListener() {
                    // Left empty on purpose: the bid is only answered once the ad has rendered, in
                    // onRenderSuccess.
                    @Override
                    public void onLoadSuccess(BXTemplateAd ad) {

                    }

                    @Override
                    public void onRenderSuccess(BXTemplateAd ad) {
                        try {
                            if (null != ad) {
                                rewardAd = ad;

                                if (null != tuBiddingListener) {
                                    // The bid price comes straight from the BlueX ad and is
                                    // declared as USD below; each bid gets a fresh random UUID as
                                    // its token.
                                    double price = ad.getBidPrice();
                                    String token = UUID.randomUUID().toString();
                                    BiddingNoticeTemplate mBiddingNoticeTemplate = new BiddingNoticeTemplate(ad, logPrefix);
                                    TUBiddingResult result = TUBiddingResult.success(price, token, mBiddingNoticeTemplate, TUAdConst.CURRENCY.USD);
                                    // Null is passed as the second argument, so no separate cache
                                    // object goes with the bid.
                                    tuBiddingListener.onC2SBiddingResultWithCache(result, null);
                                }
                            } else {
                                // Reuses this listener's onLoadFailed so a null ad becomes a
                                // failed bid; the -1 code is dropped there, and only the message
                                // reaches TopOn.
                                onLoadFailed(-1, "广告请求对象为空");
                            }
                        } catch (Throwable e) {
                            // An exception after rendering also fails the bid, with the exception
                            // folded into the message.
                            onLoadFailed(-2, CrashMessages.format("广告请求成功后TopOn处理出现异常: ", e));
                        }
                    }

                    @Override
                    public void onLoadFailed(int errCode, String errMsg) {
                        // Both failure callbacks forward only errMsg; errCode is not passed on.
                        if (null != tuBiddingListener) {
                            TUBiddingResult result = TUBiddingResult.fail(errMsg);
                            tuBiddingListener.onC2SBiddingResultWithCache(result, null);
                        }
                    }

                    @Override
                    public void onRenderFail(int errCode, String errMsg) {
                        if (null != tuBiddingListener) {
                            TUBiddingResult result = TUBiddingResult.fail(errMsg);
                            tuBiddingListener.onC2SBiddingResultWithCache(result, null);
                        }
                    }
                });
            } else {
                if (null != tuBiddingListener) {
                    tuBiddingListener.onC2SBiddingResultWithCache(TUBiddingResult.fail("广告位Id获取失败"), null);
                }
            }

        } catch (Throwable e) {
            AdLogger.logErrorAlways("TopOn激励视频->竞价广告请求异常 : " + e);
            if (null != tuBiddingListener) {
                tuBiddingListener.onC2SBiddingResultWithCache(TUBiddingResult.fail("广告请求异常"), null);
            }
        }

        // Returns true on every path, including failures, because the outcome is delivered through
        // tuBiddingListener.
        return true;
    }

    @Override
    public boolean isAdReady() {
        // False until onRenderSuccess has stored an ad, and again after close or destory.
        return (null != rewardAd && rewardAd.isReady());
    }

    @Override
    public void show(Activity activity) {
        if (null != rewardAd && UiUtils.isActivityAlive(activity)) {

            // The listener is attached before showRewardVideoAd so that events fired during
            // showing reach TopOn.
            rewardAd.setRewardAdListener(new BXTemplateAd.RewardAdListener() {
                @Override
                public void onAdShow() {

                }

                @Override
                public void onAdClick() {
                    if (null != mImpressionListener) {
                        mImpressionListener.onRewardedVideoAdPlayClicked();
                    }
                }

                @Override
                public void onAdClose() {
                    // Cleared on close so isAdReady turns false and the same ad cannot be shown
                    // twice.
                    rewardAd = null;

                    if (null != mImpressionListener) {
                        mImpressionListener.onRewardedVideoAdClosed();
                    }
                }

                @Override
                public void onAdVideoStart() {
                    if (null != mImpressionListener) {
                        mImpressionListener.onRewardedVideoAdPlayStart();
                    }
                }

                @Override
                public void onAdVideoEnd() {
                    if (null != mImpressionListener) {
                        mImpressionListener.onRewardedVideoAdPlayEnd();
                    }
                }

                @Override
                public void onVideoError() {
                    if (null != mImpressionListener) {
                        mImpressionListener.onRewardedVideoAdPlayFailed("-1", "播放失败");
                    }
                }

                @Override
                public void onRewardArrived(boolean isRenderView, Bundle extraInfo) {
                    // The reward is forwarded only when isRenderView is true; otherwise the
                    // callback is ignored.
                    if (isRenderView) {
                        if (null != mImpressionListener) {
                            mImpressionListener.onReward();
                        }
                    }
                }
            });
            rewardAd.showRewardVideoAd(activity);
        } else {
            // The logged boolean tells whether the ad existed, separating a missing ad from a dead
            // Activity.
            AdLogger.logErrorAlways("TopOn激励视频->广告对象为空或Activity为空,展示失败 " + (null != rewardAd));
            if (null != mImpressionListener) {
                mImpressionListener.onRewardedVideoAdPlayFailed("-1", "广告对象为空或Activity为空,展示失败");
            }
        }
    }

    @Override
    public void destory() {
        if (null != rewardAd) {
            rewardAd.destroy();
            rewardAd = null;
        }
    }

    @Override
    public String getNetworkPlacementId() {
        // A null or empty slotId is reported as "".
        String codeId = TextUtils.isEmpty(slotId) ? "" : slotId;
        LogUtil.log("TopOn激励视频->getNetworkPlacementId() -> codeId = ", codeId);
        return codeId;
    }

    @Override
    public String getNetworkName() {
        return "BlueX";
    }

    @Override
    public String getNetworkSDKVersion() {
        return BlueXSdk.config().getSdkVersion();
    }

}
