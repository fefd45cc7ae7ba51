/*
 * Base class for one ad request: requestAd builds a protobuf bid request on PlatformSdk's main
 * executor, picks an endpoint from the configured mode and posts the bytes through HttpClient.
 * handleResponse then parses the returned BidResponse and hands the first seat's bid list to the
 * BidLoadListener; every failure along the way goes to fail or the listener's onError. The three
 * reporter fields get state updates during the request, and bidTracker records the request id, bid
 * id and config info. The constructor installs default metrics reporters, which attach and
 * setBidTracker can replace.
 */
package com.alsatro.sdk.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alsatro.sdk.concurrent.SafeHandler;
import com.alsatro.sdk.config4.ConfigImpl;
import com.alsatro.sdk.chain.AdChainTracker;
import com.alsatro.sdk.R.AdEventHandler;
import com.alsatro.sdk.R.AdLifecycleListener;
import com.alsatro.sdk.R.AdSessionCallback;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.adlistener.BidLoadListener;
import com.alsatro.sdk.appopen.ErrorReporter;
import com.alsatro.sdk.common.code.Mode;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.config.MetricsConfig;
import com.alsatro.sdk.config3.AppConstants;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.UiUtils;
import com.alsatro.sdk.http.HttpCallback;
import com.alsatro.sdk.http.HttpClient;
import com.alsatro.sdk.metrics.AdChainMetricsImpl;
import com.alsatro.sdk.metrics.NetworkMetricsImpl;
import com.alsatro.sdk.metrics.ResourceMetricsImpl;
import com.alsatro.sdk.tracking.AdRequestBuilder;

import java.util.List;

/**
 * @功能描述: 广告基类，实现了广告请求发送的同时对请求结果的处理
 */
public abstract class BaseAd2 {

    /**
     * Starts at AppConstants.SHORT_CACHE_DURATION_MS and is only read by isValid, which passes it
     * to UiUtils.checkExposure.
     */
    public long timeoutMs;

    /**
     * The constructor fills these three with the default metrics implementations; attach replaces
     * requestContext and statusReporter but leaves eventReporter as it is.
     */
    public AdEventHandler requestContext;
    public AdLifecycleListener statusReporter;
    public AdSessionCallback eventReporter;

    /**
     * Stays null until setBidTracker or attach runs; every use in this class checks it for null
     * first.
     */
    public AdChainTracker bidTracker;
    //广告请求回调
    public BidLoadListener callback;
    /**
     * Passed unchanged as the last argument of each statusReporter call made in requestAd.
     */
    public boolean loaded;
    public static String siteUrl = "https://site.example/";
    /**
     * requestAd picks one of these three endpoints by mode code: DEBUG uses vaUrl, PRE_RELEASE
     * uses devUrl, and any other code uses overseaUrl.
     */
    public final String vaUrl = "https://va-sdk-test.adserver.example/sdkVa";
    public final String devUrl = "https://ssp-dev-api.adserver.example/sdk";
    public final String overseaUrl = "https://sdk-oversea.adserver.example/overseaSDK";

    public BaseAd2(Context context) {
        this.timeoutMs = AppConstants.SHORT_CACHE_DURATION_MS;
        //如果发现全局上下文对象为空，则需要对全局上下文进行设定
        if (ConfigImpl.getInstance().getAppContext() == null) {
            AdLogger.logError("=========全局上下文为空,重新设定上下文========");
            // The global context and the HTTP client are initialized together, and only when
            // ConfigImpl has no context yet, so later instances skip both calls.
            ConfigImpl.getInstance().initContext(context);
            // 初始化网络请求库
            HttpClient.InstanceHolder.getInstance().init(context);
        }
        // 创建默认的指标收集器
        this.requestContext = new AdChainMetricsImpl(context);
        this.statusReporter = new NetworkMetricsImpl(context);
        this.eventReporter = new ResourceMetricsImpl(context);
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public void onStart(){}


    /**
     * Every instance returns the same SafeHandler on the main looper, held by MainHandlerHolder.
     */
    public Handler getMainHandler() {
        return MainHandlerHolder.getHandler();
    }

    public static class MainHandlerHolder {
        // 内部类的 static 成员会在 MainHandlerHolder 第一次被 JVM 加载的时候执行创建 Handler 的过程。
        public static final Handler HANDLER = new SafeHandler(Looper.getMainLooper());
        public static Handler getHandler() {
            return HANDLER;
        }
    }

    public String getTag() {
        return "BX_SDK_ADS";
    }

    /**
     * Stores the tracker and hands it to each reporter that is non-null; a null tracker is passed
     * on as it is.
     */
    public void setBidTracker(AdChainTracker t) {
        this.bidTracker = t;

        // 把 tracker 传递给已设置的各 handler
        if (this.requestContext != null) this.requestContext.onChainAttached(t);
        if (this.statusReporter != null) this.statusReporter.onChainStarted(t);
        if (this.eventReporter != null) this.eventReporter.onSessionAttached(t);
    }

    /**
     * 检查广告曝光时间
     */
    public boolean isValid(long expireTime, String type) {
        return UiUtils.checkExposure(expireTime, timeoutMs, type);
    }

    /**
     * Logs the message with the tag and, if a listener is set, reports it as a REQUEST_FAILED
     * InnerError; it is final, so every failure path in this class reports the same way.
     */
    public final void fail(String msg) {
        AdLogger.logError(getTag() + msg);
        if (callback != null){
            InnerError error = InnerError.fromErrorCodeWithMessage(BxErrorCode.REQUEST_FAILED, msg);
            callback.onError(error);
        }
    }

    /**
     * Null data, a parse error, no seat bids or an empty bid list each end in fail. Otherwise only
     * the first seat is read: with two seats, the second is ignored. The catch also wraps
     * onBidsReceived, so an exception thrown by the listener reaches it again through onError.
     */
    public final void handleResponse(byte[] data) {
        try {
            if (data == null) {
                fail("请求失败，未请求到广告数据");
                return;
            }
            AdData.BidResponse resp = AdData.BidResponse.parseFrom(data);
            AdLogger.logInfo(getTag() + "请求完成：" + resp.toString());
            if (bidTracker != null) {
                // The bid id is recorded before the seat checks, so it is kept even when the
                // response then fails for having no bids.
                bidTracker.setBidId(resp.getBidid());
            }

            List<AdData.BidResponse.SeatBid> seatbidList = resp.getSeatbidList();
            if (!seatbidList.isEmpty()){
                AdData.BidResponse.SeatBid seatBid = seatbidList.get(0);
                if (seatBid != null){
                    List<AdData.BidResponse.SeatBid.Bid> bidList = seatBid.getBidList();
                    if (!bidList.isEmpty()){
                        // Only the first bid feeds the AB tag, but the listener gets the whole
                        // list.
                        recordAbTest(bidList.get(0));
                        if(callback != null){
                            callback.onBidsReceived(bidList);
                        }
                    }else {
                        fail("未请求到有效的广告资源位，请稍后再试");
                    }
                }else {
                    fail("数据返回SeatBid为空");
                }
            }else {
                fail("未请求到有效的广告，请稍后再试");
            }
        } catch (Throwable t) {
            fail("数据解析异常: " + t.getMessage());
        }
    }

    /**
     * The old tracker's media type and MRAID flag are copied into the new tracker before
     * bidTracker is overwritten; after that the old values can no longer be reached. The reporters
     * are set before setBidTracker so that the new ones receive the tracker.
     */
    public void attach(AdEventHandler requestContext,
                       AdLifecycleListener reporter,
                       AdChainTracker tracker) {
        // 如果已有 tracker 则复用 mediaType / isMraid 信息
        if (this.bidTracker != null && tracker != null) {
            tracker.setMediaType(this.bidTracker.getMediaType());
            tracker.setIsMraid(this.bidTracker.getIsMraid());
        }
        this.bidTracker = tracker;

        this.statusReporter = reporter;
        this.requestContext = requestContext;

        setBidTracker(tracker);
    }

    /**
     * 从 bid.ext.rsp_ab_test 采集 AB 标识并记录到 MetricsConfig
     *
     * 实现细节：
     * - 捕获异常避免影响主流程
     */
    public final void recordAbTest(AdData.BidResponse.SeatBid.Bid bid) {
        try {
            // A null bid returns quietly and leaves the stored AB tag as it was.
            if (bid == null) return;
            String rspAbTest = bid.getExt().getRspAbTest();
            MetricsConfig.getInstance().setAbTestTag(rspAbTest);
        } catch (Throwable e) {
            ErrorReporter.logThrowable(e, new StringBuilder().append(getTag()).append(" 捕获 rsp_ab_test 失败: "));
        }
    }

    /**
     * 请求广告
     * @param impObj Imp对象
     * @param config 广告配置
     * @param callback 广告加载回调
     */
    public void requestAd(Context context, AdData.BidRequest.Imp impObj, BXAdConfig config, BidLoadListener callback) {
        try {
            // The listener is stored before the task is submitted, so fail in either catch block
            // can reach it.
            this.callback = callback;
            PlatformSdk.getMainExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (statusReporter != null){
                            statusReporter.onPlayStateChanged(overseaUrl, "normal", loaded);
                        }
                        AdData.BidRequest bidRequest = AdRequestBuilder.InstanceHolder.getInstance().buildBidRequest(context, impObj, config);
                        if(bidTracker != null){
                            bidTracker.setRid(bidRequest.getId());
                        }
                        // The text form is only logged; the request on the wire is the toByteArray
                        // form.
                        String body = bidRequest.toString();

                        AdLogger.logDebug(getTag() + "请求数据 : " + body);


                        final String overseaApiUrl;
                        int modeId = ConfigImpl.getInstance().getModeCode();
                        if(modeId == Mode.DEBUG.getCode()){
                            overseaApiUrl = vaUrl;
                        }else if(modeId == Mode.PRE_RELEASE.getCode()){
                            overseaApiUrl = devUrl;
                        }else {
                            overseaApiUrl = overseaUrl;
                        }

                        // The result arrives asynchronously through the HttpCallback below, after
                        // run has returned.
                        HttpClient.InstanceHolder.getInstance().postBytes(overseaApiUrl, bidRequest.toByteArray(), new HttpCallback() {
                            @Override
                            public void onError(final InnerError error) {
                                // A transport error goes straight to the listener as HttpClient's
                                // own InnerError, without going through fail, so it is not logged
                                // or rewrapped as REQUEST_FAILED.
                                if (statusReporter != null) {
                                    statusReporter.onLoadFailed("normal", error, loaded);
                                }

                                if (BaseAd2.this.callback != null) {
                                    BaseAd2.this.callback.onError(error);
                                }
                            }

                            @Override
                            public void onSuccess(byte[] result) {
                                // The cache-state report comes before parsing, so it is sent even
                                // when handleResponse then fails on empty or unparsable data.
                                if (statusReporter != null){
                                    statusReporter.onCacheStateChanged("normal", loaded);
                                }
                                // 请求成功后处理响应
                                handleResponse(result);
                            }
                        });

                    } catch (Throwable throwable) {
                        // An exception while building or posting the request reaches the reporter
                        // as a REQUEST_FAILED error, and the listener through fail.
                        if (statusReporter != null) {
                            InnerError error = InnerError.fromErrorCodeWithMessage(BxErrorCode.REQUEST_FAILED, "广告请求异常: " + throwable.getMessage());
                            statusReporter.onLoadFailed("normal", error, loaded);
                        }
                        fail("广告请求异常 : " + throwable);
                    }
                }
            });
        } catch (Throwable t) {
            // Catches failures from submit itself, such as an executor refusing the task.
            fail("请求广告异常 : " + t);
        }
    }

    /**
     * Does nothing without a tracker. With a null config the tracker gets the codeId "", the
     * adSource "bluex", a null gpid and tid, and the bid flags false with "".
     */
    public void applyConfig(String type, BXAdConfig config) {
        if (bidTracker == null) return;

        String codeId = config != null ? config.getCodeId() : "";
        String adSource = config != null ? config.getAdSource() : "bluex";
        bidTracker.setAdInfo(type, codeId, adSource);

        String gpid = config != null ? config.getGpid() : null;
        String tid = config != null ? config.getTid() : null;
        bidTracker.setGpidAndTid(gpid, tid);


        boolean hasBidToken = config != null && config.hasBidToken();
        // A config that holds no token string still passes "", never null, to setBidFlags.
        String bidToken = (config != null && config.getBidToken() != null) ? config.getBidToken() : "";
        bidTracker.setBidFlags(hasBidToken, bidToken);

    }
}
