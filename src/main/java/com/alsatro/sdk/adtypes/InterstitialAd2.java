/*
 * Loads an interstitial ad and reports each result to the app. loadInterstitial stores the app's
 * listener and the loaded flag, then calls callbackOf. callbackOf builds a bid request impression,
 * sends it through the base class's requestAd, and passes any received bids to loadCreatives along
 * with a VastLoadListener. That listener takes one of two paths. onLoadStart builds a video
 * display from the base class's bids and calls renderHtml. onAdsReceived keeps the VAST inline ads
 * and loads them into a display from createDisplay. Results reach the app through
 * interactionListener; the base class's listener only gets video errors.
 */
package com.alsatro.sdk.adtypes;

import android.content.Context;

import com.alsatro.sdk.ad.BaseAd3;
import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXInteractionAdListener;
import com.alsatro.sdk.adlistener.BidLoadListener;
import com.alsatro.sdk.adlistener.VastLoadListener;
import com.alsatro.sdk.model.LoadedAd;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.offer.InterstitialOfferLoader;
import com.alsatro.sdk.tracking.AdRequestBuilder;

import java.util.List;

/**
 * 插屏广告实现类
 *
 * 实现插屏广告的加载、渲染和展示回调，继承自BaseAd3基类。
 */
public class InterstitialAd2 extends BaseAd3 {
    /**
     * Fixed tag returned by getTag.
     */
    public final String logTag = "插屏广告->";

    /** 交互广告监听器，用于回调广告加载、渲染结果 */
    public BXInteractionAdListener interactionListener;
    /**
     * 构造函数，初始化插屏广告组件
     *
     * @param context 应用上下文
     * @param adConfig 广告配置
     */
    public InterstitialAd2(Context context, BXAdConfig adConfig) {
        super(context, adConfig);
        // The loader is created after super(...) so that it can use the base class's
        // requestContext and eventReporter; setPlayer makes it the player that is later passed to
        // createVideoDisplay and createDisplay.
        InterstitialOfferLoader offerLoader = new InterstitialOfferLoader(requestContext, eventReporter);
        setPlayer(offerLoader);
    }


    /**
     * 清理资源，释放回调监听器
     */
    @Override
    public void clearResources() {
        // Both references are dropped, so any later callback finds null; every callback in this
        // class checks for null before use.
        this.listener = null;
        this.interactionListener = null;
    }

    /**
     * 获取日志标签
     *
     * @return 插屏广告专用的日志标签
     */
    @Override
    public String getTag() {
        return logTag;
    }

    /**
     * 处理错误
     * 通过interactionListener回调加载失败
     *
     * @param error 内部错误对象，包含错误码和描述
     */
    @Override
    public void onShowError(InnerError error) {
        // Show errors reach the app as load failures, after toBxError converts InnerError to the
        // public error type.
        if (interactionListener != null) interactionListener.onLoadFailed(error.toBxError());
    }

    /**
     * 处理渲染消息
     * 通过listener回调视频错误
     *
     * @param message 错误描述信息
     */
    @Override
    public void onRenderMessage(String message) {
        // The message is discarded; the base listener only receives onVideoError.
        if (listener != null) listener.onVideoError();
    }

    /**
     * 处理展示准备完成
     * 通过interactionListener回调渲染成功
     *
     * @param adCallback 广告加载成功后的回调对象，包含展示相关功能
     */
    @Override
    public void onDisplayReady(LoadedAd adCallback) {
        if (interactionListener != null) interactionListener.onRenderSuccess(adCallback);
    }

    /**
     * 处理渲染错误回调
     * 通过interactionListener回调渲染失败结果
     *
     * @param error 内部错误对象，包含渲染失败信息
     */
    @Override
    public void onRenderError(InnerError error) {
        // Render failures are converted with toBxError, the same way load failures are.
        if (interactionListener != null) interactionListener.onRenderFailed(error.toBxError());
    }

    /**
     * 广告开始回调，交由基类处理
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 构建竞价请求并请求广告，结果通过handler回调
     */
    public final void callbackOf(VastLoadListener handler) {
        try {
            // The impression comes from buildBannerVideoImp using the app context and the config;
            // anything it or requestAd throws is caught below.
            AdData.BidRequest.Imp imp = AdRequestBuilder.InstanceHolder.getInstance().buildBannerVideoImp(appContext, adConfig);
            requestAd(appContext, imp, adConfig, new BidLoadListener() {
                @Override
                public void onError(InnerError error) {
                    // With a null handler, request errors are dropped.
                    if (handler != null) handler.onError(error);
                }

                @Override
                public void onBidsReceived(List<AdData.BidResponse.SeatBid.Bid> bids) {
                    // Received bids are passed, with the same handler, to the base class's
                    // loadCreatives.
                    loadCreatives(bids, handler);
                }
            });
        } catch (Throwable e) {
            // Failures while building or sending the request go to callbackOf(InnerError), so handler.onError
            // is not called for them.
            callbackOf(InnerError
                    .fromErrorCodeWithMessage(BxErrorCode.REQUEST_FAILED, "请求失败: " + e)
                    .withCause(e));
        }
    }

    /**
     * 加载插屏广告（封装广告创建、展示核心流程）
     * 提供统一的加载入口，支持广告事件回调
     *
     * @param listener 广告事件回调接口，用于接收展示状态反馈
     * @param isLoaded 写入loaded标志
     */
    public void loadInterstitial(BXInteractionAdListener listener, boolean isLoaded) {
        // The listener is assigned before callbackOf because every outcome below, including a
        // request error passed to the handler, is reported through interactionListener.
        this.loaded = isLoaded;
        this.interactionListener = listener;
        callbackOf(new VastLoadListener() {
            // Single inline ads are ignored; only onLoadStart and onAdsReceived build a display.
            @Override
            public void onAdReceived(VAST.Ad.InLine inLine) {
            }

            @Override
            public void onLoadStart() {
                try {
                    // bids is the base class's state; when it is null, nothing can be shown and an
                    // AD_LOAD_FAILED error is reported instead.
                    if (bids != null) {
                        displayCallback = createVideoDisplay(player);
                        // Load success is sent before renderHtml, so the app already holds
                        // displayCallback when rendering starts.
                        if (interactionListener != null) interactionListener.onLoadSuccess(displayCallback);
                        renderHtml();
                    } else {
                        callbackOf(InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, "图片广告内容为空"));
                    }
                } catch (Throwable e) {
                    // The try also covers the app's onLoadSuccess, so an exception thrown by the
                    // listener is reported here as AD_LOAD_FAILED.
                    callbackOf(InnerError
                            .fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, "数据请求出错: " + e)
                            .withCause(e));
                }
            }

            @Override
            public void onAdsReceived(List<VAST.Ad.InLine> inLines) {
                try {
                    // A null or empty list is reported as a load failure.
                    if (inLines == null || inLines.isEmpty()) {
                        callbackOf(InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, "多Offer广告内容为空"));
                        return;
                    }
                    // The qualified this is needed because the parameter shadows the inherited
                    // inLines field.
                    InterstitialAd2.this.inLines = inLines;
                    LoadedAd adCallback = createDisplay(player);
                    if (interactionListener != null) interactionListener.onLoadSuccess(adCallback);
                    // loadVastList runs only after the app has received the LoadedAd; exceptions
                    // from it or from the listener go to the catch below.
                    loadVastList(inLines, adCallback);
                } catch (Throwable e) {
                    callbackOf(InnerError
                            .fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, "多Offer数据请求出错: " + e)
                            .withCause(e));
                }
            }

            @Override
            public void onError(InnerError innerError) {
                if (interactionListener != null) {
                    try {
                        // Exceptions thrown by the app's onLoadFailed are swallowed, so a failing
                        // listener cannot break out of the error path.
                        interactionListener.onLoadFailed(innerError.toBxError());
                    } catch (Throwable ignored) { }
                }
            }

        });
    }
}
