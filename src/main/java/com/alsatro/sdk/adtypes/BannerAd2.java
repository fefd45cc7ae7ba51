/*
 * Loads one banner ad: it sizes the view from the screen width, requests a bid, and picks an image
 * or a video renderer from the bid's markup. requestBid keeps the first bid and sets responseId,
 * loadTime and timeoutMs. It then either starts async VAST parsing or calls onLoadStart directly.
 * The VastLoadListener built in loadAd turns each path into a LoadedAd and hands it to
 * BannerAdImpl, or to BannerVideoAdView once a video file or URL is available. These callbacks
 * share the bid, timing and renderer fields, so initView must run before the request, and failures
 * reach bannerListener through callbackOf.
 */
package com.alsatro.sdk.adtypes;

import android.content.Context;
import android.text.TextUtils;

import com.alsatro.sdk.ad.BaseAd2;
import com.alsatro.sdk.adlistener.BidLoadListener;
import com.alsatro.sdk.adlistener.VastLoadListener;
import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXBannerAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.banner.BannerAdImpl;
import com.alsatro.sdk.banner.BannerVideoAdView;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.config3.AppConstants;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.DeviceInfo2;
import com.alsatro.sdk.R.AdEventHandler;
import com.alsatro.sdk.R.AdLifecycleListener;
import com.alsatro.sdk.log.ErrorLogger;
import com.alsatro.sdk.model.AdSize;
import com.alsatro.sdk.model.LoadedAd;
import com.alsatro.sdk.mraid.MraidUtils;
import com.alsatro.sdk.chain.AdChainTracker;
import com.alsatro.sdk.tracking.AdRequestBuilder;
import com.alsatro.sdk.tracking.TrackingReporter;
import com.alsatro.sdk.vast.VastParser;
import com.alsatro.sdk.vast.VideoResourceLoader;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the state of the most recent load; each new bid response overwrites bid, responseId,
 * loadTime and timeoutMs.
 */
public class BannerAd2 extends BaseAd2 {
    public final String TAG = "Banner->";
    public int adWidth;
    public int adHeight;
    /**
     * A fresh random UUID per bid response; it is the key into the static loadedById and shownById
     * maps and is passed to both renderers.
     */
    public String responseId = "";


    /**
     * Wall-clock milliseconds when the bid response arrived; expiry and the isReady check are
     * measured from it.
     */
    public long loadTime = 0L;
    public Context context;
    public BXAdConfig adConfig;
    public BXTemplateAd.AdListener templateListener;
    /**
     * First bid of the last response; null before a response arrives and again after onStart
     * clears it.
     */
    public AdData.BidResponse.SeatBid.Bid bid;

    public BXBannerAdListener bannerListener;

    /**
     * Rendering a video needs at least one of videoFile or videoUrl; renderVideo rejects the load
     * when both are missing.
     */
    public File videoFile;
    public String videoUrl;

    /**
     * Each load creates at most one renderer, chosen by whether the markup is VAST.
     */
    public BannerVideoAdView videoRenderer;
    public BannerAdImpl imageRenderer;


    public BannerAd2(Context context, BXAdConfig adConfig) {
        super(context);
        this.context = context;
        this.adConfig = adConfig;
    }

    private void initView() {
        try {
            AdSize adSize = AdSize.DEFAULT;
            // These locals shadow the fields and hold the template size, while the fields receive
            // the size actually shown.
            int adWidth = adSize.getWidth();
            int adHeight = adSize.getHeight();

            int screenWidth = DeviceInfo2.getScreenWidth(this.context);
            //View左右各留20的间距
            int w = screenWidth - 40;
            this.adWidth = w;

            //根据屏幕宽度已经模板宽高比例重新计算实际要展示的广告高度
            float scale = w / (float) adWidth;
            float ajustHeight = adHeight * scale;
            // Rounding up gives 174 in that example, so the view is never shorter than the scaled
            // template.
            int finalHeight = (int) Math.ceil(ajustHeight); // 计算上限
            this.adHeight = finalHeight;

            AdLogger.logDebug("Banner->View实际展示尺寸,宽度 : " + this.adWidth + " ,height : " + this.adHeight);

        } catch (Throwable e) {
            // After this report, loadAd still goes on to requestBid with whatever adWidth and
            // adHeight already held, which is 0 on a first load.
            callbackOf(InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, "initView()->" + "异常 : " + e).withCause(e));
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void onStart() {
        // Acts as the teardown step: the LoadedAd destroy methods release their renderer and then
        // call this. It resets only the load fields; the renderers and the static maps are left
        // untouched.
        try {
            AdLogger.logError(TAG + "开始执行页面销毁接口");
            this.adConfig = null;
            this.bannerListener = null;
            this.bid = null;
            this.videoFile = null;
            this.videoUrl = null;
            this.loadTime = 0L;
        } catch (Throwable e) {
            ErrorLogger.log(TAG + "页面销毁异常: ", e);
        }

    }

    private void requestBid(final VastLoadListener listener) {
        try {
            // The impression is built from the display size computed by initView, so initView has
            // to run first.
            AdData.BidRequest.Imp buildImp = AdRequestBuilder.InstanceHolder.getInstance().buildVideoImp(adConfig, adWidth, adHeight);
            requestAd(context, buildImp, adConfig, new BidLoadListener() {
                @Override
                public void onBidsReceived(List<AdData.BidResponse.SeatBid.Bid> bids) {
                    try {
                        // Set before the bids are checked, so even an empty response updates
                        // loadTime and responseId.
                        loadTime = nowMillis();
                        responseId = UUID.randomUUID().toString();
                        AdLogger.logDebug(TAG + "广告请求成功的时间: " + loadTime + " ms,responseId : " + responseId);

                        // Only the first bid is used; any further bids in the list are ignored.
                        if (bids != null && bids.size() > 0) {
                            bid = bids.get(0);

                            if (bid != null && !TextUtils.isEmpty(bid.getAdm())) {
                                // Registers this response in the shared maps as neither loaded nor
                                // shown yet.
                                loadedById.put(responseId, false);
                                shownById.put(responseId, false);
                                String adm = bid.getAdm();
                                // exp is taken as seconds and converted to milliseconds, for
                                // example 30 becomes 30000.
                                int exp = bid.getExp();
                                exp = exp * 1000;
                                // The check is case-sensitive: only "<VAST" or "<vast" selects the
                                // video path, and any other markup is treated as an image ad.
                                if (adm.contains("<VAST") || adm.contains("<vast")) {
                                    if (exp > 0) {
                                        timeoutMs = exp;
                                    } else {
                                        // A zero or negative exp falls back to the long cache
                                        // duration for video, and to the short one for images
                                        // below.
                                        timeoutMs = AppConstants.LONG_CACHE_DURATION_MS;
                                    }
                                    // Parsing is asynchronous and reports later through
                                    // onAdReceived or onError, so the tracker fields below may be
                                    // set before parsing ends.
                                    VastParser.getInstance().parseVastAsync(adm, listener);
                                    // Without a tracker the ad details are simply not recorded;
                                    // parsing has already started, so the load still proceeds.
                                    if (bidTracker == null) return;
                                    //记录请求得到的广告详情，进行后续报告处理
                                    bidTracker.setMediaType("video");//媒体类型，区分视频图片
                                    bidTracker.setIsMraid(MraidUtils.isMraidAd(adm, bid));//是否是MRAID-广告彩页
                                    bidTracker.setPrice(bid.getPrice());
                                } else {
                                    if (exp > 0) {
                                        timeoutMs = exp;
                                    } else {
                                        timeoutMs = AppConstants.SHORT_CACHE_DURATION_MS;
                                    }
                                    // The image path calls onLoadStart synchronously, before the
                                    // tracker details are recorded.
                                    if (listener != null) listener.onLoadStart();
                                    if (bidTracker == null) return;
                                    //记录请求得到的广告详情，进行后续报告处理
                                    bidTracker.setMediaType("image");//媒体类型，区分视频图片
                                    bidTracker.setIsMraid(MraidUtils.isMraidAd(adm, bid));//是否是MRAID-广告彩页
                                    bidTracker.setPrice(bid.getPrice());
                                }
                            } else {
                                callbackOf(InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, "广告adm数据为空"));
                            }
                        } else {
                            callbackOf(InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, "视频数据为空"));
                        }
                    } catch (Throwable e) {
                        callbackOf(InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, "数据解析异常: " + e).withCause(e));
                    }
                }

                @Override
                public void onError(com.alsatro.sdk.common.error.InnerError error) {
                    // Request errors go straight to the load listener, which reports them without
                    // the logging that callbackOf adds.
                    if (listener != null) listener.onError(error);
                }
            });

        } catch (Throwable e) {
            callbackOf(InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, "请求失败 : " + e).withCause(e));
        }
    }

    public void loadAd(BXBannerAdListener listener, boolean cacheMode) {
        this.bannerListener = listener;
        // Stores cacheMode in the base class's loaded flag before any request is made.
        this.loaded = cacheMode;
        try {
            // Must precede requestBid, because the bid request reads the adWidth and adHeight that
            // initView sets.
            initView();
            requestBid(new VastLoadListener() {
                @Override
                public void onAdsReceived(List<VAST.Ad.InLine> ads) {

                }

                @Override
                public void onError(com.alsatro.sdk.common.error.InnerError error) {
                    if (listener != null) {
                        try {
                            // Exceptions thrown by the caller's listener are swallowed so they
                            // cannot escape the request callback.
                            listener.onFailed(error.toBxError());
                        } catch (Throwable ignored) {
                        }
                    }
                }

                @Override
                public void onLoadStart() {
                    try {
                        // bid can be null here if onStart ran before this callback.
                        if (bid == null) {
                            callbackOf(InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, "图片广告内容为空"));
                            return;
                        }
                        LoadedAd ad = new LoadedAd() {
                            @Override
                            public boolean isReady() {
                                // Combines the base ready flag with the base validity check
                                // against loadTime.
                                return ready && isValid(loadTime, TAG);
                            }

                            @Override
                            public void setTemplateAdListener(BXTemplateAd.AdListener listener) {
                                if (imageRenderer != null) imageRenderer.setAdListener(listener);
                            }

                            @Override
                            public void biddingSuccess(double win) {
                                if (bid != null) {
                                    // A win reports the nurl with the winning price and -1 as the
                                    // reason.
                                    TrackingReporter.reportAuction(bid.getNurl(), win, true, -1);
                                } else {
                                    AdLogger.logError(TAG + "AD对象为空,无法渲染广告,无法上报竞价成功");
                                }
                            }

                            @Override
                            public void biddingFailed(double loss, int reason) {
                                if (bid != null) {
                                    TrackingReporter.reportAuction(bid.getLurl(), loss, false, reason);
                                } else {
                                    AdLogger.logError(TAG + "AD对象为空,竞价失败无法上报");
                                }
                            }

                            @Override
                            public void destroy() {
                                if(imageRenderer != null) imageRenderer.destroy();
                                // Releases the image renderer first, then clears this object's
                                // load state through onStart.
                                BannerAd2.this.onStart();
                            }
                        };
                        if (bid != null) ad.price = bid.getPrice();
                        // duration is an absolute expiry time: a loadTime of 1,000,000 with a
                        // timeoutMs of 30000 gives 1,030,000.
                        ad.duration = loadTime + timeoutMs;

                        // The renderer captures the current requestContext and eventReporter;
                        // attach pushes newer ones into it later.
                        imageRenderer = new BannerAdImpl(requestContext, eventReporter);
                        imageRenderer.loadAd(context, responseId, timeoutMs, loadTime, adWidth, adHeight, bid, ad, bannerListener);
                    } catch (Throwable e) {
                        callbackOf(InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, "图片广告数据处理异常: " + e).withCause(e));
                    }
                }

                @Override
                public void onAdReceived(VAST.Ad.InLine ad) {
                    try {
                        if (bid == null || ad == null) {
                            callbackOf(InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, "视频广告内容为空"));
                            return;
                        }

                        final LoadedAd loadedAd = new LoadedAd() {
                            @Override
                            public boolean isReady() {
                                return ready && isValid(loadTime, TAG);
                            }

                            @Override
                            public void setTemplateAdListener(BXTemplateAd.AdListener listener) {
                                if (videoRenderer != null) videoRenderer.setAdListener(listener);
                            }

                            @Override
                            public void biddingSuccess(double win) {
                                if (bid != null) {
                                    TrackingReporter.reportAuction(bid.getNurl(), win, true, -1);
                                    // Besides reporting the win, passes the win value to the video
                                    // renderer through setVideoTime.
                                    if (videoRenderer != null) videoRenderer.setVideoTime(win);
                                } else {
                                    AdLogger.logError(TAG + "AD对象为空,无法渲染广告,无法上报竞价成功");
                                }
                            }

                            @Override
                            public void biddingFailed(double loss, int reason) {
                                if (bid != null) {
                                    TrackingReporter.reportAuction(bid.getLurl(), loss, false, reason);
                                } else {
                                    AdLogger.logError(TAG + "AD对象为空,竞价失败无法上报");
                                }
                            }

                            @Override
                            public void destroy() {
                                if(videoRenderer != null) videoRenderer.onPageDestroy();
                                BannerAd2.this.onStart();
                            }

                        };

                        // bid was checked for null above, so it is read directly here.
                        loadedAd.price = bid.getPrice();
                        loadedAd.duration = loadTime + timeoutMs;
                        loadedAd.stage = 4;

                        // Created before the resource loads so that onDownloaded can hand it the
                        // cached file.
                        videoRenderer = new BannerVideoAdView(requestContext, eventReporter);
                        // Any of three callbacks can make the video ready: an online URL, a
                        // finished download, or a local file. Each stores its source and calls
                        // renderVideo.
                        new VideoResourceLoader(context, ad, TAG, new VideoResourceLoader.VideoLoadCallback() {
                            @Override
                            public void onError(String error) {
                                callbackOf(InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, error));
                            }

                            @Override
                            public void onPlayOnline(String url) {
                                videoUrl = url;
                                renderVideo(loadedAd,ad);
                            }

                            @Override
                            public void onDownloaded(File downloadedFile, boolean canPlay) {
                                videoFile = downloadedFile;
                                // The file is always given to the renderer as its cache, but
                                // rendering starts from this callback only when canPlay is true.
                                if(videoRenderer != null) videoRenderer.setCacheFile(videoFile);
                                if (canPlay) renderVideo(loadedAd,ad);
                            }

                            @Override
                            public void onLocalFile(File file) {
                                videoFile = file;
                                renderVideo(loadedAd,ad);
                            }
                        }, eventReporter);
                    } catch (Throwable e) {
                        callbackOf(InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, "视频广告数据处理异常: " + e).withCause(e));
                    }
                }
            });
        } catch (Throwable e) {
            callbackOf(InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, "数据请求出错 : " + e).withCause(e));
        }
    }

    /**
     * Central failure path: it logs the message and notifies bannerListener if one is set,
     * swallowing any exception thrown by the listener.
     */
    private void callbackOf(InnerError error) {
        AdLogger.logError(TAG + error.getMessage());
        if (bannerListener != null) {
            try {
                bannerListener.onFailed(error.toBxError());
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * 所有条件满足，开始渲染视频
     */
    private void renderVideo(LoadedAd ad, VAST.Ad.InLine inLine) {
        try {
            // Stops the load if any input is missing, including the case where neither a file nor
            // a URL has been obtained.
            if (videoRenderer == null || ad == null || inLine == null || bid == null || (videoFile == null && TextUtils.isEmpty(videoUrl))) {
                callbackOf(InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, "视频资源获取失败"));
                return;
            }
            videoRenderer.loadAd(context, ad, inLine, bid, videoUrl,videoFile,timeoutMs, loadTime, responseId, adWidth, adHeight, bannerListener);
        } catch (Throwable e) {
            callbackOf(InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, "渲染成功后处理异常: " + e).withCause(e));
        }
    }

    @Override
    public void attach(AdEventHandler eventHandler, AdLifecycleListener lifecycleListener, AdChainTracker tracker) {
        super.attach(eventHandler, lifecycleListener,tracker);
        // Renderers created before attach still hold the old requestContext and eventReporter, so
        // each existing one is updated here.
        if(imageRenderer != null) imageRenderer.setCallbacks(requestContext,eventReporter);
        if(videoRenderer != null) videoRenderer.setCallbacks(requestContext,eventReporter);
    }

    /**
     * Static references to the AdStateStore maps, shared by every BannerAd2 instance and keyed by
     * responseId.
     */
    public static Map<String, Boolean> loadedById = com.alsatro.sdk.state.AdStateStore.loadedById;
    public static Map<String, Boolean> shownById = com.alsatro.sdk.state.AdStateStore.shownById;

    /**
     * Wall-clock time, so loadTime and the expiry built on it shift if the device clock changes.
     */
    public static long nowMillis() {
        return System.currentTimeMillis();
    }
}
