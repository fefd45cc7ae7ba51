/*
 * Loads and shows one app-open ad, either an image or a VAST video. load() checks SDK
 * initialization and a per-code-id rate limit, then asks the base class for bids. The creatives
 * callback then sends an image creative to loadNet and a video creative to loadVideo. Each path
 * wraps the first bid in a LoadedAd that reports auction wins and losses, checks readiness against
 * the request time and shows into a caller's ViewGroup. Image ads report load success at once,
 * while video ads wait until loadVastList leads to onDisplayReady. onStart tears down the view,
 * the controller and the bid state, then calls the base class.
 */
package com.alsatro.sdk.adtypes;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.alsatro.sdk.ad.BaseAd3;
import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXAppOpenAdListener;
import com.alsatro.sdk.adlistener.BidLoadListener;
import com.alsatro.sdk.adlistener.VastLoadListener;
import com.alsatro.sdk.appopen.AppOpenAdController;
import com.alsatro.sdk.model.LoadedAd;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.R.AdEventHandler;
import com.alsatro.sdk.R.AdSessionCallback;
import com.alsatro.sdk.log.ErrorLogger;
import com.alsatro.sdk.monitor.MetricsManager;
import com.alsatro.sdk.tracking.AdRequestBuilder;
import com.alsatro.sdk.tracking.TrackingReporter;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SplashAd extends BaseAd3 {
    /**
     * Holds the last accepted load time for each code id and is shared by every instance in the
     * process. Values come from SystemClock.elapsedRealtime, so the window keeps counting through
     * device sleep and ignores wall-clock changes. Nothing in this class removes entries.
     */
    public static final Map<String, Long> LAST_REQUEST_TIMES = new ConcurrentHashMap<>();

    public static final long MIN_REQUEST_INTERVAL_MS = 6000L;

    public final String logTag = "开屏->";
    /**
     * Set by load and cleared by clearResources, so it can be null at any time. Each direct call
     * reads it, checks it for null and wraps the call, so an exception thrown by the app's
     * listener never reaches the SDK.
     */
    public BXAppOpenAdListener adListener;
    /**
     * Image renderer built in loadNet. It is fully qualified because that class shares its simple
     * name with this one.
     */
    public com.alsatro.sdk.appopen.SplashAd imageView;
    /**
     * Video player for the current show. A new one is built on each show call, and it is released
     * by destroy or onStart.
     */
    public AppOpenAdController videoController;
    /**
     * Volatile so that whatever thread calls onDisplayReady sees the write loadVideo makes before
     * it starts the downloads.
     */
    public volatile boolean isVideo = false;
    /**
     * Win price saved by biddingSuccess and passed to AppOpenAdController when a video is shown.
     * It stays 0 if show runs before any win is reported.
     */
    public double price2 = 0;
    public Context appContext2;
    public BXAdConfig adConfig2;
    public AdData.BidResponse.SeatBid.Bid bid;
    public LoadedAd loadedAd;

    public SplashAd(Context context, BXAdConfig adConfig) {
        super(context, adConfig);
        appContext2 = context;
        this.adConfig2 = adConfig;
        bidTracker = MetricsManager.getInstance().createChain("ad_chain_main");
        applyConfig("SPLASH", adConfig);
        setBidTracker(bidTracker);
    }

    @Override
    public String getTag() {
        return "开屏->";
    }

    @Override
    public void clearResources() {
        adListener = null;
    }

    /**
     * Builds the image ad from the first bid only and ignores any later bids. It reports load
     * success in the same call with ready set to true. Any exception raised while building is
     * reported as RESOURCE_RENDER_FAILED.
     */
    public final void loadNet() {
        try {
            if (this.bids == null || this.bids.isEmpty()) {
                reportError("load_net", BxErrorCode.NO_ADS_AVAILABLE, "图片广告内容为空");
                return;
            }
            bid = this.bids.get(0);
            if (bid == null) {
                reportError("load_net", BxErrorCode.NO_ADS_AVAILABLE, "图片广告内容为空");
                return;
            }

            // The renderer gets the request timing and the reporters, so its own events share this
            // request's context and main-thread handler.
            imageView = new com.alsatro.sdk.appopen.SplashAd(appContext2, adConfig2, bid,
                    adListener, requestContext, eventReporter, statusReporter,
                    responseId, requestTime, timeoutMs, getMainHandler());

            loadedAd = new LoadedAd() {
                @Override
                public void biddingSuccess(double price) {
                    price2 = price;
                    if (bid != null) {
                        TrackingReporter.reportAuction(bid.getNurl(), price2, true, -1);
                        if (getMainHandler() != null) {
                            // Rendering is posted to the main handler, so biddingSuccess can be
                            // called from any thread. The posted task checks imageView again,
                            // because onStart may have cleared it in the meantime.
                            getMainHandler().post(() -> {
                                if (imageView != null) {
                                    imageView.render(price);
                                }
                            });
                        }
                    } else {
                        reportError("show", BxErrorCode.AD_SHOW_FAILED, "AD对象为空,无法渲染广告,无法上报竞价成功");
                    }
                }

                @Override
                public void biddingFailed(double price, int ruler) {
                    if (bid != null) {
                        TrackingReporter.reportAuction(bid.getLurl(), price, false, ruler);
                    } else {
                        AdLogger.logError(logTag + "AD对象为空,竞价失败无法上报");
                    }
                }

                @Override
                public boolean isReady() {
                    // Both conditions must hold. With ready set but requestTime older than the
                    // base class's isValid check allows, the ad reports not ready.
                    if (ready && SplashAd.this.isValid(requestTime, logTag)) {
                        return true;
                    } else {
                        return false;
                    }
                }

                @Override
                public void show(Activity activity, ViewGroup container) {
                    // The checks run in a fixed order: SDK init, readiness, then container. The
                    // first two go straight to the listener. A null container goes through
                    // reportError with stage "show", which also notifies requestContext.
                    if (!BlueXSdk.getInstance().isInitSuccess()) {
                        InnerError initErr = InnerError.fromErrorCodeWithMessage(
                                BxErrorCode.SDK_NOT_INITIALIZED,
                                "SDK 未初始化,无法展示开屏广告");
                        if (adListener != null) {
                            try {
                                adListener.onError(initErr.toBxError());
                            } catch (Throwable ignored) {}
                        }
                        return;
                    }
                    if (!isReady()) {
                        InnerError notReadyErr = InnerError.fromErrorCodeWithMessage(
                                BxErrorCode.AD_NOT_READY,
                                "开屏广告未就绪,可能未渲染完成或已过期");
                        if (adListener != null) {
                            try {
                                adListener.onError(notReadyErr.toBxError());
                            } catch (Throwable ignored) {}
                        }
                        return;
                    }
                    if (container == null) {
                        reportError("show", BxErrorCode.AD_SHOW_FAILED,
                                "传入的 container ViewGroup 为空,无法显示");
                        return;
                    }
                    // The request context is closed and the session is reset before the view is
                    // attached, so events from the show are not counted under the load session.
                    if (requestContext != null) {
                        requestContext.onClose();
                    }
                    AdSessionCallback cb = eventReporter;
                    if (cb != null) {
                        cb.onSessionReset();
                    }
                    AdLogger.logDebug("开屏->广告准备显示");
                    if (imageView != null) {
                        imageView.show(activity, container);
                    } else {
                        reportError("show", BxErrorCode.AD_SHOW_FAILED,
                                "imgView 为空,无法显示");
                    }
                }

                @Override
                public void destroy() {
                    // This tears down the whole outer SplashAd, including bid, loadedAd and
                    // adConfig2, not only this wrapper.
                    SplashAd.this.onStart();
                }
            };
            // Duration holds an absolute deadline. For example, requestTime 10000 plus timeoutMs
            // 3000 stores 13000.
            loadedAd.setPrice(bid.getPrice());
            loadedAd.setReady(true);
            loadedAd.setDuration(requestTime + timeoutMs);
            if (adListener != null) {
                try {
                    adListener.onLoadSuccess(loadedAd);
                } catch (Throwable ignored) {}
            }
        } catch (Throwable e) {
            reportError("load_net", BxErrorCode.RESOURCE_RENDER_FAILED,
                    "图片创意处理异常: " + e);
        }
    }

    /**
     * A video needs both a non-empty bid list and a non-empty inline list. The first bid is taken
     * now, and the first inline is read only when show runs.
     */
    public final void loadVideo() {
        try {
            if (this.bids == null || this.bids.isEmpty()) {
                reportError("load_net", BxErrorCode.NO_ADS_AVAILABLE, "视频广告内容为空");
                return;
            }
            if (this.inLines == null || this.inLines.isEmpty()) {
                reportError("load_net", BxErrorCode.NO_ADS_AVAILABLE, "视频广告内容为空");
                return;
            }
            bid = this.bids.get(0);
            if (bid == null) {
                reportError("load_net", BxErrorCode.NO_ADS_AVAILABLE, "视频广告 Bid 为空");
                return;
            }

            loadedAd = new LoadedAd() {
                @Override
                public void biddingSuccess(double price) {
                    price2 = price;
                    if (bid != null) {
                        // No rendering happens here, unlike the image path. The win price is used
                        // later, when show builds the controller.
                        TrackingReporter.reportAuction(bid.getNurl(), price2, true, -1);
                    } else {
                        reportError("show", BxErrorCode.AD_SHOW_FAILED,
                                "AD对象为空,无法上报视频竞价成功");
                    }
                }

                @Override
                public void biddingFailed(double price, int ruler) {
                    if (bid != null) {
                        TrackingReporter.reportAuction(bid.getLurl(), price, false, ruler);
                    } else {
                        AdLogger.logError(logTag + "AD对象为空,视频竞价失败无法上报");
                    }
                }

                @Override
                public boolean isReady() {
                    if (ready && SplashAd.this.isValid(requestTime, logTag)) {
                        return true;
                    } else {
                        return false;
                    }
                }

                @Override
                public void show(Activity activity, ViewGroup container) {
                    if (!BlueXSdk.getInstance().isInitSuccess()) {
                        InnerError initErr = InnerError.fromErrorCodeWithMessage(
                                BxErrorCode.SDK_NOT_INITIALIZED,
                                "SDK 未初始化,无法展示开屏视频广告");
                        if (adListener != null) {
                            try {
                                adListener.onError(initErr.toBxError());
                            } catch (Throwable ignored) {}
                        }
                        return;
                    }
                    if (!isReady()) {
                        InnerError notReadyErr = InnerError.fromErrorCodeWithMessage(
                                BxErrorCode.AD_NOT_READY,
                                "开屏视频广告未就绪,可能未渲染完成或已过期");
                        if (adListener != null) {
                            try {
                                adListener.onError(notReadyErr.toBxError());
                            } catch (Throwable ignored) {}
                        }
                        return;
                    }
                    if (container == null) {
                        reportError("show", BxErrorCode.AD_SHOW_FAILED,
                                "传入的 container ViewGroup 为空,无法显示视频");
                        return;
                    }
                    if (requestContext != null) {
                        requestContext.onClose();
                    }
                    AdSessionCallback cb = eventReporter;
                    if (cb != null) {
                        cb.onSessionReset();
                    }
                    AdLogger.logDebug("开屏->视频广告准备显示");
                    // Any earlier controller is released first, so calling show twice does not
                    // leave two players on the same container.
                    if (videoController != null) {
                        try {
                            videoController.release();
                        } catch (Throwable ignored) {}
                    }
                    VAST.Ad.InLine inLine = inLines.get(0);
                    videoController = new AppOpenAdController(
                            appContext2, videoPath, cacheFile, adListener, 5L,
                            inLine, bid, responseId, price2, requestContext, eventReporter);
                    // Playback starts in a later message on the container's UI thread. Exceptions
                    // thrown there are caught and reported as AD_SHOW_FAILED through reportError.
                    container.post(() -> {
                        try {
                            if (videoController != null) {
                                videoController.show(activity, container);
                            }
                        } catch (Throwable e) {
                            reportError("show", BxErrorCode.AD_SHOW_FAILED,
                                    "视频展示异常: " + e);
                        }
                    });
                }

                @Override
                public void destroy() {
                    if (videoController != null) {
                        try {
                            videoController.release();
                        } catch (Throwable ignored) {}
                        // The controller is nulled after release, so a later onStart skips it
                        // instead of releasing it twice.
                        videoController = null;
                    }
                    SplashAd.this.onStart();
                }
            };
            // Ready is not set here. It stays unset until onDisplayReady marks it once the
            // resources are in place.
            loadedAd.setPrice(bid.getPrice());
            loadedAd.setDuration(requestTime + timeoutMs);
            // isVideo must be true before loadVastList runs, or onDisplayReady would ignore the
            // callback.
            isVideo = true;
            try {
                // This has its own try, so a failure to start the download is reported as
                // RESOURCE_DOWNLOAD_FAILED and not as the outer render failure.
                loadVastList(this.inLines, loadedAd);
            } catch (Throwable e) {
                reportError("load_net", BxErrorCode.RESOURCE_DOWNLOAD_FAILED,
                        "视频资源下载启动异常: " + e);
            }
        } catch (Throwable e) {
            reportError("load_net", BxErrorCode.RESOURCE_RENDER_FAILED,
                    "视频创意处理异常: " + e);
        }
    }

    @Override
    public void onRenderError(InnerError err) {
        BXAppOpenAdListener l = adListener;
        if (l != null) {
            try {
                l.onError(err.toBxError());
            } catch (Throwable ignored) {}
        }
    }

    @Override
    public void onRenderMessage(String msg) {
        // Every render message is reported to the listener as VIDEO_PLAY_FAILED, whatever its
        // text.
        if (adListener != null) {
            try {
                InnerError err = InnerError.fromErrorCodeWithMessage(
                        BxErrorCode.VIDEO_PLAY_FAILED, msg);
                adListener.onError(err.toBxError());
            } catch (Throwable ignored) {}
        }
    }

    // Only video ads report load success here, once their resources are ready.
    @Override
    public void onDisplayReady(LoadedAd ad) {
        if (!isVideo) return;
        // Setting ready lets the wrapper's isReady pass. A null ad skips this but is still passed
        // to onLoadSuccess.
        if (ad != null) {
            try {
                ad.setReady(true);
            } catch (Throwable ignored) {}
        }
        BXAppOpenAdListener l = adListener;
        if (l != null) {
            try {
                l.onLoadSuccess(ad);
            } catch (Throwable ignored) {}
        }
    }

    @Override
    public void onShowError(InnerError err) {
        BXAppOpenAdListener l = adListener;
        if (l != null) {
            try {
                l.onError(err.toBxError());
            } catch (Throwable ignored) {}
        }
    }

    @Override
    public void onStart() {
        try {
            AdLogger.logError("开屏->开始执行页面销毁接口");
            if (imageView != null) {
                try {
                    imageView.destroy();
                } catch (Throwable ex) {
                    AdLogger.logError("开屏->imgView.release 异常: " + ex);
                }
                imageView = null;
            }
            if (videoController != null) {
                try {
                    videoController.release();
                } catch (Throwable ex) {
                    AdLogger.logError("开屏->videoController.release 异常: " + ex);
                }
                videoController = null;
            }
            this.adConfig2 = null;
            this.bid = null;
            this.loadedAd = null;
            super.onStart();
        } catch (Throwable throwable) {
            ErrorLogger.log("开屏->页面销毁异常: ", throwable);
        }
    }

    /**
     * Saves the listener before anything else, so even the SDK-not-initialized error reaches it.
     */
    public void load(BXAppOpenAdListener listener) {
        this.adListener = listener;
        if (!BlueXSdk.getInstance().isInitSuccess()) {
            InnerError innerErr = InnerError.fromErrorCodeWithMessage(
                    BxErrorCode.SDK_NOT_INITIALIZED,
                    "SDK 未初始化,请先调用 BlueXSdk.init(...) 后再请求开屏");
            AdLogger.logError("开屏->" + innerErr.getMessage());
            if (adListener != null) {
                try {
                    adListener.onError(innerErr.toBxError());
                } catch (Throwable ignored) {}
            }
            return;
        }
        // Rejects a load for the same code id within MIN_REQUEST_INTERVAL_MS of the previous one.
        try {
            // With no config or no code id, the rate limit is skipped entirely.
            String codeId = (adConfig2 != null) ? adConfig2.getCodeId() : null;
            if (codeId != null) {
                long now = SystemClock.elapsedRealtime();
                // Read and recorded in one step: loads run on the executor's threads, and two that
                // both read before either recorded would both go ahead. Recorded before the request
                // is sent, so a load that later fails still starts a new 6-second window.
                Long[] seen = new Long[1];
                LAST_REQUEST_TIMES.compute(codeId, (id, time) -> {
                    seen[0] = time;
                    // A rejected load keeps the old time, so repeated tries don't push the window
                    // forward. Example: last is 1000 and now is 4000, a gap of 3000, so it is
                    // rejected with 3000 ms left. At now 8000 the gap is 7000, so the load passes
                    // and 8000 is stored.
                    return time != null && now - time < MIN_REQUEST_INTERVAL_MS ? time : now;
                });
                Long last = seen[0];
                if (last != null && (now - last) < MIN_REQUEST_INTERVAL_MS) {
                    long waitMs = MIN_REQUEST_INTERVAL_MS - (now - last);
                    AdLogger.logInfo("开屏->命中 6s 频控,距上次 load 仅 "
                            + (now - last) + "ms,剩余 " + waitMs + "ms");
                    InnerError err = InnerError.fromErrorCodeWithMessage(
                            BxErrorCode.AD_REQUEST_TOO_FREQUENT,
                            "开屏请求过于频繁,距上次请求 " + (now - last)
                                    + "ms,需间隔至少 " + MIN_REQUEST_INTERVAL_MS + "ms");
                    if (adListener != null) {
                        try {
                            adListener.onError(err.toBxError());
                        } catch (Throwable ignored) {}
                    }
                    return;
                }
            }
        } catch (Throwable e) {
            // If the rate-limit step throws, the error is only logged and the request still goes
            // ahead.
            ErrorLogger.log("开屏->6s 频控逻辑异常,继续走正常请求: ", e);
        }

        try {
            // The same error and message are used for a null handler and for a null config.
            if (getMainHandler() == null || adConfig2 == null) {
                reportError("load", BxErrorCode.INTERNAL_ERROR, "Handler 为空,取消请求");
                return;
            }
            AdData.BidRequest.Imp imp = AdRequestBuilder.InstanceHolder.getInstance().buildDefaultImp(appContext2, adConfig2);
            requestAd(appContext2, imp, adConfig2, new BidLoadListener() {
                @Override
                public void onBidsReceived(List<AdData.BidResponse.SeatBid.Bid> bids) {
                    // loadCreatives decides the creative type. onLoadStart leads to the image
                    // path, and the inline callbacks lead to the video path.
                    loadCreatives(bids, new VastLoadListener() {
                        @Override
                        public void onLoadStart() {
                            loadNet();
                        }

                        @Override
                        public void onAdReceived(VAST.Ad.InLine inLine) {
                            // A single inline is wrapped in a list so it takes the same path as
                            // several inlines.
                            onAdsReceived(Collections.singletonList(inLine));
                        }

                        @Override
                        public void onAdsReceived(List<VAST.Ad.InLine> inLines) {
                            // The inlines are stored on the outer object before loadVideo, because
                            // loadVideo and the later show call both read the field.
                            SplashAd.this.inLines = inLines;
                            loadVideo();
                        }

                        @Override
                        public void onError(InnerError innerErr) {
                            if (adListener != null) {
                                try {
                                    adListener.onError(innerErr.toBxError());
                                } catch (Throwable ignored) {}
                            }
                        }
                    });
                }

                @Override
                public void onError(InnerError innerErr) {
                    if (adListener != null) {
                        try {
                            adListener.onError(innerErr.toBxError());
                        } catch (Throwable ignored) {}
                    }
                }
            });
        } catch (Throwable ex) {
            // Covers exceptions from building the impression or from starting requestAd, but not
            // from the callbacks, which run later.
            reportError("load", BxErrorCode.AD_LOAD_FAILED, "数据请求出错 : " + ex);
        }
    }

    /**
     * Always logs the message. Only stage "show" also notifies requestContext. The listener is
     * then notified with the same code and message. Each callback has its own try, so a failing
     * requestContext still lets the listener hear the error.
     */
    public final void reportError(String stage, BxErrorCode code, String message) {
        AdLogger.logError(logTag + message);
        try {
            if ("show".equals(stage)) {
                AdEventHandler h = requestContext;
                if (h != null) h.onError(InnerError.fromErrorCodeWithMessage(code, message));
            }
        } catch (Throwable ignored) {}
        BXAppOpenAdListener l = adListener;
        if (l != null) {
            try {
                l.onError(InnerError.fromErrorCodeWithMessage(code, message).toBxError());
            } catch (Throwable ignored) {}
        }
    }
}
