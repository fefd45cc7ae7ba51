/*
 * Loads a rewarded video ad and reports each result to the app. loadRewardVideo stores the reward
 * listener and the loaded flag, then calls the private callbackOf. callbackOf builds a rewarded
 * impression, requests bids through the base class's requestAd, and hands received bids to
 * loadCreatives along with a VastLoadListener. That listener either builds a video display from
 * the base class's bids and renders it, or stores the VAST inline ads and loads them into a
 * display. Load, render and show results go to rewardListener, and the base listener only gets
 * video errors.
 */
package com.alsatro.sdk.adtypes;

import android.content.Context;

import com.alsatro.sdk.ad.BaseAd3;
import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXRewardAdListener;
import com.alsatro.sdk.adlistener.BidLoadListener;
import com.alsatro.sdk.adlistener.VastLoadListener;
import com.alsatro.sdk.model.LoadedAd;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.offer.RewardOfferLoader;
import com.alsatro.sdk.tracking.AdRequestBuilder;

import java.util.List;

/**
 * 激励视频广告实现类
 *
 * 继承自BaseAd3基类，实现激励视频广告的加载、渲染、展示及结果回调。
 */
public class RewardVideoAd extends BaseAd3 {
    /**
     * Fixed tag returned by getTag.
     */
    public final String logTag = "激励视频->";

    /** 激励广告监听器，用于回调广告加载、渲染结果 */
    public BXRewardAdListener rewardListener;

    /**
     * 构造函数，创建激励视频广告实例
     *
     * @param context Android应用上下文
     * @param adConfig 广告配置信息
     */
    public RewardVideoAd(Context context, BXAdConfig adConfig) {
        super(context, adConfig);
        // Must follow super(...) because the loader is built from the base class's requestContext
        // and eventReporter; setPlayer installs it as the player used by both display paths.
        RewardOfferLoader offerLoader = new RewardOfferLoader(requestContext, eventReporter);
        setPlayer(offerLoader);
    }

    /**
     * 清理广告相关的回调资源
     */
    @Override
    public void clearResources() {
        // Once cleared, every callback in this class skips notification, because each one checks
        // its listener for null.
        this.listener = null;
        this.rewardListener = null;
    }

    /**
     * 获取当前广告类型的日志标签，用于区分日志来源
     *
     * @return 广告类型日志标签（激励视频->）
     */
    @Override
    public String getTag() {
        return logTag;
    }

    /**
     * 错误回调，通过激励广告监听器通知加载失败
     *
     * @param error 内部错误对象，包含错误码和错误信息
     */
    @Override
    public void onShowError(InnerError error) {
        // Show errors are reported to the app as load failures through toBxError.
        if (rewardListener != null) rewardListener.onLoadFailed(error.toBxError());
    }

    /**
     * 渲染错误回调，通过基础监听器通知视频播放错误
     *
     * @param message 错误描述信息
     */
    @Override
    public void onRenderMessage(String message) {
        // The message text is not passed on; only onVideoError is signalled.
        if (listener != null) listener.onVideoError();
    }

    /**
     * 广告展示准备完成回调，通知监听器渲染成功
     *
     * @param adCallback 广告展示回调对象，用于处理渲染回调
     */
    @Override
    public void onDisplayReady(LoadedAd adCallback) {
        if (rewardListener != null) rewardListener.onRenderSuccess(adCallback);
    }

    /**
     * 广告渲染错误回调，通过激励广告监听器通知渲染失败
     *
     * @param error 内部错误对象，包含渲染失败原因
     */
    @Override
    public void onRenderError(InnerError error) {
        // The reward listener's render failure method is onRenderFail, which takes the converted
        // error.
        if (rewardListener != null) rewardListener.onRenderFail(error.toBxError());
    }

    /**
     * 广告开始回调，交由基类处理
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 构建竞价请求并请求广告，结果通过vastLoadListener回调
     */
    private void callbackOf(VastLoadListener vastLoadListener) {
        try {
            // The impression comes from buildRewardedImp; exceptions from it or from requestAd
            // fall into the catch below.
            AdData.BidRequest.Imp imp = AdRequestBuilder.InstanceHolder.getInstance().buildRewardedImp(appContext, adConfig);
            requestAd(appContext, imp, adConfig, new BidLoadListener() {
                @Override
                public void onError(InnerError error) {
                    // If vastLoadListener is null, request errors are not reported from here.
                    if (vastLoadListener != null) vastLoadListener.onError(error);
                }

                @Override
                public void onBidsReceived(List<AdData.BidResponse.SeatBid.Bid> bids) {
                    // Bids are passed, with the same listener, to the base class's loadCreatives.
                    loadCreatives(bids, vastLoadListener);
                }
            });
        } catch (Throwable e) {
            // Failures while building or sending the request go to callbackOf(InnerError), so
            // vastLoadListener.onError is not called for them.
            callbackOf(InnerError
                    .fromErrorCodeWithMessage(BxErrorCode.REQUEST_FAILED, "请求失败: " + e)
                    .withCause(e));
        }
    }

    /**
     * 加载激励视频广告的公共方法，启动广告加载流程
     *
     * @param listener 激励广告监听器，用于回调广告加载结果
     * @param isLoaded 写入loaded标志
     */
    public void loadRewardVideo(BXRewardAdListener listener, boolean isLoaded) {
        // rewardListener must be set before callbackOf, since every result of the request below is
        // reported through it.
        this.rewardListener = listener;
        this.loaded = isLoaded;
        callbackOf(new VastLoadListener() {
            // Single inline ads are ignored here.
            @Override
            public void onAdReceived(VAST.Ad.InLine inLine) { }

            @Override
            public void onLoadStart() {
                try {
                    // Uses the base class's bids; when it is null, the load is reported as failed
                    // rather than building an empty display.
                    if (bids != null) {
                        // 创建视频广告展示对象
                        displayCallback = createVideoDisplay(player);
                        if (rewardListener != null) {
                            // The app receives displayCallback before renderHtml starts rendering.
                            rewardListener.onLoadSuccess(displayCallback);
                        }
                        renderHtml();
                    } else {
                        callbackOf(InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, "图片广告内容为空"));
                    }
                } catch (Throwable e) {
                    // The try also wraps the app's onLoadSuccess, so an exception from the
                    // listener becomes an AD_LOAD_FAILED report.
                    callbackOf(InnerError
                            .fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, "数据请求出错: " + e)
                            .withCause(e));
                }
            }

            @Override
            public void onAdsReceived(List<VAST.Ad.InLine> inLines) {
                try {
                    // A null or empty list is reported to the app as a load failure.
                    if (inLines == null || inLines.isEmpty()) {
                        callbackOf(InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, "广告内容为空"));
                        return;
                    }
                    // The qualified this stores the list in the inherited field that the parameter
                    // shadows.
                    RewardVideoAd.this.inLines = inLines;
                    LoadedAd adCallback = createDisplay(player);
                    if (rewardListener != null) rewardListener.onLoadSuccess(adCallback);
                    // The VAST list is loaded only after onLoadSuccess; any exception from either
                    // goes to the catch below.
                    loadVastList(inLines, adCallback);
                } catch (Throwable e) {
                    callbackOf(InnerError
                            .fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, "Offer数据请求出错: " + e)
                            .withCause(e));
                }
            }

            @Override
            public void onError(InnerError innerError) {
                if (rewardListener != null) {
                    try {
                        // Exceptions from the app's onLoadFailed are swallowed so that they do not
                        // escape the error callback.
                        rewardListener.onLoadFailed(innerError.toBxError());
                    } catch (Throwable ignored) { }
                }
            }

        });

    }
}
