/*
 * Loads and shows one banner ad, as either an image template or a VAST video. loadAd sizes the
 * view and then calls callbackOf, which sends a bid request. Returned bids go to
 * handleBidResponse, which picks a bid, stamps startTime and responseId, and sets timeoutMs. Image
 * bids then run onLoadStart, which calls loadImageAd. Video bids have their VAST parsed
 * asynchronously, and the result runs onAdReceived, then loadVideoAd, then the resource loader,
 * then renderVideoAd. Each request object is handed to resultCallback through dispatchResult, so
 * the owner can cancel it. onStart destroys the requests and clears the fields.
 */
package com.alsatro.sdk.banner2;

import android.content.Context;
import android.text.TextUtils;

import com.alsatro.sdk.ad.BaseAd2;
import com.alsatro.sdk.adcontext.AdRequestContext;
import com.alsatro.sdk.adlistener.BidLoadListener;
import com.alsatro.sdk.adlistener.VastLoadListener;
import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXBannerAdListener;
import com.alsatro.sdk.bid.BidResponseUtils;
import com.alsatro.sdk.cancel.Cancelable;
import com.alsatro.sdk.chain.AdChainTracker;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.config3.AppConstants;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.DeviceInfo2;
import com.alsatro.sdk.R.AdEventHandler;
import com.alsatro.sdk.R.AdLifecycleListener;
import com.alsatro.sdk.R.AdSessionCallback;
import com.alsatro.sdk.log.ErrorLogger;
import com.alsatro.sdk.model.AdSize;
import com.alsatro.sdk.model.LoadedAd;
import com.alsatro.sdk.mraid.MraidUtils;
import com.alsatro.sdk.player.VideoPlayer;
import com.alsatro.sdk.state.AdStateTracker;
import com.alsatro.sdk.templatead.TemplateAdRequest;
import com.alsatro.sdk.tracking.AdRequestBuilder;
import com.alsatro.sdk.vast.VastParser;
import com.alsatro.sdk.vast.VideoResourceLoader;
import com.alsatro.sdk.videoad.VideoAdRequest;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class BannerAd2 extends BaseAd2 {

    /**
     * Prefix for every log line here; getTag returns it, and the bid listeners pass it to isValid.
     */
    public final String logTag = "Banner->";
    public Context context;
    public AdStateTracker stateTracker;
    public TemplateAdRequest imageAd;
    /**
     * Set by measureView before the bid request, because callbackOf builds the impression from
     * width and height and both render paths pass them on.
     */
    public int width;
    public int height;
    public String resourceUrl;
    public VideoAdRequest videoAd;
    public File cachedFile;
    /**
     * Chosen in handleBidResponse and null again after onStart; the image path, the video path and
     * both bid listeners check it before use.
     */
    public AdData.BidResponse.SeatBid.Bid bid;
    public String responseId = "";
    /**
     * Wall-clock millis taken when a bid response is handled; it is added to timeoutMs for the
     * ad's expiry and passed to isValid by the bid listeners.
     */
    public long startTime;
    public BXBannerAdListener adListener;
    public BXAdConfig config;

    public BannerAd2(Context context, BXAdConfig config) {
        super(context);
        this.context = context;
        this.config = config;
    }

    @Override
    public String getTag() {
        return logTag;
    }

    public final LoadedAd createImageListener() {
        return new ImageBidListener(this);
    }

    public final LoadedAd createVideoListener() {
        return new VideoBidListener(this);
    }

    /**
     * Caller must ensure bid is non-null. duration is an absolute time, not a length: startTime
     * 1,000,000 plus timeoutMs 30,000 gives 1,030,000.
     */
    public final void loadImageAd() {
        LoadedAd loadedAd = createImageListener();
        loadedAd.price = bid.getPrice();
        loadedAd.duration = startTime + timeoutMs;
        imageAd = new TemplateAdRequest(requestContext, eventReporter);
        // Handed to the owner before show, so the request can be cancelled even if show throws.
        dispatchResult(imageAd);
        AdRequestContext.Builder builder = new AdRequestContext.Builder();
        builder.setContext(context);
        builder.setAdId(responseId);
        builder.setLoadTimeoutMillis(timeoutMs);
        builder.setRenderTimeoutMillis(startTime);
        builder.setWidth(width);
        builder.setHeight(height);
        builder.setBid(bid);
        builder.setAdConfig(loadedAd);
        builder.setListener(adListener);
        builder.setLoader(stateTracker);
        AdRequestContext adRequest = builder.build();
        imageAd.show(adRequest);
    }

    /**
     * BannerAd宽度高度处理
     */
    public final void measureView() {
        // Width is the screen width minus 40, and height keeps the AdSize.DEFAULT aspect ratio,
        // rounded up. With a 600x100 default on a 1080 screen, width is 1040 and height is
        // ceil(1040 / 600 * 100) = ceil(173.33) = 174. A failure here is reported, but loadAd
        // still goes on to request with whatever width and height hold.
        try {
            AdSize adSize = AdSize.DEFAULT;
            int adWidth = adSize.getWidth();
            int adHeight = adSize.getHeight();
            int sceneWidth = DeviceInfo2.getScreenWidth(context) - 40;
            width = sceneWidth;
            height = (int) Math.ceil((float) sceneWidth / adWidth * adHeight);
            AdLogger.logDebug(logTag + "View实际展示尺寸" + ",宽度 : " + width + " ,height : " + height);
        } catch (Throwable e) {
            notifyError(InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED,
                    "initView()->异常 : " + e).withCause(e));
        }
    }

    /**
     * 视频渲染
     */
    public final void loadVideoAd(VAST.Ad.InLine finalInLine) {
        // The video path mirrors loadImageAd, but the request is shown only after a playable
        // resource is available.
        final LoadedAd loadedAd = createVideoListener();
        loadedAd.price = bid.getPrice();
        loadedAd.duration = startTime + timeoutMs;
        loadedAd.stage = 4;
        videoAd = new VideoAdRequest(requestContext, eventReporter);
        dispatchResult(videoAd);
        // Each success callback records either a URL or a file and then renders. renderVideoAd
        // refuses to render unless cachedFile or resourceUrl is set.
        new VideoResourceLoader(context, finalInLine, logTag,
                new VideoResourceLoader.VideoLoadCallback() {
                    @Override
                    public void onError(String errorMsg) {
                        notifyError(InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, errorMsg));
                    }

                    @Override
                    public void onPlayOnline(String playUrl) {
                        resourceUrl = playUrl;
                        renderVideoAd(loadedAd, finalInLine);
                    }

                    @Override
                    public void onDownloaded(File file, boolean ok) {
                        // The file is recorded and attached even when ok is false; in that case
                        // nothing renders and no error is raised here.
                        cachedFile = file;
                        if (videoAd != null) {
                            videoAd.setCacheFile(file);
                        }
                        if (ok) {
                            renderVideoAd(loadedAd, finalInLine);
                        }
                    }

                    @Override
                    public void onLocalFile(File file) {
                        cachedFile = file;
                        renderVideoAd(loadedAd, finalInLine);
                    }
                }, eventReporter);
    }

    /**
     * The flag is stored in the inherited loaded field. measureView must run before callbackOf,
     * because the impression reads width and height.
     */
    public void loadAd(BXBannerAdListener adListener, boolean loaded) {
        this.adListener = adListener;
        this.loaded = loaded;
        try {
            measureView();
            VastLoadListener listener = new VastLoadListener() {
                @Override
                public void onAdsReceived(List<VAST.Ad.InLine> list) {

                }

                @Override
                public void onError(InnerError error) {
                    // Request and parse errors reach the listener directly, without the logging
                    // that notifyError adds.
                    if (adListener != null)
                        adListener.onFailed(error.toBxError());
                }

                @Override
                public void onLoadStart() {
                    // handleBidResponse calls this synchronously for non-video bids; it is the
                    // image branch signal.
                    try {
                        if (bid != null) {
                            loadImageAd();
                        } else {
                            notifyError(InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, "图片广告内容为空"));
                        }
                    } catch (Throwable e) {
                        notifyError(InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, "图片广告数据处理异常: " + e)
                                .withCause(e));
                    }
                }

                @Override
                public void onAdReceived(VAST.Ad.InLine inline) {
                    try {
                        // Both the selected bid and a parsed inline are required; if either is
                        // missing, the failure is reported as empty video content.
                        if (bid != null && inline != null) {
                            loadVideoAd(inline);
                        } else {
                            notifyError(InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, "视频广告内容为空"));
                        }
                    } catch (Throwable e) {
                        notifyError(InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, "视频广告数据处理异常: " + e)
                                .withCause(e));
                    }
                }
            };
            callbackOf(listener);
        } catch (Throwable e) {
            notifyError(InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, "数据请求出错 : " + e).withCause(e));
        }
    }

    /**
     * Does nothing until setCallback has been called; BannerLoader's callback keeps the object as
     * its pending, cancellable request.
     */
    public final void dispatchResult(Cancelable ad) {
        if (resultCallback != null && ad != null) {
            resultCallback.onResult(ad);
        }
    }

    /**
     * Logs the error, then forwards it as a BxError; the log is still written after onStart has
     * cleared adListener.
     */
    private void notifyError(InnerError innerError) {
        AdLogger.logError(logTag + innerError.getMessage());
        if (adListener != null) {
            adListener.onFailed(innerError.toBxError());
        }
    }

    /**
     * 视频渲染
     */
    public final void renderVideoAd(LoadedAd loadedAd, VAST.Ad.InLine finalInLine) {
        // Needs the request, config, inline and bid, plus at least one source: the cached file or
        // the online URL. The other source may be null when passed to the player.
        try {
            if (videoAd != null && loadedAd != null && finalInLine != null && bid != null
                    && (cachedFile != null || !TextUtils.isEmpty(resourceUrl))) {

                VideoPlayer player = new VideoPlayer(context);

                player.prepareEarly(resourceUrl, cachedFile);

                AdSessionCallback eventListener = this.eventReporter;
                if (eventListener != null) {
                    // The session start is reported before the request is built and shown.
                    eventListener.onSessionStart();
                }

                AdRequestContext.Builder builder = new AdRequestContext.Builder();
                builder.setContext(context);
                builder.setAdConfig(loadedAd);
                builder.setVastInline(finalInLine);
                builder.setBid(bid);
                builder.setPlacementId(resourceUrl);
                builder.setCacheFile(cachedFile);
                builder.setLoadTimeoutMillis(timeoutMs);
                builder.setRenderTimeoutMillis(startTime);
                builder.setAdId(responseId);
                builder.setWidth(width);
                builder.setHeight(height);
                builder.setListener(adListener);
                builder.setLoader(stateTracker);
                builder.setTracker(player);
                AdRequestContext request = builder.build();

                videoAd.show(request);
            } else {
                notifyError(InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, "视频资源获取失败"));
            }
        } catch (Throwable e) {
            notifyError(InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, "渲染成功后处理异常: " + e)
                    .withCause(e));
        }
    }

    @Override
    public void attach(AdEventHandler requestContext, AdLifecycleListener eventReporter, AdChainTracker bidTracker) {
        super.attach(requestContext, eventReporter, bidTracker);
        if (imageAd != null) {
            imageAd.load(this.requestContext, this.eventReporter);
        }
        if (videoAd != null) {
            videoAd.load(this.requestContext, this.eventReporter);
        }
    }

    public final void callbackOf(VastLoadListener loadListener) {
        // 使用 builder 创建 request
        AdData.BidRequest.Imp imp = AdRequestBuilder.InstanceHolder.getInstance().buildVideoImp(config, width, height);
        // Transport errors go to loadListener.onError. Empty bid lists and parse exceptions go
        // through notifyError instead.
        requestAd(context, imp, config, new BidLoadListener() {
            @Override
            public void onError(InnerError error) {
                loadListener.onError(error);
            }

            @Override
            public void onBidsReceived(List<AdData.BidResponse.SeatBid.Bid> bids) {
                try {
                    // startTime and responseId still hold the values from the previous response
                    // here, because handleBidResponse sets them afterwards.
                    AdLogger.logDebug(logTag + "广告请求成功的时间: " + startTime + " ms,responseId : " + responseId);
                    if (bids == null || bids.isEmpty()) {
                        notifyError(InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED,
                                "视频数据为空"));
                        return;
                    }
                    handleBidResponse(bids, loadListener);
                } catch (Throwable e) {
                    notifyError(InnerError.fromErrorCodeWithMessage(
                            BxErrorCode.AD_LOAD_FAILED, "数据解析异常: " + e).withCause(e));
                }
            }
        });

    }

    public interface ResultCallback {
        void onResult(Cancelable cancel);
    }

    public ResultCallback resultCallback;

    public void setCallback(ResultCallback cb) {
        this.resultCallback = cb;
    }

    /**
     * 处理成功广告响应
     */
    public final void handleBidResponse(List<AdData.BidResponse.SeatBid.Bid> bids, VastLoadListener loadListener) {
        // A new id and start time are created on every response, so any earlier state tracker is
        // reset and replaced below.
        startTime = System.currentTimeMillis();
        responseId = UUID.randomUUID().toString();

        // A null selection means no usable bid was found; the load stops with an error and bid
        // keeps its previous value.
        BidResponseUtils.SelectedBid selectedBid = BidResponseUtils.selectBid(bids);
        if (selectedBid == null) {
            notifyError(InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, "广告adm数据为空"));
            return;
        }

        bid = selectedBid.bid;
        // 初始化状态管理器
        if (stateTracker != null) {
            stateTracker.reset();
        }
        stateTracker = new AdStateTracker(responseId);
        // 设置缓存时长
        int cacheAdTime = selectedBid.expiryMillis;
        // A positive expiry from the bid takes priority. Otherwise video bids use the long cache
        // duration and all other formats use the short one.
        if (cacheAdTime > 0) {
            timeoutMs = cacheAdTime;
        } else {
            timeoutMs = selectedBid.adFormat == BidResponseUtils.AdFormat.VIDEO ? AppConstants.LONG_CACHE_DURATION_MS
                    : AppConstants.SHORT_CACHE_DURATION_MS;
        }
        // 分类型渲染
        if (selectedBid.adFormat == BidResponseUtils.AdFormat.VIDEO) {
            // Parsing is asynchronous, so rendering happens later in onAdReceived. The image
            // branch renders synchronously, before the media type is set.
            VastParser.getInstance().parseVastAsync(selectedBid.adm, loadListener);
            // Without a bid tracker, the MRAID flag and price below are also skipped.
            if (bidTracker == null) return;
            bidTracker.setMediaType("video");
        } else {
            loadListener.onLoadStart();
            if (bidTracker == null) return;
            bidTracker.setMediaType("image");
        }
        bidTracker.setIsMraid(MraidUtils.isMraidAd(selectedBid.adm, bid));
        bidTracker.setPrice(bid.getPrice());
    }

    @Override
    public void onStart() {
        try {
            AdLogger.logError(logTag + "开始执行页面销毁接口");
            if (videoAd != null) {
                videoAd.delegate.destroy();
                videoAd = null;
            }
            if (imageAd != null) {
                imageAd.delegate.destroy();
                imageAd = null;
            }
            config = null;
            adListener = null;
            bid = null;
            cachedFile = null;
            resourceUrl = null;
            startTime = 0;
            if (this.stateTracker != null) {
                this.stateTracker.reset();
                stateTracker = null;
            }
        } catch (Throwable t) {
            ErrorLogger.log(logTag + "页面销毁异常: ", t);
        }
    }
}
