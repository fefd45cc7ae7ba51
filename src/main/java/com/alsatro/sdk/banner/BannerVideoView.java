/*
 * Builds and runs a video banner ad. bindAd posts setup to the main thread, where initView
 * inflates the layout and may open an OM session, initData reads the VAST tracking data and the
 * bid's title and description, and initEvent wires exposure checks and click handlers. When the
 * TextureView's surface becomes available, the session's preloaded player is adopted, or
 * prepareVideo creates a new VideoPlayer. PlayerListener writes prepare, completion and error
 * results back into this class's public fields. Playback starts only once videoReady and
 * pageExposed are both true; after that a one-second timer reports quartile and OM progress until
 * completion, showError or destroy.
 */
package com.alsatro.sdk.banner;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsatro.sdk.model.LoadedAd;
import com.alsatro.sdk.R.AdEventHandler;
import com.alsatro.sdk.R.AdSessionCallback;
import com.alsatro.sdk.ad2.StopListener;
import com.alsatro.sdk.adcontext.AdRequestContext;
import com.alsatro.sdk.appopen.ErrorReporter;
import com.alsatro.sdk.ads.R;
import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.ImageLoader;
import com.alsatro.sdk.device.UiUtils;
import com.alsatro.sdk.device.ViewClickListener;
import com.alsatro.sdk.concurrent.SafeHandler;
import com.alsatro.sdk.log.ErrorLogger;
import com.alsatro.sdk.omsdk.VerificationParams;
import com.alsatro.sdk.omsdk2.OMSDKManager;
import com.alsatro.sdk.omsdk2.OmidAdSession;
import com.alsatro.sdk.player.VideoPlayer;
import com.alsatro.sdk.player.VideoPlayerListener;
import com.alsatro.sdk.state.AdStateTracker;
import com.alsatro.sdk.tracking.AdTrackingReporter;
import com.alsatro.sdk.tracking.TrackingReporter;
import com.alsatro.sdk.vast.AdClickUtils;
import com.iab.omid.library.bluexadai.adsession.FriendlyObstructionPurpose;

import java.io.File;
import java.util.List;

// 视频 Banner 展示类
public class BannerVideoView implements TextureView.SurfaceTextureListener {
    /////日志前缀
    public final String logTag = "BannerArchVideo->";
    ////播放进度计时任务
    public Runnable progressTimer;
    //// 父布局
    public FrameLayout containerView;
    // 关闭按钮
    public ImageView closeButton;
    // 视频组件
    public TextureView textureView;
    //视频第一针图片，网络图片和本地图片
    public ImageView coverImage;
    // 广告标题和描述
    public TextView titleView, descView;
    //广告LOGO图标
    public TextView logoView;
    //加载动画
    public LinearLayout loadingLayout;
    /**
     * Sent with every tracking and exposure report; set by setPrice and stays 0 if it is never
     * called.
     */
    public double price = 0D;
    /**
     * Filled by initData from the first creative whose Linear has TrackingEvents. It stays null
     * when no creative has them, and is then passed as null to every reporter.
     */
    public List<VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking> trackingList = null;
    /**
     * Inflated layout root. It is null until initView succeeds and null again after destroy, and
     * bindAd reports success only when it is non-null.
     */
    public View rootView;
    public BXTemplateAd.AdListener adListener;
    public AdEventHandler adCallback;
    /**
     * Receives onSessionReset before a player is adopted or prepared, onSessionEnd when playback
     * starts, and onSessionError from showError.
     */
    public AdSessionCallback renderCallback;
    // 当前展示相关参数
    public VideoPlayer player;
    /**
     * Written by PlayerListener.onPrepared and used by startPlayVideo to size the TextureView
     * against the container height.
     */
    public int videoWidth, videoHeight;
    /**
     * Taken from onPrepared and used as the divisor in the progress timer, so progress is computed
     * in the same unit as getCurrentPosition.
     */
    public int videoDuration;
    // 播放状态标志位：10 未开始，11 播放中，12 播放完成，13 出错
    public int playState = 10;
    // 视频本地缓存路径
    public File videoFile;
    /**
     * Source of context, requested size, bid, VAST inline, cache file and preloaded player. It is
     * set only inside bindAd's main-thread task and cleared by destroy.
     */
    public AdRequestContext adSession;
    /**
     * Supplies the click-tracking list and click-through URL used by attachClickListener.
     */
    public VAST.Ad.InLine.Creatives.Creative.Linear linearCreative;
    /**
     * Each quartile flag is set on its first report, so each quartile is reported at most once per
     * instance. Nothing in this class resets the flags, including a re-prepare.
     */
    public boolean firstQuartileSent = false;
    public boolean midpointSent = false;
    public boolean thirdQuartileSent = false;
    /**
     * Runs progressTimer on the main looper. stopTimer sets it to null, and startProgressTimer
     * recreates it when needed.
     */
    public Handler handler = new SafeHandler(Looper.getMainLooper());
    /**
     * Exists only when the bid supports OM and verification params were found. The close button
     * and destroy end it and set it to null.
     */
    public OmidAdSession omSession;
    // 进入视口后的 appear 只上报一次
    public boolean appearReported;
    // 曝光 一次性点
    public AdStateTracker exposureState;
    /**
     * Set by notifyAdShow on the first playback start. Until then reportError ignores every call.
     */
    public boolean showNotified;
    /////兜底防重开关
    public boolean finishNotified;  ///防页面提前销毁，走兜底
    // 页面曝光相关状态：页面是否可见(或已处于曝光瞬间)
    public boolean pageExposed = false;
    // 视频加载是否完成（尺寸是否已知）
    public boolean videoReady = false;
    /**
     * Global-layout listener that re-runs checkExposure; clearExposureWatchers removes it once
     * playback starts or the view is destroyed.
     */
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Nothing in this class resets it, so at most one fallback happens per instance.
     */
    public boolean fallbackUsed = false; //// 预热播放器发生 onError 时是否已回落到 prepareVideo 的标志
    /**
     * A single shared Runnable, so the three posts from scheduleExposureCheck can all be cancelled
     * by one removeCallbacks call.
     */
    public final Runnable exposureChecker = this::checkExposure;

    /**
     * The callbacks set here can later be replaced, though not cleared, through setCallbacks.
     */
    public BannerVideoView(AdEventHandler callback, AdSessionCallback renderCallback) {
        this.adCallback = callback;
        this.renderCallback = renderCallback;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (playState == 12) {
            return;
        }
        AdLogger.logInfo(logTag + "TextureView 可用,可以开始播放视频");
        VideoPlayer preTracker = adSession != null ? adSession.getTracker() : null;
        // A preloaded player is released rather than attached when the TextureView is off-window
        // or its Activity is finishing. Setting it to null then sends control to prepareVideo.
        if (preTracker != null && !isViewAttached()) {
            try {
                preTracker.release();
            } catch (Throwable ignored) {
            }
            preTracker = null;
        }
        // The new PlayerListener routes the preloaded player's prepare, completion and error
        // events into this view.
        boolean attached = preTracker != null && preTracker.attachSurface(surface, createPlayerListener());
        if (attached) {
            player = preTracker;
            if (renderCallback != null) {
                renderCallback.onSessionReset();
            }
            if (omSession != null) {
                omSession.reportLoaded();
            }
            if (!player.isPrepared()) {
                File early = getVideoFile();
                boolean fileExists = early != null && early.exists();
                // adSession cannot be null here, because attached implies preTracker came from
                // adSession.getTracker(). The loading spinner is shown only while the player is
                // unprepared, no local file exists, and playback must come from placementId.
                if (!fileExists && !TextUtils.isEmpty(adSession.getPlacementId()) && rootView != null) {
                    loadingLayout = rootView.findViewById(R.id.bx_ads_banner_video_loading_parent);
                    UiUtils.showView(loadingLayout);
                    ImageView loading = rootView.findViewById(R.id.bx_ads_banner_video_loading);
                    ImageLoader.loadLoadingAnimation(getContext(), loading);
                }
            }
            // Returning here keeps prepareVideo from releasing and replacing the player that was
            // just adopted.
            return;
        }
        prepareVideo();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself when it is
        // destroyed.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Must run before initData and initEvent, because both read the views found here. On a missing
     * context or session it goes to showError and leaves rootView null, which makes bindAd skip
     * onSuccess.
     */
    public final void initView() {
        try {
            Context context = getContext();
            if (context == null || adSession == null) {
                showError("initView: session 或 context 为空");
                return;
            }
            rootView = LayoutInflater.from(context).inflate(R.layout.bx_ads_banner_video, null);
            containerView = rootView.findViewById(R.id.bx_ads_banner_video_parent);
            closeButton = rootView.findViewById(R.id.bx_ads_banner_video_close);
            textureView = rootView.findViewById(R.id.bx_ads_banner_video_view);
            textureView.setSurfaceTextureListener(this);
            coverImage = rootView.findViewById(R.id.bx_ads_banner_video_cover);
            titleView = rootView.findViewById(R.id.bx_ads_banner_video_title);
            descView = rootView.findViewById(R.id.bx_ads_banner_video_desc);
            logoView = rootView.findViewById(R.id.bx_ads_banner_video_logo);
            // 确保容器尺寸
            try {
                // The container is forced to the requested size only when both values are
                // positive. For example, a 320 by 50 request becomes fixed layout params, while a
                // zero in either dimension keeps the layout's own size.
                int reqW = adSession.getWidth();
                int reqH = adSession.getHeight();
                if (containerView != null && reqW > 0 && reqH > 0) {
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(reqW, reqH);
                    containerView.setLayoutParams(lp);
                }
                // OMSDK注册
                AdData.BidResponse.SeatBid.Bid bid = adSession.getBid();
                VAST.Ad.InLine inLine = adSession.getVastInline();
                // The close button and logo are registered as friendly obstructions, so OM does
                // not count them as covering the video.
                if (OMSDKManager.supportsOmsdk(bid)) {
                    VerificationParams params = OMSDKManager.extractParamsFromLine(inLine);
                    if (params != null) {
                        omSession = OMSDKManager.createVideoSession(context, textureView, params, logTag);
                        if (omSession != null) {
                            if (closeButton != null) {
                                omSession.addFriendlyObstruction(closeButton, FriendlyObstructionPurpose.CLOSE_AD, "BannerVideoCloseButton");
                            }
                            if (logoView != null) {
                                omSession.addFriendlyObstruction(logoView, FriendlyObstructionPurpose.OTHER, "BannerVideoLogo");
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                // An OM failure is only logged in this inner catch, so the banner still builds
                // without measurement.
                AdLogger.logError(logTag + "OM-SDK初始化异常 : " + e);
            }
        } catch (Throwable e) {
            showError("initView()异常: " + e);
        }
    }

    /**
     * Returns true only when the TextureView is attached to a window and, if the context is an
     * Activity, that Activity is neither finishing nor destroyed. A non-Activity context passes on
     * attachment alone.
     */
    public final boolean isViewAttached() {
        if (textureView == null || !textureView.isAttachedToWindow()) {
            return false;
        }
        Context context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return false;
            }
        }
        return true;
    }

    // 加载第一针图片（本地视频第一针/网络视频第一针）
    public final void loadCoverImage() {
        try {
            Context context = getContext();
            File videoFile = getVideoFile();
            // The placementId is used as the video URL here, in prepareVideo, and for the spinner
            // checks.
            String videoUrl = adSession != null ? adSession.getPlacementId() : null;
            if (context == null || coverImage == null) {
                AdLogger.logError(logTag + "加载第一帧图片失败,view为空");
                return;
            }
            // 1. 尝试加载本地视频第一帧
            if (videoFile != null && videoFile.exists()) {
                ImageLoader.loadVideoFirstFrame(context, videoFile, coverImage, new ImageLoader.LoadCallback() {
                    @Override
                    public boolean onSuccess() {
                        AdLogger.logError(logTag + "加载本地视频第一帧图片成功");
                        attachClickListener(coverImage);
                        UiUtils.showView(coverImage);
                        UiUtils.hideView(textureView);
                        return false;
                    }

                    @Override
                    public boolean onFailed(String reason) {
                        AdLogger.logError(logTag + "加载本地视频第一帧图片失败");
                        return false;
                    }
                });
            }
            // 2. 尝试加载网络视频第一帧
            else if (!TextUtils.isEmpty(videoUrl)) {
                ImageLoader.loadVideoFirstFrame(context, videoUrl, coverImage, new ImageLoader.LoadCallback() {
                    @Override
                    public boolean onSuccess() {
                        AdLogger.logError(logTag + "加载网络视频第一帧图片成功");
                        attachClickListener(coverImage);
                        UiUtils.showView(coverImage);
                        UiUtils.hideView(textureView);
                        return false;
                    }

                    @Override
                    public boolean onFailed(String reason) {
                        AdLogger.logError(logTag + "加载网络视频第一帧图片失败");
                        return false;
                    }
                });
            }
        } catch (Throwable e) {
            ErrorLogger.log(logTag + "加载足厚一帧图片异常: ", e);
        }
    }

    /**
     * Fires once per binding, because bindAd resets showNotified. Setting it also arms
     * reportError.
     */
    public final void notifyAdShow() {
        if (!showNotified) {
            showNotified = true;
            if (adCallback != null) {
                adCallback.onClose();
            }
        }
    }

    /**
     * Shares finishNotified with reportError, so each binding gets either this callback or one
     * error callback, not both.
     */
    public final void notifyAdExpose() {
        if (!finishNotified) {
            finishNotified = true;
            if (adCallback != null) {
                adCallback.onClick();
            }
        }
    }

    // 暂停播放
    public final void pauseVideo() {
        try {
            if (playState == 11) {
                if (player != null && player.isPlaying()) {
                    player.pause();
                    if (handler != null && progressTimer != null) {
                        handler.removeCallbacks(progressTimer);
                    }
                    AdLogger.logDebug(logTag + "视频暂停播放");
                }
                AdTrackingReporter.reportPause(trackingList, price, logTag);
                if (omSession != null) {
                    omSession.reportVideoPause();
                }
            }
        } catch (Throwable e) {
            ErrorLogger.log(logTag + "视频暂停异常: ", e);
        }
    }

    // 准备播放视频
    public final void prepareVideo() {
        try {
            Context content = getContext();
            if (content == null || textureView == null || adSession == null) {
                showError("未发现有效资源,播放失败");
                return;
            }
            if (renderCallback != null) {
                renderCallback.onSessionReset();
            }
            if (omSession != null) {
                omSession.reportLoaded();
            }

            File file = getVideoFile();
            boolean fileExists = file != null && file.exists();
            if (!fileExists && !TextUtils.isEmpty(adSession.getPlacementId())) {
                loadingLayout = rootView.findViewById(R.id.bx_ads_banner_video_loading_parent);
                // 不是本地文件、而且播放地址不为空，要加载loading
                ImageView loading = rootView.findViewById(R.id.bx_ads_banner_video_loading);
                UiUtils.showView(loadingLayout);
                ImageLoader.loadLoadingAnimation(content, loading);
            }
            /// 播放视频
            releasePlayer();
            if (handler != null && progressTimer != null) {
                handler.removeCallbacks(progressTimer);
            }
            // Going back from playing to not started keeps startPlayVideo's guard from skipping
            // the new player. Clearing videoReady makes playback wait for the new onPrepared.
            if (playState == 11) {
                playState = 10;
                videoReady = false;
            }
            player = new VideoPlayer(content);
            player.setSurfaceTexture(textureView.getSurfaceTexture());
            player.setListener(createPlayerListener());
            player.prepare(adSession.getPlacementId(), file);
        } catch (Throwable e) {
            showError("视频准备异常 : " + e);
        }
    }

    /**
     * Never returns null: a missing session or id gives an empty string.
     */
    public final String getResponseId() {
        return adSession != null && adSession.getAdId() != null ? adSession.getAdId() : "";
    }

    // 恢复播放
    public final void resumeVideo() {
        try {
            if (playState == 11) {
                if (player != null && !player.isPlaying()) {
                    player.resume();
                    if (handler != null && progressTimer != null) {
                        handler.post(progressTimer);
                    }
                    AdLogger.logDebug(logTag + "视频继续播放");
                }
                AdTrackingReporter.reportResume(trackingList, price, logTag);
                if (omSession != null) {
                    omSession.reportVideoResume();
                }
            }
        } catch (Throwable e) {
            ErrorLogger.log(logTag + "视频恢复异常: ", e);
        }
    }

    // ====== 播放与“曝光”耦合逻辑（避免未曝光就播，也避免不播就不曝光） ======
    // 安排短延时再次检查曝光，提升可见判定命中率（应对首帧未布局完全的场景）
    public final void scheduleExposureCheck() {
        if (rootView == null) {
            return;
        }
        rootView.post(exposureChecker);
        rootView.postDelayed(exposureChecker, 80L);
        rootView.postDelayed(exposureChecker, 240L);
    }

    // 真正开始视频播放
    public final void startPlayVideo() {
        try {
            if (playState == 11) {
                return;
            }
            AdLogger.logError(logTag + "尝试播放,视频是否准备完成: " + videoReady + " ,页面是否曝光: " + pageExposed);
            if (player == null || !videoReady || !pageExposed) {
                return;
            }
            // 播放
            if (renderCallback != null) {
                renderCallback.onSessionEnd();
            }
            notifyAdShow();
            AdLogger.logInfo(logTag + "视频即将播放->width= " + videoWidth + ", height= " + videoHeight);
            // 按容器高度调整视频尺寸
            int parentHeight = adSession != null ? adSession.getHeight() : 0;
            UiUtils.resizeTextureView(textureView, videoWidth, videoHeight, parentHeight, coverImage);
            //启动进度计时器
            startProgressTimer(videoDuration);
            player.start();
            playState = 11;
            if (adCallback != null) {
                adCallback.onReady();
            }
            UiUtils.hideView(loadingLayout);
            // 一次性广告曝光，记录上报
            if (exposureState != null && exposureState.started.compareAndSet(false, true)) {
                LoadedAd config = adSession != null ? adSession.getAdConfig() : null;
                VAST.Ad.InLine inLine = adSession != null ? adSession.getVastInline() : null;
                AdData.BidResponse.SeatBid.Bid bid = adSession != null ? adSession.getBid() : null;
                // When the ad config is not ready or the timeout check fails, impressions are
                // skipped and an AD_SHOW_FAILED error is reported instead.
                if (config != null && config.isReady()
                        && adSession != null && UiUtils.checkExposure(adSession.getRenderTimeoutMillis(), adSession.getLoadTimeoutMillis(), logTag)) {
                    notifyAdExpose();
                    if (adListener != null) {
                        adListener.onAdShow();
                    }
                    if (inLine != null) {
                        AdTrackingReporter.reportImpressions(inLine.getImpList(), price, logTag);
                    }
                    if (bid != null) {
                        // Each burl is reported separately, with its index appended to the log
                        // tag, for example "三方-0" and then "三方-1".
                        List<String> burlListSp = AdClickUtils.getBurlList(bid);
                        if (!burlListSp.isEmpty()) {
                            for (int i = 0; i < burlListSp.size(); i++) {
                                String burl = burlListSp.get(i);
                                TrackingReporter.reportExposure(price, burl, logTag + "三方-" + i);
                            }
                        }
                    }
                } else {
                    AdLogger.logError(logTag + "广告资源已过期,曝光无效,不上报也不回调");
                    reportError("视频Banner展示失败: 资源已过期或模板未就绪", null);
                }
            } else {
                // Reached when exposureState is null or already started. Since notifyAdShow has
                // already run, reportError fires here unless the exposure callback already set
                // finishNotified.
                reportError("视频Banner展示失败: 曝光去重状态异常", null);
            }
            // 广告默认开启静音
            try {
                // Playback starts muted and the mute is tracked. A failure here is ignored so
                // playback continues.
                player.setVolume(0f, 0f);
                AdTrackingReporter.reportMute(trackingList, price, logTag);
            } catch (Throwable ignored) {
            }
            // 上报 VAST 开始
            PlatformSdk.getMainExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    AdTrackingReporter.reportCreativeView(trackingList, price, logTag);
                    AdTrackingReporter.reportStart(trackingList, price, logTag);
                }
            });
            if (omSession != null) {
                omSession.reportVideoStart(videoDuration);
            }
            // Once playing, the exposure polls and layout listener are no longer needed, so both
            // are removed.
            clearExposureWatchers();
        } catch (Throwable e) {
            // reportError runs first and sets finishNotified, so the reportError inside showError
            // adds no second error callback.
            reportError("视频Banner展示异常: startPlayVideo", e);
            showError("视频准备完播放时出现异常 : " + e);
        }
    }

    // 停止视频、避免内存泄漏问题
    public final void releasePlayer() {
        try {
            if (player != null) {
                player.release();
                player = null;
            }
        } catch (Throwable e) {
            ErrorLogger.log(logTag + "视频停止播放异常: ", e);
        }
    }

    // 停止所有倒计时
    public final void stopTimer() {
        try {
            // 移除倒计时
            if (handler != null && progressTimer != null) {
                handler.removeCallbacks(progressTimer);
                this.handler = null;
                this.progressTimer = null;
            }
        } catch (Throwable e) {
            ErrorLogger.log(logTag + "stopTimer()异常: ", e);
        }
    }

    // ====== 页面曝光 & 播放耦合核心 ======
    // 规则：依附 → 可见 → 记录曝光 → 尝试播放
    public final void checkExposure() {
        try {
            if (rootView == null || !rootView.isAttachedToWindow()) {
                return;
            }
            if (!ViewUtils.isViewVisible(rootView)) {
                return;
            }
            if (!pageExposed) {
                reportAppear(rootView);
                pageExposed = true;
            }
            startPlayVideo();
        } catch (Throwable e) {
            reportError("视频Banner展示异常: 曝光检测阶段", e);
            AdLogger.logError(logTag + "tryCompleteExposureAndPlay 异常 : " + e);
        }
    }

    /**
     * An explicit setVideoFile value takes precedence over the session cache. Because bindAd's
     * posted task clears videoFile, a file set before that task runs is lost.
     */
    public final File getVideoFile() {
        File localFile = videoFile;
        return localFile != null ? localFile : adSession != null ? adSession.getCacheFile() : null;
    }

    /**
     * linearCreative is set for every creative with a Linear until one with TrackingEvents breaks
     * the loop. If none has them, linearCreative ends as the last Linear seen and trackingList
     * stays null. Title and description are set only when non-empty, so empty values keep the
     * layout's defaults.
     */
    public final void initData() {
        try {
            VAST.Ad.InLine inLine = adSession != null ? adSession.getVastInline() : null;
            if (inLine != null) {
                VAST.Ad.InLine.Creatives creatives = inLine.getCreatives();
                if (creatives != null) {
                    List<VAST.Ad.InLine.Creatives.Creative> creativeList = creatives.getCreativeList();
                    if (creativeList != null && creativeList.size() > 0) {
                        for (int i = 0; i < creativeList.size(); i++) {
                            VAST.Ad.InLine.Creatives.Creative creative = creativeList.get(i);
                            if (creative != null && creative.getLinear() != null) {
                                linearCreative = creative.getLinear();
                                if (linearCreative != null) {
                                    VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents trackingEvents = linearCreative.getTrackingEvents();
                                    if (trackingEvents != null) {
                                        trackingList = trackingEvents.getTrackingList();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            AdData.BidResponse.SeatBid.Bid bid = adSession != null ? adSession.getBid() : null;
            if (bid != null) {
                AdData.BidResponse.SeatBid.Bid.BidExt ext = bid.getExt();
                if (ext != null) {
                    String adTitle = ext.getTitle();
                    String adContent = ext.getDesc();
                    if (titleView != null && !TextUtils.isEmpty(adTitle)) {
                        titleView.setText(adTitle);
                    }
                    if (descView != null && !TextUtils.isEmpty(adContent)) {
                        descView.setText(adContent);
                    }
                }
            }
        } catch (Throwable e) {
            showError("initData()方法初始化异常 : " + e);
        }
    }

    /**
     * Wires exposure detection (listener plus timed polls) and the close, logo and container
     * clicks. The close handler ends OM and notifies listeners but neither hides the view nor
     * releases the player.
     */
    public final void initEvent() {
        try {
            layoutListener = BannerVideoView.this::checkExposure;
            ViewTreeObserver observer = rootView.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.addOnGlobalLayoutListener(layoutListener);
            }
            scheduleExposureCheck();
            closeButton.setOnClickListener(new ViewClickListener() {
                @Override
                public void onViewClick(View v) {
                    if (adCallback != null) {
                        adCallback.onDurationUpdated(0L);
                    }
                    if (omSession != null) {
                        OMSDKManager.endSession(omSession);
                        omSession = null;
                    }
                    if (adListener != null) {
                        adListener.onAdClose();
                    }
                }
            });
            AdClickUtils.bindLogoClickWithListener(getContext(), logoView, logTag, stopListener);
            attachClickListener(containerView);
        } catch (Throwable e) {
            showError("initEvent()异常 : " + e);
        }
    }

    /**
     * Every exposureChecker post is removed in one call. The observer is checked for isAlive,
     * because a dead observer cannot be used to remove listeners.
     */
    public final void clearExposureWatchers() {
        try {
            if (rootView != null) {
                rootView.removeCallbacks(exposureChecker);
                if (layoutListener != null) {
                    try {
                        ViewTreeObserver observer = rootView.getViewTreeObserver();
                        if (observer.isAlive()) {
                            observer.removeOnGlobalLayoutListener(layoutListener);
                        }
                    } catch (Throwable e) {
                        AdLogger.logError(logTag + "removeOnGlobalLayoutListener 异常: " + e);
                    }
                    layoutListener = null;
                }
            }
        } catch (Throwable e) {
            ErrorLogger.log(logTag + "clearExposureWatchers 异常 : ", e);
        }
    }

    /**
     * Null before bindAd's task runs and after destroy, which makes the context-dependent methods
     * bail out.
     */
    public final Context getContext() {
        return adSession != null ? adSession.getContext() : null;
    }

    /**
     * reportError runs first, so an ad that started playing but had neither an impression nor an
     * error yet gets AD_SHOW_FAILED. The view then drops its player, the session's tracker, the OM
     * session and its references.
     */
    public void destroy() {
        try {
            AdLogger.logError(logTag + "开始执行页面销毁方法");
            reportError("视频Banner展示失败: 视图销毁前未完成展示", null);
            clearExposureWatchers();
            appearReported = false;
            VideoPlayer released = player;
            releasePlayer();
            // The preloaded session player is released separately, unless it is the same object as
            // the player just released. In that case it was already released by releasePlayer just above.
            if (adSession != null && adSession.getTracker() != null && adSession.getTracker() != released) {
                adSession.getTracker().release();
            }
            if (omSession != null) {
                OMSDKManager.endSession(omSession);
                omSession = null;
            }
            // exposureState is cleared only when the session had a non-empty ad id.
            if (!TextUtils.isEmpty(getResponseId())) {
                exposureState = null;
            }
            // After this, getContext returns null, so later calls to prepareVideo or initView end
            // in showError, and loadCoverImage returns early.
            adSession = null;
            videoFile = null;
            rootView = null;
            pageExposed = false;
            videoReady = false;
            adListener = null;
            linearCreative = null;
        } catch (Throwable e) {
            ErrorLogger.log(logTag + "页面销毁异常: ", e);
        }
    }

    /**************************绑定点击事件 ************************************/
    public final void attachClickListener(View clickView) {
        if (clickView == null) {
            return;
        }
        clickView.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                try {
                    if (playState == 10) {
                        return;
                    }
                    String responseId = getResponseId();
                    AdLogger.logError(logTag + "触发点击事件,判断是否需要回调,responseId = " + responseId + " -> exposureState=" + exposureState);
                    if (adCallback != null) {
                        adCallback.onVisibilityChanged(true);
                    }
                    if (exposureState != null && exposureState.markCompleted()) {
                        if (adListener != null) {
                            adListener.onAdClick();
                        }
                        // Vast 点击事件上报
                        if (linearCreative != null) {
                            VAST.Ad.InLine.Creatives.Creative.Linear.VideoClicks videoClicks = linearCreative.getVideoClicks();
                            if (videoClicks != null) {
                                AdTrackingReporter.reportClicks(videoClicks.getClickTrackingList(), price, logTag);
                            }
                        }
                        if (omSession != null) {
                            omSession.reportVideoClick();
                        }
                    }
                    // 跳转到点击落地页
                    if (linearCreative != null) {
                        VAST.Ad.InLine.Creatives.Creative.Linear.VideoClicks videoClicks = linearCreative.getVideoClicks();
                        if (videoClicks != null) {
                            String url = videoClicks.getClickThrough();
                            Context context = getContext();
                            AdClickUtils.dispatchAdClick(context, url, stopListener, adCallback, 1, "");
                        }
                    }
                } catch (Throwable e) {
                    ErrorLogger.log(logTag + "视频点击事件处理异常 : ", e);
                }
            }
        });
    }

    /**
     * Pauses right away when the user leaves for a landing page. After 100 ms it adds a focus
     * listener that removes itself and resumes playback once the window regains focus. Resume has
     * an effect only in state 11.
     */
    public StopListener stopListener = new StopListener() {
        @Override
        public void onStop() {
            try {
                if (containerView != null) {
                    PlatformSdk.MainHandlerHolder.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            containerView.getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
                                @Override
                                public void onWindowFocusChanged(boolean hasFocus) {
                                    try {
                                        AdLogger.logInfo(logTag + "======页面焦点发生变化====== " + hasFocus);
                                        if (hasFocus) {
                                            if (containerView != null) {
                                                containerView.getViewTreeObserver().removeOnWindowFocusChangeListener(this);
                                            }
                                            resumeVideo();
                                        }
                                    } catch (Throwable e) {
                                        ErrorLogger.log(logTag + "页面焦点处理异常:", e);
                                    }
                                }
                            });
                        }
                    }, 100L);
                    pauseVideo();
                }
            } catch (Throwable e) {
                ErrorLogger.log(logTag + "Web重定向暂停计时后,监测焦点出现异常 : ", e);
            }
        }
    };

    public void setAdListener(BXTemplateAd.AdListener tempListener) {
        AdLogger.logDebug(logTag + "收到交互监听设置接口");
        this.adListener = tempListener;
    }

    /**
     * Must be called after bindAd's posted task has run; otherwise that task clears the value.
     */
    public void setVideoFile(File cacheFile) {
        this.videoFile = cacheFile;
    }

    /*** 播放失败：上报错误并展示第一帧图片 */
    public final void showError(String message) {
        try {
            playState = 13;
            reportError("视频Banner展示失败: " + message, null);
            if (renderCallback != null) {
                InnerError error = InnerError.fromErrorCodeWithMessage(BxErrorCode.RESOURCE_RENDER_FAILED, message);
                renderCallback.onSessionError(error);
            }
            AdLogger.logError(logTag + message);
            loadCoverImage();
            releasePlayer();
        } catch (Throwable e) {
            ErrorLogger.log(logTag + "playError处理异常: ", e);
        }
    }

    /*** “出现于屏幕内” 只记录成功的1次 */
    public final void reportAppear(View hostView) {
        try {
            if (appearReported || adCallback == null) {
                return;
            }
            if (!ViewUtils.isViewVisible(hostView)) {
                return;
            }
            appearReported = true;
            adCallback.onShow();
        } catch (Throwable e) {
            ErrorReporter.logThrowable(e, new StringBuilder(logTag + "reportAdViewAppear 异常: "));
        }
    }

    /**
     * A null argument keeps the current callback, so callbacks can be replaced but not cleared
     * here.
     */
    public void setCallbacks(AdEventHandler innerCallback, AdSessionCallback renderCallback) {
        if (innerCallback != null) {
            this.adCallback = innerCallback;
        }
        if (renderCallback != null) {
            this.renderCallback = renderCallback;
        }
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * Each call creates a new listener bound to this view, for both the adopted and the freshly
     * prepared player.
     */
    public final VideoPlayerListener createPlayerListener() {
        return new PlayerListener(this);
    }

    // 开始播放视频计时
    public final void startProgressTimer(long duration) {
        try {
            if (handler == null) {
                this.handler = new SafeHandler(Looper.getMainLooper());
            }
            progressTimer = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (player != null && player.isPlaying()) {
                            int time = player.getCurrentPosition();
                            // Whole seconds by integer division. For example, a duration of 15000
                            // with a position of 15400 still gives 0, so the tick continues. Only
                            // positions at least one second past the duration stop it.
                            long remaining = (duration - time) / 1000L;
                            if (remaining >= 0L) {
                                long percentage = (time * 100) / duration;
                                if (percentage >= 25 && percentage < 50) {
                                    if (!firstQuartileSent) {
                                        firstQuartileSent = true;
                                        AdTrackingReporter.reportFirstQuartile(trackingList, price, logTag);
                                    }
                                } else if (percentage >= 50 && percentage < 75) {
                                    if (!midpointSent) {
                                        midpointSent = true;
                                        AdTrackingReporter.reportMidpoint(trackingList, price, logTag);
                                    }
                                } else if (percentage >= 75 && percentage < 100) {
                                    if (!thirdQuartileSent) {
                                        thirdQuartileSent = true;
                                        AdTrackingReporter.reportThirdQuartile(trackingList, price, logTag);
                                    }
                                }
                                if (omSession != null) {
                                    omSession.reportVideoProgress(time, (int) duration);
                                }
                                if (handler != null) {
                                    // The tick reposts only while playing. A pause or stopTimer
                                    // ends the chain, and resumeVideo posts it again.
                                    handler.postDelayed(this, 1000L);
                                }
                            }
                        }
                    } catch (Throwable e) {
                        ErrorLogger.log(logTag + "计时系统处理出现异常: ", e);
                    }
                }
            };
            handler.post(progressTimer);
        } catch (Throwable e) {
            ErrorLogger.log("倒计时功能异常 : ", e);
        }
    }

    /*** 错误兜底 */
    public final void reportError(String message, Throwable cause) {
        if (!showNotified || finishNotified) {
            return;
        }
        finishNotified = true;
        if (adCallback != null) {
            InnerError error = InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_SHOW_FAILED, message);
            if (cause != null) {
                error.withCause(cause);
            }
            adCallback.onError(error);
        }
    }

    /*** 绑定广告 */
    public void bindAd(AdRequestContext session) {
        if (session == null) {
            return;
        }
        PlatformSdk.MainHandlerHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    adSession = session;
                    exposureState = adSession.getLoader();
                    videoFile = null;
                    showNotified = false;
                    finishNotified = false;
                    // 完成各种初始化
                    initView();
                    initData();
                    initEvent();
                    // The ad is reported as loaded only if the view tree was built. If initView
                    // failed, rootView is null and onSuccess is not called.
                    if (rootView != null && adSession.getListener() != null && adSession.getAdConfig() != null) {
                        adSession.getAdConfig().view = rootView;
                        adSession.getAdConfig().setReady(true);
                        adSession.getListener().onSuccess(adSession.getAdConfig());
                    }
                } catch (Throwable e) {
                    showError("广告页面实例化异常: " + e);
                }
            }
        });
    }
}
