/*
 * Holds the bid response for one ad load and turns it into a LoadedAd that the host shows.
 * loadCreatives records the request time, a fresh responseId, the bids and their expiry, then
 * hands the bids to MultiCreativeHelper and forwards the extracted VAST InLines or bids to a
 * VastLoadListener. Resources are then prepared either by loadVast/loadVastList for video or by
 * renderHtml for markup; both end in onRendered, which marks the LoadedAd ready and passes it to
 * the subclass through onDisplayReady. The LoadedAd built by createDisplay or createVideoDisplay
 * checks readiness and expiry before delegating to an AdContext, and routes bid win, bid loss and
 * destroy back into this object.
 */
package com.alsatro.sdk.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alsatro.sdk.chain.AdChainTracker;
import com.alsatro.sdk.R.AdEventHandler;
import com.alsatro.sdk.R.AdLifecycleListener;
import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.ads.utils.MultiCreativeHelper;
import com.alsatro.sdk.ad2.AdResponseListener;
import com.alsatro.sdk.adlistener.VastLoadListener;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.config3.AppConstants;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.AesUtils;
import com.alsatro.sdk.mraid.MraidUtils;
import com.alsatro.sdk.omsdk.OmSdkJsLoader;
import com.alsatro.sdk.player.AdContext;
import com.alsatro.sdk.model.LoadedAd;
import com.alsatro.sdk.tracking.TrackingReporter;
import com.alsatro.sdk.vast.AdClickUtils;
import com.alsatro.sdk.vast.VideoResourceLoader;
import com.iab.omid.library.bluexadai.ScriptInjector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Subclasses supply the five abstract hooks, and each is called from one path here: onDisplayReady
 * from onRendered, clearResources from onStart, onShowError from callbackOf, onRenderError from
 * onRenderFailed and onRenderMessage from onShowFailed.
 */
public abstract class BaseAd3 extends BaseAd2 {
    /**
     * One listener is shared by both show paths; setInteractionAdListener and setRewardAdListener
     * both overwrite it, so the last one set is the one passed to the player.
     */
    public BXTemplateAd.BaseAdListener listener;
    /**
     * Replaced by a new random UUID on every loadCreatives call and reset to empty by onStart.
     */
    public String responseId = "";
    /**
     * Epoch milliseconds set in loadCreatives; isValid checks it for expiry, and it is the base of
     * the duration value given to the LoadedAd.
     */
    public long requestTime = 0L;
    /**
     * Winning price from notifyBiddingSuccess; it stays 0 until then, and attach only pushes it to
     * the tracker when it is positive.
     */
    public double price = 0;
    public AdContext player;
    public File cacheFile;
    public Context appContext;
    /**
     * renderHtml marks this callback ready on success; when it is null, that success step does
     * nothing.
     */
    public LoadedAd displayCallback;
    public BXAdConfig adConfig;
    /**
     * Bids in response order; index 0 is the primary bid whose price, expiry, nurl and lurl are
     * treated specially.
     */
    public List<AdData.BidResponse.SeatBid.Bid> bids;

    /**
     * Filled by renderHtml with one wrapped page per usable bid and read by the show path of
     * createVideoDisplay.
     */
    public List<String> htmlList = new ArrayList<>();
    public String videoPath;
    /**
     * Read by the show path of createDisplay and passed to the player.
     */
    public List<VAST.Ad.InLine> inLines;

    public abstract void onDisplayReady(LoadedAd loadedAd);

    public abstract void clearResources();

    public abstract void onShowError(InnerError innerError);

    public abstract void onRenderError(InnerError innerError);

    public abstract void onRenderMessage(String message);

    public BaseAd3(Context context, BXAdConfig bxAdConfig) {
        super(context);
        // Only the application context is kept, so an Activity passed in is not retained through
        // this field.
        this.appContext = context.getApplicationContext();
        this.adConfig = bxAdConfig;
    }

    /**
     * 上报竞价信息
     *
     * @param price 广告实际竞价价格
     */
    public void notifyBiddingFailed(double price, int reason) {
        // The first bid is reported through its lurl with the price passed in. Every other bid is
        // reported through its lurl with its own price.
        if (bids != null && !bids.isEmpty()) {
            for (int i = 0; i < bids.size(); i++) {
                if (i == 0) {
                    if (bids.get(0) != null) {
                        TrackingReporter.reportAuction(bids.get(0).getLurl(), price, false, reason);
                    }
                } else {
                    if (bids.get(i) != null) {
                        TrackingReporter.reportAuction(bids.get(i).getLurl(), bids.get(i).getPrice(), false, reason);
                    }
                }
            }
        } else {
            // With no bids, no loss notice is sent and only the error is logged.
            AdLogger.logError(getTag() + "AD对象为空,竞价失败无法上报");
        }
    }

    public LoadedAd createDisplay(AdContext player) {
        // A one-element array lets the anonymous LoadedAd be built, handed to reportBidDetails and
        // returned through the same reference.
        final LoadedAd[] loadedAds = new LoadedAd[1];

        loadedAds[0] = new LoadedAd() {
            public final void showAd(Activity activity) {
                try {
                    // onClose is signalled before any check, so it fires even when the show then
                    // fails.
                    if (requestContext != null) {
                        requestContext.onClose();
                    }
                    if (adConfig == null) {
                        onShowFailed("视频播放失败，资源为空");
                        return;
                    }
                    if (inLines == null || inLines.isEmpty()) {
                        onShowFailed("视频播放失败，InLine列表为空");
                        return;
                    }
                    /* 检测该广告是否有效 */
                    if (!isReady() || !isValid(requestTime, getTag())) {
                        onShowFailed("广告已过期,播放失败");
                        return;
                    }
                    if (activity != null) {

                        // The player receives the config, InLines, bids, request time, winning
                        // price, responseId and the current listener.
                        player.show(activity, adConfig, inLines, bids, requestTime, price, responseId, listener);
                    } else {
                        onShowFailed("传入的Activity为空,视频播放失败");
                    }
                } catch (Throwable t) {
                    AdLogger.logError(getTag() + "广告显示出现异常 : " + t);
                    if (requestContext != null) {
                        InnerError innerError = InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_SHOW_FAILED, getTag() + "广告显示出现异常: " + t.getMessage()).withCause(t);
                        requestContext.onError(innerError);
                    }
                }
            }

            @Override
            public boolean isReady() {
                return ready && isValid(requestTime, getTag());
            }

            @Override
            public void showRewardVideoAd(Activity activity) {
                showAd(activity);
            }

            @Override
            public void showInteractionAd(Activity activity) {
                showAd(activity);
            }

            @Override
            public void setInteractionAdListener(BXTemplateAd.InteractionAdListener listener) {
                BaseAd3.this.listener = listener;
            }

            @Override
            public void setRewardAdListener(BXTemplateAd.RewardAdListener listener) {
                BaseAd3.this.listener = listener;
            }

            @Override
            public void destroy() {
                // Destroying the LoadedAd runs onStart, which clears this object's per-load state.
                BaseAd3.this.onStart();
            }

            @Override
            public void biddingSuccess(double advertisingCost) {
                notifyBiddingSuccess(advertisingCost);
            }

            @Override
            public void biddingFailed(double advertisingCost, int reason) {
                notifyBiddingFailed(advertisingCost, reason);
            }
        };
        // Copies the first bid's price, an expiry of requestTime plus timeoutMs, and stage 4 onto
        // the new LoadedAd before it is returned.
        reportBidDetails(loadedAds[0]);
        return loadedAds[0];
    }

    public void setPlayer(AdContext player) {
        this.player = player;
    }


    /**
     * 渲染失败回调
     */
    public void onRenderFailed(String message) {
        // Each callback below is wrapped on its own, so a failure in eventReporter still lets
        // onRenderError run.
        AdLogger.logError(getTag() + message);
        InnerError innerError = InnerError.fromErrorCodeWithMessage(BxErrorCode.RESOURCE_RENDER_FAILED, message);
        try {
            if (eventReporter != null) {
                eventReporter.onSessionError(innerError);
            }
        } catch (Throwable ignore) {

        }
        try {
            onRenderError(innerError);
        } catch (Throwable ignore) {

        }
    }

    /**
     * 展示失败回调
     */
    public void onShowFailed(String message) {
        AdLogger.logError(getTag() + message);
        // The error sent upstream carries the tag prefix, while onRenderMessage receives the bare
        // message.
        InnerError innerError = InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_SHOW_FAILED, getTag() + message);
        try {
            if (requestContext != null) {
                requestContext.onError(innerError);
            }
        } catch (Throwable ignore) {

        }
        try {
            onRenderMessage(message);
        } catch (Throwable ignore) {

        }
    }

    public void reportBidSuccess(LoadedAd displayCallback) {
        if (displayCallback != null) {
            if (bids != null && !bids.isEmpty()) {
                // Same as reportBidDetails but leaves the stage untouched; for example,
                // requestTime 1000 with timeoutMs 30000 gives a duration value of 31000.
                displayCallback.setPrice(bids.get(0).getPrice());
                displayCallback.setDuration(requestTime + timeoutMs);
            }
        }
    }

    public void reportBidDetails(LoadedAd displayCallback) {
        if (displayCallback != null) {
            if (bids != null && !bids.isEmpty()) {
                displayCallback.setPrice(bids.get(0).getPrice());
                displayCallback.setDuration(requestTime + timeoutMs);
                displayCallback.setStage(4);
            }
        }
    }

    public void renderHtml() {
        try {
            AdLogger.logDebug(getTag() + "开始渲染");
            // Only null is rejected here; an empty list falls through to the htmlList check below.
            if (bids == null) {
                onRenderFailed("广告对象为空");
                return;
            }
            for (AdData.BidResponse.SeatBid.Bid bid : bids) {
                String adm = bid.getAdm();
                // Bids without markup are skipped rather than failing the whole render.
                if (TextUtils.isEmpty(adm)) {
                    continue;
                }
                // Each adm is wrapped in a full-width, non-zoomable, margin-free page with a
                // transparent background, after its ${AUCTION_PRICE} macro is replaced by the
                // AesUtils-encrypted string form of that bid's price.
                String html = String.format("<html><head>" + "<meta name=\"viewport\" content=\"width=device-width,initial" + "-scale=1,maximum-scale=1,user-scalable=no\"><style>body{margin:0;padding" + ":0;" + "background-color:transparent;}</style></head><body>%s</body></html>",
                        adm.replace("${AUCTION_PRICE}", AesUtils.encrypt(bid.getPrice() + "")));
                try {
                    // The OM SDK script is injected only for bids that list OMID_1 among their API
                    // frameworks, and only when the loaded script is non-empty; otherwise the page
                    // is added unchanged.
                    if (bid.getApiValueList().contains(AdData.APIFramework.OMID_1.getNumber())) {
                        String omcontentString = OmSdkJsLoader.loadOmSdkJs(appContext);
                        if (!omcontentString.isEmpty()) {
                            html = ScriptInjector.injectScriptContentIntoHtml(omcontentString, html);
                        }
                    } else {
                        AdLogger.logError(getTag() + "当前广告不支持OM验证");
                    }
                    htmlList.add(html);
                } catch (Throwable t) {
                    // A failure here drops only this bid's page, and the loop goes on with the
                    // next bid.
                    AdLogger.logError(getTag() + "使用OM-SDK加载WebView异常 : " + t);
                }
            }
            // Succeeds when htmlList holds at least one page; this method only appends to the
            // list.
            if (htmlList == null || htmlList.isEmpty()) {
                onRenderFailed("所有 Offer 的 HTML 内容都为空");
                return;
            }
            // Uses the displayCallback field, since this method takes no callback parameter.
            onRendered(displayCallback);
        } catch (Throwable t) {
            // A null bid in the list, or any other unexpected throwable, ends up here as a render
            // failure.
            onRenderFailed("广告渲染异常: " + t);
        }
    }

    /**
     * 上报竞价信息
     *
     * @param price 广告实际竞价价格
     */
    public void notifyBiddingSuccess(double price) {
        // The price is kept for the show path and attach, and is mirrored into the tracker at
        // once.
        this.price = price;
        if (bidTracker != null) {
            bidTracker.setPrice(price);
        }
        if (bids != null && !bids.isEmpty()) {
            for (int i = 0; i < bids.size(); i++) {
                if (i == 0) {
                    if (bids.get(0) != null) {
                        // The first bid's nurl gets the price passed in, and every other bid's
                        // nurl gets its own price; -1 is passed as the reason for wins.
                        TrackingReporter.reportAuction(bids.get(0).getNurl(), price, true, -1);
                    }
                } else {
                    if (bids.get(i) != null) {
                        TrackingReporter.reportAuction(bids.get(i).getNurl(), bids.get(i).getPrice(), true, -1);
                    }
                }
            }
        } else {
            AdLogger.logError(getTag() + "AD对象为空,竞价成功上报失败");
        }
    }

    public LoadedAd createVideoDisplay(AdContext videoPlayer) {
        final LoadedAd[] loadedAds = new LoadedAd[1];
        // Same structure as createDisplay, but it shows the rendered htmlList instead of VAST
        // InLines and requires bids rather than adConfig.
        loadedAds[0] = new LoadedAd() {
            public final void showAd(Activity activity) {
                try {
                    if (requestContext != null) {
                        requestContext.onClose();
                    }
                    if (bids == null || bids.isEmpty()) {
                        onShowFailed("广告数据为空,视频播放失败");
                        return;
                    }
                    if (htmlList == null || htmlList.isEmpty()) {
                        onShowFailed("视频内容为空,播放失败");
                        return;
                    }
                    /* 检测该广告是否有效 */
                    if (!isReady()) {
                        onShowFailed("广告已过期,播放失败");
                        return;
                    }
                    /* 检测该广告是否有效 */
                    if (!isValid(requestTime, getTag())) {
                        onShowFailed("广告已过期,播放失败");
                        return;
                    }
                    if (activity != null) {
                        // Unlike createDisplay, no adConfig, requestTime or InLines are passed;
                        // the player gets the HTML pages, bids, winning price, responseId and
                        // listener.
                        videoPlayer.show(activity, htmlList, bids, price, responseId, listener);
                    } else {
                        onShowFailed("传入的Activity为空,视频播放失败");
                    }
                } catch (Throwable t) {
                    AdLogger.logError(getTag() + "广告显示出现异常 : " + t);
                    if (requestContext != null) {
                        InnerError innerError = InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_SHOW_FAILED, getTag() + "广告显示出现异常: " + t.getMessage()).withCause(t);
                        requestContext.onError(innerError);
                    }
                }
            }

            @Override
            public boolean isReady() {
                return ready && isValid(requestTime, getTag());
            }

            @Override
            public void showRewardVideoAd(Activity activity) {
                showAd(activity);
            }

            @Override
            public void showInteractionAd(Activity activity) {
                showAd(activity);
            }

            @Override
            public void setInteractionAdListener(BXTemplateAd.InteractionAdListener listener) {
                BaseAd3.this.listener = listener;
            }

            @Override
            public void setRewardAdListener(BXTemplateAd.RewardAdListener listener) {
                BaseAd3.this.listener = listener;
            }

            @Override
            public void destroy() {
                BaseAd3.this.onStart();
            }

            @Override
            public void biddingSuccess(double advertisingCost) {
                notifyBiddingSuccess(advertisingCost);
            }

            @Override
            public void biddingFailed(double advertisingCost, int reason) {
                notifyBiddingFailed(advertisingCost, reason);
            }
        };
        // Copies price and expiry, but no stage, onto the LoadedAd.
        reportBidSuccess(loadedAds[0]);
        return loadedAds[0];
    }

    @Override
    public void onStart() {
        // Teardown reached from LoadedAd.destroy: it clears the per-load fields, then lets the
        // subclass free its own resources; a throwable is only logged.
        try {
            AdLogger.logError(getTag() + "开始执行页面销毁接口");
            if (!TextUtils.isEmpty(responseId)) {
                responseId = "";
            }
            // With adConfig null, a later showAd from createDisplay stops at its config check.
            adConfig = null;
            cacheFile = null;
            requestTime = 0L;
            listener = null;
            clearResources();
        } catch (Throwable t) {
            AdLogger.logError(getTag() + "页面销毁异常: " + t);
        }
    }

    /**
     * 加载数据
     */
    public void loadVast(VAST.Ad.InLine inLine, final LoadedAd displayCallback) {
        // Each callback that yields a playable source stores it in videoPath or cacheFile and then
        // calls onRendered; errors become render failures.
        new VideoResourceLoader(appContext, inLine, getTag(), new VideoResourceLoader.VideoLoadCallback() {
            @Override
            public void onError(String error) {
                onRenderFailed(error);
            }

            @Override
            public void onPlayOnline(String videoUrl) {
                videoPath = videoUrl;
                onRendered(displayCallback);
            }

            @Override
            public void onDownloaded(File file, boolean shouldPlay) {
                cacheFile = file;
                // A finished download only marks the ad ready when the loader says it should play;
                // otherwise the file is just stored.
                if (shouldPlay) {
                    onRendered(displayCallback);
                }
            }

            @Override
            public void onLocalFile(File cacheFile) {
                BaseAd3.this.cacheFile = cacheFile;
                onRendered(displayCallback);
            }
        }, eventReporter);
    }

    /**
     * 加载多个 Offer 的视频资源
     * 策略：
     * 1. 第1个Offer：验证在线播放和下载
     * 2. 其他Offer：仅下载资源，不验证
     *
     * @param inLines     Offer InLine列表
     * @param displayCallback 渲染成功的回调
     */
    public void loadVastList(List<VAST.Ad.InLine> inLines, final LoadedAd displayCallback) {
        if (inLines == null || inLines.isEmpty()) {
            onRenderFailed("Offer InLine列表为空");
            return;
        }

        // 遍历所有Offer
        for (int i = 0; i < inLines.size(); i++) {
            VAST.Ad.InLine inLine = inLines.get(i);

            // Only the first InLine is tied to displayCallback, so readiness and render failure
            // depend on it alone.
            if (i == 0) {
                // 第1个Offer：完整验证（在线播放+下载）
                loadVast(inLine, displayCallback);
            } else {
                // 其他Offer：仅下载，不验证在线播放
                preloadSilently(inLine);
            }
        }
    }

    /**
     * 静默下载多Offer资源
     * 不验证在线播放，仅负责下载资源到本地
     *
     * @param inLine Offer数据
     */
    public final void preloadSilently(VAST.Ad.InLine inLine) {
        // None of these callbacks stores the result or touches readiness; every outcome is only
        // logged.
        new VideoResourceLoader(appContext, inLine, getTag(), new VideoResourceLoader.VideoLoadCallback() {
            @Override
            public void onError(String error) {
                // 静默下载失败不影响主流程，仅记录日志
                AdLogger.logDebug(getTag() + "多Offer视频下载失败（静默下载，不影响主流程）: " + error);
            }

            @Override
            public void onPlayOnline(String videoUrl) {
                // 多Offer只需要本地缓存，忽略在线播放
                AdLogger.logDebug(getTag() + "多Offer视频支持在线播放（静默下载）: " + videoUrl);
            }

            @Override
            public void onDownloaded(File file, boolean shouldPlay) {
                // 仅记录下载成功
                AdLogger.logDebug(getTag() + "多Offer视频下载完成（静默下载）: " + (file != null ? file.getAbsolutePath() : "null"));
            }

            @Override
            public void onLocalFile(File file) {
                // 本地文件已存在
                AdLogger.logDebug(getTag() + "多Offer视频资源已存在（静默下载）: " + (file != null ? file.getAbsolutePath() : "null"));
            }
        }, eventReporter);
    }

    /**
     * 统一错误信息回调
     */
    public void callbackOf(InnerError innerError) {
        // Logs the message, then hands the error to onShowError and swallows anything it throws.
        AdLogger.logError(getTag() + innerError.getMessage());
        try {
            onShowError(innerError);
        } catch (Throwable ignore) {

        }
    }

    /**
     * 渲染成功回调
     */
    public void onRendered(LoadedAd loadedAd) {
        // A null LoadedAd is ignored. setReady comes before onDisplayReady, so the subclass
        // receives an object already marked ready; if either call throws, the ad is reported as a
        // render failure.
        if (loadedAd != null) {
            try {
                loadedAd.setReady(true);
                onDisplayReady(loadedAd);
            } catch (Throwable t) {
                onRenderFailed("渲染成功回调出现异常: " + t);
            }
        }
    }

    public void loadCreatives(List<AdData.BidResponse.SeatBid.Bid> bids, final VastLoadListener vastListener) {
        try {
            // The time and responseId are refreshed before the empty check, so even a failed load
            // replaces them.
            requestTime = System.currentTimeMillis();
            responseId = UUID.randomUUID().toString();
            AdLogger.logDebug(getTag() + "广告请求成功的时间: " + requestTime + " ms,responseId : " + responseId);
            if (bids == null || bids.isEmpty()) {
                callbackOf(InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, "视频数据为空"));
                return;
            }
            this.bids = bids;
            if (bidTracker != null) {
                bidTracker.setPrice(bids.get(0).getPrice());
                bidTracker.setAuctionId(AdClickUtils.buildHotAreaTag(bids.get(0)));
            }
            // Expiry comes from the first bid only; for example, exp 30 gives timeoutMs 30000,
            // while exp 0 falls back to AppConstants.LONG_CACHE_DURATION_MS.
            int expSeconds = bids.get(0).getExp();  // 秒
            int expMillis = expSeconds * 1000;       // 转换为毫秒
            timeoutMs = expMillis > 0 ? expMillis : AppConstants.LONG_CACHE_DURATION_MS;
            // Results arrive through this listener: a VAST result marks the tracker as video and
            // forwards the InLines, a bid result marks it as image and only calls onLoadStart, and
            // a failure becomes AD_LOAD_FAILED.
            MultiCreativeHelper.extractDataFromBidsAsync(bids, new AdResponseListener() {
                @Override
                public void onVastAdsReceived(List<VAST.Ad.InLine> inLines) {
                    if (inLines == null || inLines.isEmpty()) {
                        callbackOf(InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, "多Offer提取失败：InLine列表为空或数量不足"));
                        return;
                    }
                    if (bidTracker != null) {
                        bidTracker.setMediaType("video");
                        // Here bids is this method's parameter, captured by the anonymous
                        // listener.
                        bidTracker.setIsMraid(MraidUtils.isMraidAd(bids.get(0).getAdm(), bids.get(0)));
                    }
                    if (vastListener != null) {
                        vastListener.onAdsReceived(inLines);
                    }
                }

                @Override
                public void onBidsReceived(List<AdData.BidResponse.SeatBid.Bid> bids) {
                    if (bids == null || bids.isEmpty()) {
                        callbackOf(InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, "Offer图片广告提取失败：Bid列表为空"));
                        return;
                    }
                    if (bidTracker != null) {
                        bidTracker.setMediaType("image");
                        // Inside this callback, bids is the callback's own list, which shadows
                        // both the method parameter and the field.
                        bidTracker.setIsMraid(MraidUtils.isMraidAd(bids.get(0).getAdm(), bids.get(0)));
                    }
                    if (vastListener != null) {
                        vastListener.onLoadStart();
                    }
                }

                @Override
                public void onFailed(String error) {
                    callbackOf(InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, "Offer提取失败: " + error));
                }
            });

        } catch (Throwable t) {
            callbackOf(InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, "视频数据解析异常: " + t).withCause(t));
        }
    }

    @Override
    public void attach(AdEventHandler requestContext, AdLifecycleListener eventReporter, AdChainTracker bidTracker) {
        // super.attach runs first, so the requestContext and eventReporter fields are set before
        // they are passed to the player below.
        super.attach(requestContext, eventReporter, bidTracker);
        // 已有竞价价格时同步给追踪器
        if (bidTracker != null && price > 0) {
            bidTracker.setPrice(price);
        }
        if (player != null) {
            player.attach(this.requestContext, this.eventReporter);
        }
    }
}
