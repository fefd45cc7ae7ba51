/*
 * Adapts BlueX rewarded video to TradPlus client-side bidding through three calls that must come
 * in order. getC2SBidding loads and renders the ad, sends its bid price to TradPlus as ecpm and
 * marks the adapter rendered. loadCustomAd then wires the ad's reward and playback callbacks to
 * TradPlus's show listener and reports the load. showAd reports the win and plays the video in
 * TradPlus's current Activity. Failures during bidding go to the bidding listener, failures at
 * show time go to the show listener as video errors, and clean also runs when the ad closes.
 */
package com.alsatro.sdk.ads.adapter.tradplus;

import callbacks.ErrorCallbackDispatcher;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.SdkLogger;
import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.adapter.DMSdkManager;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXRewardAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.log.ErrorLogger;
import com.alsatro.sdk.common.error.BxError;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.error.InnerError;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.adapter.reward.TPRewardAdapter;
import com.tradplus.ads.base.common.TPError;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告闭环SDK- 激励视频adapter层封装
 *
 */
public class TPRewardVideoAd extends TPRewardAdapter {

    public final String tag = "TradPlus激励视频->";
    public String placementId;
    public OnC2STokenListener c2sTokenListener;
    public BXTemplateAd templateAd;
    /**
     * Set only after a rendered ad's price has been sent to TradPlus. loadCustomAd does nothing
     * until it is true, and clean or a video error clears it.
     */
    public boolean rendered;

    @Override
    public void clean() {
        rendered = false;
        if (templateAd != null) {
            templateAd.destroy();
            templateAd = null;
        }
    }

    @Override
    public void getC2SBidding(Context context, Map<String, Object> local, Map<String, String> service, OnC2STokenListener listener) {
        // Kept in a field because the load callbacks arrive later and report through it.
        this.c2sTokenListener = listener;
        try {
            AdLogger.logInfoAlways("TradPlus激励视频->发起bidding竞价请求,serverExtra =" + (service == null ? "" : service.toString()) + " ,\nlocalExtra = " + (local == null ? "" : local.toString()));
            // Without a placementId no load starts and TradPlus hears a bidding failure. A null
            // map counts the same as a missing key.
            if (null == service || !service.containsKey("placementId")) {
                notifyBiddingFailed(InnerError.fromErrorCodeWithMessage(BxErrorCode.REQUEST_FAILED, "服务端配置为空,无法获取广告位Id"));
                return;
            }
            placementId = service.get("placementId");
            AdLogger.logInfoAlways("TradPlus激励视频->codeId: " + placementId);
            // The BlueX SDK is set up with the local extras before the load. Any throwable from
            // here on becomes a REQUEST_FAILED bidding failure that carries the cause.
            DMSdkManager.getInstance().initSdk(context,local);
            InternalAdConfig config = InternalAdConfig.create(placementId, "tradplus");
            if (SdkLogger.isEnabled()) {
                SdkLogger.logTriggered("TRADPLUS", "REWARD_VIDEO", placementId);
            }
            BlueXSdk.getInstance().loadRewardVideoAd(context, config,new BXRewardAdListener() {
                @Override
                public void onRenderSuccess(BXTemplateAd ad) {
                    // The bid is sent on render, not on load: a bid price of 1.5 reaches TradPlus
                    // as {ecpm=1.5}. The ad is stored even when there is no listener, but rendered
                    // then stays false.
                    templateAd = ad;
                    if (c2sTokenListener != null) {
                        double price = ad.getBidPrice();
                        HashMap<String, Object> bid = new HashMap<>();
                        bid.put("ecpm", price);
                        c2sTokenListener.onC2SBiddingResult(bid);
                        rendered = true;
                    }
                }

                @Override
                public void onRenderFail(int code, String msg) {
                    notifyBiddingFailed(InnerError.fromCodeWithMessage(code, msg));
                }

                @Override
                public void onLoadSuccess(BXTemplateAd ad) {

                }

                @Override
                public void onLoadFailed(int code, String msg) {
                    notifyBiddingFailed(InnerError.fromCodeWithMessage(code, msg));
                }

                // The BxError overloads pass this listener and the error to
                // ErrorCallbackDispatcher rather than reporting through notifyBiddingFailed
                // directly.
                @Override
                public void onLoadFailed(BxError error) {
                    ErrorCallbackDispatcher.notifyLoadFailed(this, error);
                }

                @Override
                public void onRenderFail(BxError error) {
                    ErrorCallbackDispatcher.notifyRenderFail(this, error);
                }
            });
        } catch (Throwable throwable) {
            notifyBiddingFailed(InnerError.fromErrorCodeWithMessage(BxErrorCode.REQUEST_FAILED, "广告请求异常 : " + throwable).withCause(throwable));
        }
    }

    @Override
    public String getNetworkName() {
        return "BlueX";
    }

    @Override
    public String getNetworkVersion() {
        return BlueXSdk.config().getSdkVersion();
    }

    @Override
    public boolean isReady() {
        // True only while an ad is held and the ad itself reports ready. clean makes it false.
        return templateAd != null && templateAd.isReady();
    }

    @Override
    public void loadCustomAd(Context context, Map<String, Object> local, Map<String, String> service) {
        // Returns with no callback at all unless bidding rendered an ad and TradPlus set a load
        // listener.
        if (!rendered || templateAd == null || mLoadAdapterListener == null) {
            return;
        }
        templateAd.setRewardAdListener(new BXTemplateAd.RewardAdListener() {

            @Override
            public void onRewardArrived(boolean isRewardValid, Bundle extraInfo) {
                if (null != mShowListener) {
                    mShowListener.onReward();
                }
            }

            @Override
            public void onVideoError() {
                // A playback error clears the rendered flag but keeps the ad. TradPlus receives it
                // as a video error with NETWORK_ERROR's code.
                rendered = false;
                if (mShowListener != null) {
                    TPError tpError = new TPError("Third-party network failed to provide an ad.");
                    tpError.setErrorCode(String.valueOf(BxErrorCode.NETWORK_ERROR.getCode()));
                    tpError.setErrorMessage("播放失败");
                    mShowListener.onAdVideoError(tpError);
                }
            }

            @Override
            public void onAdClick() {
                if (mShowListener != null) {
                    mShowListener.onAdClicked();
                }
            }

            @Override
            public void onAdClose() {
                // The ad is destroyed before TradPlus hears the close, so isReady is already false
                // inside onAdClosed, and a later showAd reports a show failure.
                clean();
                if (mShowListener != null) {
                    mShowListener.onAdClosed();
                }
            }

            @Override
            public void onAdShow() {
                if (mShowListener != null) {
                    mShowListener.onAdShown();
                }
            }

            @Override
            public void onAdVideoEnd() {
                if (mShowListener != null) {
                    mShowListener.onAdVideoEnd();
                }
            }

            @Override
            public void onAdVideoStart() {
                if (mShowListener != null) {
                    mShowListener.onAdVideoStart();
                }
            }
        });
        // The load is reported, with no extra data, only after the listeners are set, so every
        // playback event from the show is routed to TradPlus.
        mLoadAdapterListener.loadAdapterLoaded(null);
    }

    @Override
    public void setLossNotifications(String s, String s1, String s2) {
        // The first argument is parsed as a price and passed to biddingFailed. An empty value
        // skips the report, and a value that is not a number is caught and only logged.
        super.setLossNotifications(s, s1, s2);
        try {
            if (templateAd == null) {
                return;
            }

            if (!TextUtils.isEmpty(s)) {
                double price = Double.valueOf(s);
                templateAd.biddingFailed(price,0);
            }
        } catch (Throwable e) {
            ErrorLogger.log("TradPlus激励视频->竞价失败回调处理异常: ", e);
        }
    }

    @Override
    public void showAd() {
        // Showing with no ad, for example after a close, is reported as an AD_SHOW_FAILED video
        // error and nothing plays.
        if (templateAd == null) {
            if (mShowListener != null) {
                TPError tpError = new TPError("Third-party network failed to show an ad.");
                tpError.setErrorCode(String.valueOf(BxErrorCode.AD_SHOW_FAILED.getCode()));
                tpError.setErrorMessage("广告对象为空,展示失败");
                mShowListener.onAdVideoError(tpError);
            }
            return;
        }
        // The win is reported at the price from getC2sprice just before the show, so an ad that
        // loads but is never shown is never reported as won.
        double price = getC2sprice();
        AdLogger.logInfo("TradPlus激励视频->竞价成功的报价: " + price + " 美元");
        //竞价广告

        templateAd.biddingSuccess(price);



        // Plays in whatever Activity TradPlus holds at this moment.
        Activity activity = GlobalTradPlus.getInstance().getActivity();
        templateAd.showRewardVideoAd(activity);
    }

    /**
     * Logs every failure even when there is no listener, then sends the error code as a string
     * together with the message.
     */
    public final void notifyBiddingFailed(InnerError error) {
        AdLogger.logErrorAlways(tag + error.getMessage());
        if (c2sTokenListener != null) {
            c2sTokenListener.onC2SBiddingFailed(error.getErrorCode() + "", error.getMessage());
        }
    }
}
