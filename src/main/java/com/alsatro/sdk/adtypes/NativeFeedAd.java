/*
 * Loads one self-rendered native feed ad and takes it from bid response through exposure, click
 * and teardown. loadAd sends a native impression request, keeps the first bid, parses its adm JSON
 * into a MultiCreativeMaterial and hands the caller an anonymous NativeAdBridge. The bridge's
 * registerNativeAdInteraction attaches a layout listener and click listeners to the host's view on
 * the main thread. A random responseId per response keys two static maps shared by all instances,
 * so each response reports exposure and the click callback at most once. onStart, also reached
 * through the bridge's destroy, removes those entries and clears the instance. Exposure sends
 * burl, custom event and imptracker reports with the price from biddingSuccess, and may start an
 * OM session that onStart later ends.
 */
package com.alsatro.sdk.adtypes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import com.alsatro.sdk.ad.BaseAd2;
import com.alsatro.sdk.adlistener.BidLoadListener;
import com.alsatro.sdk.appopen.ErrorReporter;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.nativead.BXFeedMaterial;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAd;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAdListener;
import com.alsatro.sdk.bridge.MultiCreativeMaterial;
import com.alsatro.sdk.bridge.NativeAdBridge;
import com.alsatro.sdk.bridge.NativeFeedMaterial;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.AesUtils;
import com.alsatro.sdk.device.UiUtils;
import com.alsatro.sdk.device.ViewClickListener;
import com.alsatro.sdk.log.ErrorLogger;
import com.alsatro.sdk.mraid.MraidUtils;
import com.alsatro.sdk.omsdk.VerificationParams;
import com.alsatro.sdk.omsdk2.OMSDKManager;
import com.alsatro.sdk.omsdk2.OmidAdSession;
import com.alsatro.sdk.chain.AdChainTracker;
import com.alsatro.sdk.R.AdEventHandler;
import com.alsatro.sdk.R.AdLifecycleListener;
import com.alsatro.sdk.tracking.AdRequestBuilder;
import com.alsatro.sdk.tracking.TrackingReporter;
import com.alsatro.sdk.vast.AdClickUtils;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeFeedAd extends BaseAd2 {
    /**
     * Prefix on every log line and tracker label; getTag returns the same text.
     */
    private final String logTag = "自渲染信息流->";

    @Override
    public String getTag() {
        return "自渲染信息流->";
    }

    // 页面曝光记录
    private static Map<String, Boolean> exposureFlags = new ConcurrentHashMap<>();
    // 页面点击记录
    private static Map<String, Boolean> clickFlags = com.alsatro.sdk.state.AdStateStore.clickFlags;
    /**
     * Parsed creative of the current bid; null until onBidsReceived parses adm and again after
     * onStart, so exposure and click code check it before use.
     */
    private MultiCreativeMaterial material;
    /**
     * Bridge handed to the caller in onSuccess; reportExposure treats a null or not-ready bridge
     * as expired and skips all reporting.
     */
    private NativeAdBridge bidAd;
    private BXAdConfig config;
    /**
     * Key into exposureFlags and clickFlags; a new UUID for each bid response, reset to empty by
     * onStart after its entries are removed.
     */
    private String responseId = "";
    /**
     * Wall-clock millis of the response; base for the bridge's expire time and for every isValid
     * check.
     */
    private long requestTime = 0;
    /**
     * Price given to biddingSuccess; stays 0 until then, so an exposure before a bidding result
     * reports 0.0 to every tracker and attach does not pass it on.
     */
    private double bidPrice = 0;
    private Context context;
    /**
     * First bid of the response; source of adm, nurl, lurl, the burl list, exp and price.
     */
    private AdData.BidResponse.SeatBid.Bid bid;
    private BXNativeAdListener nativeListener;
    /**
     * Host callback set by registerNativeAdInteraction; receives onAdShow from reportExposure and
     * onAdClick from the first click.
     */
    private BXNativeAd.NativeAdListener interactionListener;
    /**
     * Host's ad view; watched for first visibility and, by default, made clickable as a whole.
     */
    private View adView;
    /**
     * Per-instance guard so reportAdViewAppear calls requestContext.onShow at most once; onStart
     * resets it.
     */
    private boolean exposureReported;
    /**
     * OM verification data from an event 555 / method 2 tracker; when set and the bid supports
     * OMSDK, reportExposure builds omTracker from it.
     */
    private VerificationParams omSession;
    /**
     * Live OM session; created at exposure, ended and cleared in onStart.
     */
    private OmidAdSession omTracker;
    /**
     * Kept so onStart can detach it when the view never became visible.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Only stores context and config; nothing is requested until loadAd.
     */
    public NativeFeedAd(Context context, BXAdConfig config) {
        super(context);
        this.context = context;
        this.config = config;
    }

    private static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Runs once per response from the layout listener, after the exposure flag has been set and
     * the listener removed, so if the ad has expired by now the exposure is dropped with no later
     * retry. Order: base-class hooks and the host's onAdShow fire first, then third-party
     * trackers, then OM. One try wraps all of it, so an exception thrown by a callback skips every
     * report after it.
     */
    private void reportExposure() {
        try {
            if (bidAd == null || !bidAd.isReady() || !isValid(requestTime, logTag)) {
                AdLogger.logError(logTag + "广告资源已过期,曝光无效,不上报也不回调");
                return;
            }

            if (requestContext != null) {
                requestContext.onClick();
            }

            if (eventReporter != null) {
                eventReporter.onSessionEnd();
            }

            if (interactionListener != null) {
                interactionListener.onAdShow();
            }

            // 1、后台三方曝光
            if (bid != null) {
                // Each burl gets its own report, labelled with its index; for example the second
                // URL is logged as 三方-1. The raw bidPrice is passed here, not the encrypted form.
                List<String> burlList = AdClickUtils.getBurlList(bid);
                if (!burlList.isEmpty()) {
                    for (int i = 0; i < burlList.size(); i++) {
                        String url = burlList.get(i);
                        TrackingReporter.reportExposure(bidPrice, url, logTag + "三方-" + i);
                    }
                }
            }

            // 2、自定义event三方曝光
            if (material != null) {
                AdLogger.logDebug(logTag + "曝光事件上报竞胜价格 = " + bidPrice);
                // The price is turned into text first, for example 12.5 becomes 12.5 as a string,
                // and the encrypted result is shared by the event tracker and every imptracker.
                String trackerPrice = AesUtils.encrypt(bidPrice + "");
                TrackingReporter.reportExposureUrl(trackerPrice, material.getEventTrackerUrl(), logTag + "自定义Event");
                // 3、原生自带监控地址
                List<String> imptrackers = material.getImpTrackers();
                if (imptrackers != null && imptrackers.size() > 0) {
                    for (int i = 0; i < imptrackers.size(); i++) {
                        TrackingReporter.reportExposureUrl(trackerPrice, imptrackers.get(i), logTag);
                    }
                }
            }

            // OM验证
            if (OMSDKManager.supportsOmsdk(bid) && omSession != null) {
                // The session is built on the host's adView with the application context;
                // reportLoaded and reportImpression are then called back to back, and the session
                // stays in omTracker until onStart ends it.
                omTracker = OMSDKManager.createNativeSession(context.getApplicationContext(), adView, omSession, logTag);
                if (omTracker != null) {
                    omTracker.reportLoaded();
                    omTracker.reportImpression();
                }
            }

        } catch (Throwable e) {
            ErrorLogger.log(logTag + "曝光事件处理异常 : ", e);
        }
    }

    /**
     * Tears the instance down and is what the bridge's destroy calls: detaches the exposure
     * listener, ends OM, drops this response's entries from both static maps and nulls the loaded
     * state. With material null, a click listener still set on the host's views no longer
     * navigates.
     */
    @Override
    public void onStart() {
        try {
            AdLogger.logError(logTag + "开始执行页面销毁接口");
            // Cleared so a later registration can signal onShow again.
            exposureReported = false;
            if (adView != null && layoutListener != null) {
                // 页面曝光销毁
                adView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                layoutListener = null;
            }

            // OM Session释放
            if (omTracker != null) {
                OMSDKManager.endSession(omTracker);
                omTracker = null;
            }

            // 释放资源
            if (!TextUtils.isEmpty(responseId)) {
                if (clickFlags != null) {
                    clickFlags.remove(responseId);
                }
                if (exposureFlags != null) {
                    exposureFlags.remove(responseId);
                }
                responseId = "";
            }
            config = null;
            bid = null;
            interactionListener = null;
            material = null;
            bidAd = null;
            requestTime = 0;
        } catch (Throwable e) {
            ErrorLogger.log(logTag + "页面销毁异常: ", e);
        }
    }

    /**
     * Must run on the main thread, which registerNativeAdInteraction arranges. Installs the
     * first-visibility listener, then picks click targets: only the listed clickViews when the
     * config closes whole-view clicks and the list is non-empty, otherwise the whole adView.
     * Example: with isCloseNativeViewClick true but an empty list, the whole adView is still made
     * clickable.
     */
    private void bindViews(Context context, List<View> clickViews) {
        try {
            if (adView != null) {
                // 全局监听 View 是否初次曝光
                layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            // View 及其父容器均可见时才记录曝光
                            if (adView != null && adView.getGlobalVisibleRect(new Rect())) {
                                // The flag must already exist: it is put as false only when a bid
                                // arrives, so a view registered after onStart removed the key
                                // never reports.
                                if (exposureFlags != null && exposureFlags.containsKey(responseId) && !exposureFlags.get(responseId)) {
                                    // 记录事件
                                    reportAdViewAppear(adView);
                                    // Flag and listener removal happen before reportExposure, so
                                    // any later layout pass sees true and does nothing.
                                    exposureFlags.put(responseId, true);
                                    adView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    // 事件上报
                                    reportExposure();
                                }
                            }
                        } catch (Throwable e) {
                            ErrorLogger.log(logTag + "页面曝光出现异常 : ", e);
                            // A failure detaches the listener, so exposure is not retried for this
                            // view.
                            adView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                };
                adView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

                // 给指定view设置点击事件
                if (config != null && config.isCloseNativeViewClick() && (clickViews != null && clickViews.size() > 0)) {
                    AdLogger.logInfo(logTag + "开始给指定view设置点击事件,不再设置整个信息流View点击");
                    for (int i = 0; i < clickViews.size(); i++) {
                        bindClickListener(context, clickViews.get(i));
                    }
                } else {
                    // 整个信息流广告View设置点击事件
                    bindClickListener(context, adView);
                }
            } else {
                AdLogger.logError(logTag + "信息流自渲染View获取为空");
            }
        } catch (Throwable e) {
            ErrorLogger.log(logTag + "点击事件出现异常 : ", e);
        }
    }

    /**
     * Sends one request per call; the outcome arrives through BidLoadListener. isBid is stored in
     * the inherited loaded field. Failures from requestAd's onError go straight to nativeListener,
     * while failures found while handling the bids go through callbackOf, which also logs and
     * notifies eventReporter.
     */
    public void loadAd(BXNativeAdListener adListener, boolean isBid) {
        nativeListener = adListener;
        loaded = isBid;
        try {
            AdData.BidRequest.Imp imp = AdRequestBuilder.InstanceHolder.getInstance().buildNativeImp(context, config);
            requestAd(context, imp, config, new BidLoadListener() {
                @Override
                public void onError(InnerError innerError) {
                    try {
                        if (nativeListener != null) {
                            nativeListener.onFailed(innerError.toBxError());
                        }
                    } catch (Throwable e) {
                        // ignore
                    }
                }

                @Override
                public void onBidsReceived(List<AdData.BidResponse.SeatBid.Bid> bids) {
                    try {
                        // Timestamp and responseId are set for every response, even an empty one,
                        // before the bid is checked.
                        requestTime = currentTimeMillis();
                        responseId = UUID.randomUUID().toString();
                        AdLogger.logDebug(logTag + "广告请求成功的时间: " + requestTime + " ms,responseId : " +NativeFeedAd.this.responseId);
                        if (bids != null && bids.size() > 0) {
                            // Only the first bid is used; any further bids are ignored.
                            NativeFeedAd.this.bid = bids.get(0);
                            if (bid != null && !TextUtils.isEmpty(bid.getAdm())) {
                                try {
                                    // 填充页面曝光记录
                                    exposureFlags.put(responseId, false);
                                    clickFlags.put(NativeFeedAd.this.responseId, false);
                                    // 设置具体的超时时间
                                    if (bid.getExp() > 0) {
                                        // exp is in seconds, for example 1800 gives 1,800,000 ms;
                                        // zero or negative keeps the inherited timeoutMs.
                                        timeoutMs = bid.getExp() * 1000;
                                    }
                                    AdLogger.logInfoLong(logTag + "原生广告数据 : ", bid.getAdm());
                                    // 上报监测参数
                                    if (bidTracker != null) {
                                        // Media type is reported as image for every bid of this ad
                                        // type.
                                        bidTracker.setMediaType("image");
                                        bidTracker.setIsMraid(MraidUtils.isMraidAd(NativeFeedAd.this.bid.getAdm(), NativeFeedAd.this.bid));
                                        bidTracker.setPrice(bid.getPrice());
                                    }

                                    // 原生数据拼装
                                    material = new MultiCreativeMaterial();
                                    // adm must be a JSON object holding a native object; otherwise
                                    // the constructor throws into the catch below or the else
                                    // branch fails the load.
                                    JSONObject nativeJson = new JSONObject(bid.getAdm()).optJSONObject("native");
                                    if (nativeJson != null && nativeJson.length() > 0) {
                                        // 解析原生数据
                                        JSONObject linkObject = nativeJson.optJSONObject("link");
                                        if (linkObject != null && linkObject.length() > 0) {
                                            material.setLinkUrl(linkObject.optString("url"));
                                            material.setFallbackUrl(linkObject.optString("fallback"));
                                            material.setClickTrackers(UiUtils.jsonArrayToList(linkObject.optJSONArray("clicktrackers")));
                                        }

                                        // 解析assets
                                        JSONArray assetsArray = nativeJson.optJSONArray("assets");
                                        if (assetsArray != null && assetsArray.length() > 0) {
                                            // Assets are matched by numeric id alone; unknown ids
                                            // are skipped and a repeated id overwrites the earlier
                                            // value.
                                            for (int i = 0; i < assetsArray.length(); i++) {
                                                JSONObject assetItem = assetsArray.optJSONObject(i);
                                                if (assetItem != null && assetItem.length() > 0) {
                                                    int id = assetItem.optInt("id");
                                                    // 主图 img
                                                    if (id == 1) {
                                                        JSONObject imgObj = assetItem.optJSONObject("img");
                                                        if (imgObj != null && imgObj.length() > 0) {
                                                            material.setImageUrl(imgObj.optString("url"));
                                                        }
                                                    } else if (id == 2) { // title 标题
                                                        JSONObject titleObj = assetItem.optJSONObject("title");
                                                        if (titleObj != null && titleObj.length() > 0) {
                                                            material.setTitle(titleObj.optString("text"));
                                                        }
                                                    } else if (id == 3) { // desc 描述
                                                        JSONObject descObj = assetItem.optJSONObject("data");
                                                        if (descObj != null && descObj.length() > 0) {
                                                            material.setDescription(descObj.optString("value"));
                                                        }
                                                    } else if (id == 4) { // CTA 点击按钮
                                                        JSONObject ctaObj = assetItem.optJSONObject("data");
                                                        if (ctaObj != null && ctaObj.length() > 0) {
                                                            material.setButtonText(ctaObj.optString("value"));
                                                        }
                                                    } else if (id == 5) { // icon icon图标
                                                        JSONObject iconObj = assetItem.optJSONObject("img");
                                                        if (iconObj != null && iconObj.length() > 0) {
                                                            material.setIconUrl(iconObj.optString("url"));
                                                            // optInt gives 0 when w or h is missing.
                                                            material.setIconWidth(iconObj.optInt("w"));
                                                            material.setIconHeight(iconObj.optInt("h"));
                                                        }
                                                    } else if (id == 6) { // source 来源
                                                        JSONObject sourceObj = assetItem.optJSONObject("data");
                                                        if (sourceObj != null && sourceObj.length() > 0) {
                                                            material.setSource(sourceObj.optString("value"));
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        // 解析eventtrackers
                                        JSONArray eventArray = nativeJson.optJSONArray("eventtrackers");
                                        if (eventArray != null && eventArray.length() > 0) {
                                            // Only the two tracker kinds below are kept; a later
                                            // entry of the same kind replaces an earlier one.
                                            for (int i = 0; i < eventArray.length(); i++) {
                                                JSONObject eventItem = eventArray.optJSONObject(i);
                                                if (eventItem != null && eventItem.length() > 0) {
                                                    //  event1: 曝光上报    method1：Img
                                                    //  event555:  OM验证上报     method2: JS

                                                    int event = eventItem.optInt("event");
                                                    int method = eventItem.optInt("method");
                                                    String url = eventItem.optString("url");
                                                    if (event == 1 && method == 1) {
                                                        material.setEventTrackerUrl(url);
                                                    } else if (event == 555 && method == 2) {
                                                        // OM自定义信息
                                                        omSession = new VerificationParams();
                                                        omSession.setVerifyUrl(url);
                                                        // 验证参数
                                                        JSONObject extObject = eventItem.optJSONObject("ext");
                                                        if (extObject != null && extObject.length() > 0) {
                                                            // vendor_key is trimmed; both ext fields default to
                                                            // empty text when absent, and without ext only the
                                                            // verify URL is set.
                                                            String key = extObject.optString("vendor_key", "");
                                                            omSession.setVendorKey(key.trim());
                                                            omSession.setVerifyParams(extObject.optString("verification_parameters", ""));
                                                        }
                                                        AdLogger.logInfo(logTag + "服务器返回的OM验证参数 : " + omSession);
                                                    }
                                                }
                                            }
                                        }

                                        // imptracker 原生自带曝光监控
                                        material.setImpTrackers(UiUtils.jsonArrayToList(nativeJson.optJSONArray("imptrackers")));
                                        material.complete();
                                        AdLogger.logInfo(logTag + "原始广告数据解析完成 : " + material);
                                    } else {
                                        // Fails the load before bidAd is made, so nativeListener
                                        // gets onFailed and never onSuccess for this response.
                                        callbackOf(InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, logTag + "广告返回native为空"));
                                        return;
                                    }
                                } catch (Throwable throwable) {
                                    callbackOf(InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED,
                                            logTag + "数据解析异常: " + throwable).withCause(throwable));
                                    return;
                                }
                                // The bridge reads this instance's fields at call time, so its
                                // answers change once onStart clears them.
                                bidAd = new NativeAdBridge() {
                                    @Override
                                    public double getBidPrice() {
                                        return bid.getPrice();
                                    }

                                    @Override
                                    public BXFeedMaterial getNativeResponse() {
                                        // A new object for each call; when material is null it
                                        // comes back with default fields, and type is set to 2
                                        // only when filled.
                                        NativeFeedMaterial nativeData = new NativeFeedMaterial();
                                        try {
                                            if (material != null) {
                                                // 填充组装自渲染数据
                                                nativeData.type = 2;
                                                // 1、title
                                                nativeData.title = material.getTitle();
                                                // 2、desc
                                                nativeData.description = material.getDescription();
                                                // 3、main image
                                                nativeData.imageUrl = material.getImageUrl();
                                                // 4、icon
                                                nativeData.iconUrl = material.getIconUrl();
                                                // 5、btn
                                                nativeData.buttonText = material.getButtonText();
                                                // 6、source
                                                nativeData.source = material.getSource();
                                                // 7、重定向地址
                                                nativeData.linkUrl = material.getLinkUrl();
                                                // 8、备用地址
                                                nativeData.fallbackUrl = material.getFallbackUrl();
                                                // 9、点击事件三方集合
                                                nativeData.clickTrackers = material.getClickTrackers();
                                            } else {
                                                AdLogger.logError(logTag + "getNativeResponse()获取原始数据adm为空,广告数据获取失败");
                                            }
                                        } catch (Throwable e) {
                                            ErrorLogger.log(logTag + "自渲染数据组装异常 : ", e);
                                        }
                                        return nativeData;
                                    }

                                    @Override
                                    public boolean isReady() {
                                        // ready is set true right after construction; validity
                                        // against requestTime is checked again on each call, so
                                        // the same bridge turns not-ready once the ad expires.
                                        return ready && isValid(requestTime, logTag);
                                    }

                                    @Override
                                    public void biddingSuccess(double price) {
                                        // Stored for later exposure reports, which use whatever
                                        // value is here when the view first appears.
                                        bidPrice = price;
                                        // 上报监测参数
                                        if (bidTracker != null) {
                                            bidTracker.setPrice(price);
                                        }
                                        // 自渲染竞价成功Bxurl上报
                                        if (bid != null) {
                                            // Win notice goes to nurl with the winning price and
                                            // code -1; a loss notice uses lurl with the caller's
                                            // price and code.
                                            TrackingReporter.reportAuction(bid.getNurl(), price, true, -1);
                                        } else {
                                            AdLogger.logError(logTag + "AD对象为空,竞价成功无法上报");
                                        }
                                    }

                                    @Override
                                    public void biddingFailed(double loseBidPrice, int code) {
                                        // 自渲染竞价失败Bxurl上报
                                        if (bid != null) {
                                            TrackingReporter.reportAuction(bid.getLurl(), loseBidPrice, false, code);
                                        } else {
                                            AdLogger.logError(logTag + "AD对象为空,竞价失败无法上报");
                                        }
                                    }

                                    @Override
                                    public void registerNativeAdInteraction(final Context context, final View adView, final List<View> clickViews, final BXNativeAd.NativeAdListener adListener) {
                                        try {
                                            AdLogger.logDebug(logTag + "注册交互事件");
                                            if (requestContext != null) {
                                                requestContext.onClose();
                                            }
                                            if (eventReporter != null) {
                                                eventReporter.onSessionReset();
                                            }

                                            NativeFeedAd.this.adView = adView;
                                            NativeFeedAd.this.interactionListener = adListener;
                                            if (context != null) {
                                                if (UiUtils.isMainThread()) {
                                                    bindViews(context, clickViews);
                                                } else {
                                                    final Runnable action = new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            bindViews(context, clickViews);
                                                        }
                                                    };

                                                    if (context instanceof Activity) {
                                                        ((Activity) context).runOnUiThread(action);
                                                    } else {
                                                        PlatformSdk.MainHandlerHolder.getHandler().post(action);
                                                    }
                                                }
                                            } else {
                                                AdLogger.logError(logTag + "注册交互事件传入的Context为null");
                                            }
                                        } catch (Throwable e) {
                                            ErrorLogger.log(logTag + "注册交互事件异常 : ", e);
                                        }
                                    }

                                    @Override
                                    public void destroy() {
                                        onStart();
                                    }
                                };
                                // Expiry is the response time plus timeoutMs, for example
                                // 1,000,000 + 1,800,000 = 2,800,000 ms.
                                if (bidAd != null) {
                                    bidAd.setReady(true);
                                    bidAd.setExpireTime(requestTime + timeoutMs);
                                }
                                if (nativeListener != null) {
                                    nativeListener.onSuccess(bidAd);
                                }
                            } else {
                                // An empty adm and an empty bid list fail the same way, differing
                                // only in the message.
                                callbackOf(InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, logTag + "广告内容为空"));
                            }
                        } else {
                            callbackOf(InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, logTag + "数据为空"));
                        }
                    } catch (Throwable throwable) {
                        callbackOf(InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, logTag + "数据请求出错 : " + throwable).withCause(throwable));
                    }
                }
            });
        } catch (Throwable e) {
            callbackOf(InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, "广告请求异常 : " + e).withCause(e));
        }
    }

    /**
     * Shared failure path: logs, tells eventReporter, then the host; each call sits in its own try
     * so a throwing eventReporter still lets nativeListener hear the error.
     */
    private void callbackOf(InnerError e) {
        AdLogger.logError(logTag + e.getMessage());
        try {
            if (eventReporter != null) {
                eventReporter.onSessionError(e);
            }
        } catch (Throwable ignored) {
        }

        if (nativeListener != null) {
            try {
                nativeListener.onFailed(e.toBxError());
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public void attach(AdEventHandler requestContext, AdLifecycleListener listenerHolder, AdChainTracker bidTracker) {
        super.attach(requestContext, listenerHolder, bidTracker);
        // 上报监测参数
        if (bidTracker != null && bidPrice > 0) {
            bidTracker.setPrice(bidPrice);
        }
    }

    /**
     * Checks visibility again and adds isShown, which also needs every ancestor to be visible;
     * exposureReported limits onShow to once per instance until onStart.
     */
    private void reportAdViewAppear(View view) {
        try {
            if (!exposureReported && requestContext != null && view != null && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
                exposureReported = true;
                requestContext.onShow();
            }
        } catch (Throwable e) {
            ErrorReporter.logThrowable(e, new StringBuilder(logTag + "reportAdViewAppear 异常: "));
        }
    }

    /**
     * Replaces any click listener already on the view. Every click calls onVisibilityChanged(true)
     * and, while material is present, dispatches navigation; only the first click per responseId
     * fires onAdClick and the click reports.
     */
    private void bindClickListener(Context context, View view) {
        if (view != null) {
            view.setOnClickListener(new ViewClickListener() {
                @Override
                public void onViewClick(View view) {
                    try {
                        AdLogger.logError(logTag + "触发点击,判断是否需要回调,responseId = " + responseId + " -> " + ( clickFlags != null ? clickFlags.toString() : "集合为空"));

                        if (requestContext != null) {
                            requestContext.onVisibilityChanged(true);
                        }

                        // 给指定View设置点击事件,处理点击事件的onAdClick回调
                        if (clickFlags != null && clickFlags.containsKey(responseId) && !clickFlags.get(responseId)) {
                            // Set before the callback so a repeated or rapid click sees true and
                            // skips onAdClick and the reports.
                            clickFlags.put(responseId, true);
                            // 点击回调
                            if (interactionListener != null) {
                                interactionListener.onAdClick();
                            }

                            if (material != null) {
                                TrackingReporter.reportClicks(material.getClickReportUrls(), logTag);
                            }
                        }

                        // 处理点击URL跳转
                        if (material != null) {
                            // Navigation runs on every click, not just the first, so each tap
                            // opens the destination again.
                            String destinationUrl = material.getClickUrl();
                            AdClickUtils.dispatchAdClick(context, destinationUrl, null, requestContext, 1, "");
                        }
                    } catch (Throwable e) {
                        ErrorLogger.log(logTag + "给指定View设置点击事件,触发点击事件异常 :", e);
                    }
                }
            });
        }
    }
}
