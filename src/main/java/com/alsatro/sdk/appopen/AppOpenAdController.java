/*
 * Plays a pre-downloaded or streamed video as a full-screen app-open ad. show() checks its inputs,
 * creates a VideoPlayer, inflates the layout with a TextureView placed under the hidden WebView,
 * and starts the skip countdown. When the surface becomes available the player is attached. The
 * player's prepare callback then scales the picture, reports readiness, starts muted playback and
 * fires show reporting. Root-view clicks go to handleAdClick, which may open a landing page and
 * pause video and countdown until window focus returns. Skip, completion and playback errors all
 * end in closeAd or notifyShowFailed; these share one guard flag and both finish with release().
 */
package com.alsatro.sdk.appopen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alsatro.sdk.ads.R;
import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.ads.interfaces.ad.BXAppOpenAdListener;
import com.alsatro.sdk.ads.ui.creative.video.VideoAdReportCoordinator;
import com.alsatro.sdk.ad2.StopListener;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.UiUtils;
import com.alsatro.sdk.device.ViewClickListener;
import com.alsatro.sdk.hotzone.HotZoneController;
import com.alsatro.sdk.log.ErrorLogger;
import com.alsatro.sdk.player.VideoPlayer;
import com.alsatro.sdk.player.VideoPlayerListener;
import com.alsatro.sdk.R.AdEventHandler;
import com.alsatro.sdk.R.AdSessionCallback;
import com.alsatro.sdk.R.PlaybackStateProvider;
import com.alsatro.sdk.vast.AdClickUtils;
import com.alsatro.sdk.vast.ClickMapRegistry;
import com.alsatro.sdk.vast.SkipCountdown;
import com.iab.omid.library.bluexadai.adsession.FriendlyObstructionPurpose;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 开屏视频广告控制器
 * 功能：TextureView 渲染 + 视频播放 + 跳过按钮倒计时 + 点击跳转落地页 + Open Measurement 监测
 */
public class AppOpenAdController implements PlaybackStateProvider {

    /**
     * Shared prefix for every log line, also handed to the report coordinator and the hot-zone
     * controller so their logs group with this ad.
     */
    public static final String LOG_PREFIX = "开屏视频->";

    // ─── 成员变量 ────────────────────────────────────────────────────────────

    public final Context context;

    /** 视频 URL */
    public final String videoUrl;

    /** 预下载视频文件 */
    public final File videoFile;

    /** 外部广告监听器 */
    public final BXAppOpenAdListener adListener;

    /** 广告展示时长(秒)，非正数时默认 5 秒 */
    public final long showDurationSeconds;

    /** 竞价响应 Bid */
    public final AdData.BidResponse.SeatBid.Bid bid;
    /** 广告 ID */
    public final String adId;

    /** VAST InLine */
    public final VAST.Ad.InLine vastInline;

    /** 广告价格 */
    public final double price;

    /** 广告事件上报器 */
    public final AdEventHandler adReporter;

    /** 展示就绪/失败回调 */
    public final AdSessionCallback readyCallback;

    /** Activity 引用（打开落地页需要） */
    public Activity activity;

    // 视频播放相关
    public VideoPlayer videoPlayer;
    public TextureView videoTextureView;
    /**
     * Set only in onPrepared; while they are zero, applyVideoTransform returns without changing
     * the transform.
     */
    public int videoWidth;
    public int videoHeight;

    // UI 相关
    public View rootView;
    public TextView skipButton;
    public TextView logoView;
    public FrameLayout skipFrame;
    public View skipTouchLayer;
    /** 跳过按钮展开触发层 */
    public View skipExpandTriggerLayer;

    /** 跳过按钮热区控制器 */
    public HotZoneController hitAreaController;

    // 跳过按钮倒计时
    public SkipCountdown countDownTimer;

    /** 按广告 ID 记录是否已点击，注册到 ClickMapRegistry */
    public final Map<String, Boolean> clickedAdIds = new ConcurrentHashMap<>();

    // 生命周期
    public volatile boolean released = false;
    /**
     * One-shot flags. closeHandled is shared by closeAd and notifyShowFailed, so the listener
     * receives at most one of onAdClose or onError. errorReported is also set on successful
     * prepare, so readyCallback receives at most one of onSessionEnd or onSessionError.
     */
    public volatile boolean showReported = false;
    public volatile boolean closeHandled = false;
    public volatile boolean errorReported = false;

    // 曝光防重（已可见）
    public volatile boolean viewAppearReported = false;

    /** 视频是否已自然播完 */
    public volatile boolean completed = false;

    /** 视频事件与 OM 监测协调器 */
    public final VideoAdReportCoordinator reportCoordinator;

    /**
     * 落地页打开时暂停视频与倒计时，窗口重新获得焦点后恢复
     */
    public final StopListener lifecycleListener = new StopListener() {
        // Passed to AdClickUtils.dispatchAdClick as the hook run when the landing page opens; it
        // freezes playback and countdown until the window regains focus.
        @Override
        public void onStop() {
            try {
                // 暂停视频播放 + 冻结跳过按钮倒计时
                if (videoPlayer != null && videoPlayer.isPlaying()) {
                    videoPlayer.pause();
                    reportCoordinator.onPause();
                }
                pauseTimer();
                // 延迟 100ms 后注册 WindowFocusChangeListener
                if (rootView != null) {
                    // The focus listener is attached after a 100 ms delay. It ignores focus-loss
                    // events and acts on the first focus gain that follows.
                    rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                View root = rootView;
                                if (root == null) return;
                                root.getViewTreeObserver().addOnWindowFocusChangeListener(
                                        new ViewTreeObserver.OnWindowFocusChangeListener() {
                                            @Override
                                            public void onWindowFocusChanged(boolean hasFocus) {
                                                try {
                                                    AdLogger.logInfo(LOG_PREFIX + "======页面焦点发生变化====== " + hasFocus);
                                                    if (!hasFocus) {
                                                        return;
                                                    }

                                                    View observedRoot = rootView;
                                                    if (observedRoot != null) {
                                                        // Unregisters itself so each onStop produces at most
                                                        // one resume.
                                                        observedRoot.getViewTreeObserver()
                                                                .removeOnWindowFocusChangeListener(this);
                                                    }

                                                    // Video resume is skipped after release; resumeTimer
                                                    // performs its own released check.
                                                    if (!released) {
                                                        VideoPlayer player = videoPlayer;
                                                        if (player != null && !player.isPlaying()) {
                                                            videoPlayer.resume();
                                                            reportCoordinator.onResume();
                                                        }
                                                    }

                                                    resumeTimer();
                                                } catch (Throwable e) {
                                                    ErrorLogger.log(LOG_PREFIX + "页面焦点处理异常:", e);
                                                }
                                            }
                                        });
                            } catch (Throwable e) {
                                ErrorLogger.log(LOG_PREFIX + "注册窗口焦点监听异常:", e);
                            }
                        }
                    }, 100L);
                }
            } catch (Throwable e) {
                ErrorLogger.log(LOG_PREFIX + "落地页打开暂停视频异常: ", e);
            }
        }
    };

    public AppOpenAdController(Context context, String videoUrl, File videoFile, BXAppOpenAdListener adListener,
            long showDurationSeconds, VAST.Ad.InLine vastInline, AdData.BidResponse.SeatBid.Bid bid,
            String adId, double price, AdEventHandler adReporter, AdSessionCallback readyCallback) {
        this.context = context;
        this.videoUrl = videoUrl;
        this.videoFile = videoFile;
        this.adListener = adListener;
        // A zero or negative duration becomes 5 s; for example, 0 or -3 gives 5, and 30 stays 30.
        this.showDurationSeconds = showDurationSeconds > 0L ? showDurationSeconds : 5L;
        this.vastInline = vastInline;
        this.bid = bid;
        this.adId = adId;
        this.price = price;
        this.adReporter = adReporter;
        this.readyCallback = readyCallback;
        // Seeding FALSE lets handleAdClick recognise the first click; with a null adId, onAdClick
        // and the click report are never sent.
        if (adId != null) {
            clickedAdIds.put(adId, Boolean.FALSE);
            ClickMapRegistry.register(adId, clickedAdIds);
        }
        reportCoordinator = new VideoAdReportCoordinator(context, bid, vastInline, price, LOG_PREFIX);
    }

    // ─── PlaybackStateProvider ─────────────────────────────────────────────────

    @Override
    public String getCloseStageForMetrics() {
        return "video";
    }

    /** 当前已播放时长（毫秒） */
    @Override
    public long getCurrentPlayedDurationMs() {
        // Returns 0 before the player exists and on any exception. After natural completion it
        // returns the full duration instead of the current position.
        try {
            if (videoPlayer == null) return 0L;
            // 视频已播完时以总时长为准
            if (completed) return Math.max(0L, videoPlayer.getDuration());
            // 防御负值
            return Math.max(0L, videoPlayer.getCurrentPosition());
        } catch (Throwable ignored) {
            return 0L;
        }
    }

    // ─── 展示 ──────────────────────────────────────────────────────────────────

    /** 视频就绪后上报展示，只执行一次 */
    public final void showAd() {
        // Guarded so repeated prepare callbacks report the show only once, and nothing is reported
        // after release.
        if (showReported || released) return;
        showReported = true;
        try {
            AdEventHandler r = adReporter;
            if (r != null) {
                // Runs the exposure check against the whole root view. It sets viewAppearReported
                // only when the root is shown and at least partly on screen.
                reportAdViewAppear(rootView);
                r.onClick();
                r.onReady();
            }
        } catch (Throwable ignored) {
        }
        try {
            BXAppOpenAdListener l = adListener;
            if (l != null) {
                l.onAdShow();
            }
        } catch (Throwable ignored) {
        }
        reportCoordinator.onShow();
    }

    public final void pauseTimer() {
        SkipCountdown t = countDownTimer;
        if (t != null) t.pause();
    }

    // ─── 释放 ──────────────────────────────────────────────────────────────────

    public void release() {
        // Idempotent teardown in a fixed order: countdown, OM session, player, view, click
        // registry, then view references. Once released is true, show, showAd, closeAd,
        // notifyShowFailed and resumeTimer all return early.
        if (released) return;
        released = true;

        // 1. 倒计时器
        try {
            SkipCountdown t = countDownTimer;
            if (t != null) {
                t.stop();
                countDownTimer = null;
            }
        } catch (Throwable ignored) {
        }

        // 2. OM 监测会话（委托给 VideoAdReportCoordinator 管理）
        try {
            reportCoordinator.release();
        } catch (Throwable ignored) {
        }

        // 3. 视频播放器
        try {
            VideoPlayer p = videoPlayer;
            if (p != null) {
                p.release();
                videoPlayer = null;
            }
        } catch (Throwable ignored) {
        }

        // 4. 视图移除
        try {
            View root = rootView;
            if (root != null) {
                ViewParent parentView = root.getParent();
                // The root is detached only when its parent is a ViewGroup; the reference is
                // cleared in either case.
                if (parentView instanceof ViewGroup) {
                    ((ViewGroup) parentView).removeView(rootView);
                }
                rootView = null;
            }
        } catch (Throwable ignored) {
        }

        // 5. 清除 ClickMapRegistry 注册
        try {
            if (adId != null) {
                ClickMapRegistry.unregister(adId);
                clickedAdIds.remove(adId);
            }

        } catch (Throwable ignored) {
        }

        // 6. 其它引用清理
        videoTextureView = null;
        skipButton = null;
        skipFrame = null;
        skipTouchLayer = null;
        skipExpandTriggerLayer = null;
        logoView = null;
        hitAreaController = null;
        activity = null;
    }

    public final void resumeTimer() {
        // 已释放时不再恢复倒计时
        if (released) return;
        SkipCountdown t = countDownTimer;
        if (t != null) t.resume();
    }

    // ─── Skip 热区 ─────────────────────────────────────────────────────────────

    /**
     * 初始化跳过按钮热区控制器
     */
    public final void setupSkipHitArea() {
        // Requires rootView from setupLayout. If any of the three skip views is missing, no
        // hot-zone controller is created and the skip hit area stays inactive.
        try {
            View root = rootView;
            if (root == null) return;
            skipFrame = root.findViewById(R.id.bx_ads_app_open_skip_fl);
            skipTouchLayer = root.findViewById(R.id.bx_ads_app_open_skip_touch_layer);
            skipExpandTriggerLayer = root.findViewById(R.id.bx_ads_app_open_skip_expand_trigger_layer);

            if (skipFrame == null || skipTouchLayer == null || skipExpandTriggerLayer == null) {
                AdLogger.logError(LOG_PREFIX + "skip 热区 View 未就位,跳过 HitAreaController 初始化");
                return;
            }
            hitAreaController = new HotZoneController(
                    context, LOG_PREFIX,
                    null, null,
                    skipTouchLayer, skipExpandTriggerLayer,
                    null, skipFrame,
                    new HotZoneController.Listener() {
                        @Override
                        public void onCloseClick(boolean expanded) {
                        }

                        @Override
                        public void onSkipClick() {
                            // A skip-area tap closes the ad with reason 1 (skip).
                            closeAd(1);
                        }
                    });
            hitAreaController.bindListeners();
            // Base and expanded hit-area sizes are both derived from the bid.
            int baseSize = AdClickUtils.getCloseBtnHitArea(bid, false);
            int maxSize = AdClickUtils.getCloseBtnHitArea(bid, true);
            hitAreaController.initSizes(baseSize, maxSize);
            // Posted so the touch layers are shown from the view's message queue after the current
            // layout work.
            skipTouchLayer.post(() -> {
                UiUtils.showView(skipTouchLayer);
                UiUtils.showView(skipExpandTriggerLayer);
            });
        } catch (Throwable e) {
            ErrorLogger.log(LOG_PREFIX + "setupSkipHitArea 异常: ", e);
        }
    }

    // ─── 倒计时 ────────────────────────────────────────────────────────────────

    /** 按 showDurationSeconds 启动跳过按钮倒计时，每秒刷新一次 */
    public final void startCountDown() {
        // The total is seconds times 1000 with a 1000 ms tick; for example, the default 5 s gives
        // 5000 ms.
        countDownTimer = new SkipCountdown(showDurationSeconds * 1000L, 1000L,
                new SkipCountdown.Listener() {
                    @Override
                    public void onTick(long remainingMs) {
                        TextView btn = skipButton;
                        if (btn != null) {
                            // Rounds up to whole seconds: 4001 ms shows "5s | Skip", 4000 ms shows
                            // "4s | Skip", and 1 ms shows "1s | Skip".
                            long seconds = (remainingMs + 999L) / 1000L;
                            btn.setText(seconds + "s | Skip");
                        }
                    }

                    @Override
                    public void onFinish() {
                        TextView btn = skipButton;
                        if (btn != null) {
                            // Finishing only changes the label to "Skip"; the ad stays open until
                            // the user skips or the video completes.
                            btn.setText("Skip");
                        }
                    }
                });
        countDownTimer.start();
    }

    // ─── 点击处理 ──────────────────────────────────────────────────────────────

    /**
     * 点击处理：首次点击回调 onAdClick 并上报，有 ClickThrough 时打开落地页
     */
    public final void handleAdClick() {
        try {
            AdEventHandler reporterImpl = adReporter;
            if (reporterImpl != null) {
                // Visibility is reported as true on every click, not just the first.
                reporterImpl.onVisibilityChanged(true);
            }
            VAST.Ad.InLine vast = vastInline;
            VAST.Ad.InLine.Creatives.Creative.Linear linear = null;

            // Only the first creative's Linear element is consulted for click-through data.
            if (vast != null
                    && vast.getCreatives() != null
                    && vast.getCreatives().getCreativeList() != null
                    && !vast.getCreatives().getCreativeList().isEmpty()) {

                linear = vast.getCreatives().getCreativeList()
                        .get(0).getLinear();
            }

            VAST.Ad.InLine.Creatives.Creative.Linear.VideoClicks videoClicks =
                    linear != null ? linear.getVideoClicks() : null;

            // 同一广告只回调一次点击
            if (adId != null
                    && clickedAdIds.containsKey(adId)
                    && Boolean.FALSE.equals(clickedAdIds.get(adId))) {

                clickedAdIds.put(adId, true);
                BXAppOpenAdListener l = adListener;
                if (l != null) {
                    try {
                        l.onAdClick();
                    } catch (Throwable ex) { /* 客户回调异常不影响后续流程 */ }
                }
                reportCoordinator.onClick();
            }

            // The landing page is dispatched on every click that has VideoClicks, including repeat
            // clicks.
            if (videoClicks != null) {

                String clickThrough = videoClicks.getClickThrough();

                AdClickUtils.dispatchAdClick(
                        activity,
                        clickThrough,
                        lifecycleListener,
                        adReporter,
                        1,
                        "");
            }

        } catch (Throwable e) {
            ErrorLogger.log(LOG_PREFIX + "handleAdClick 异常: ", e);
        }
    }

    // ─── 布局构建 ──────────────────────────────────────────────────────────────

    /** 展示广告：创建播放器、构建布局并启动倒计时 */
    public void show(Activity act, ViewGroup adContentView) {
        try {
            // A released controller cannot be shown again; a new instance is required.
            if (released) {
                AdLogger.logError(LOG_PREFIX + "controller 已释放,忽略 show 调用");
                return;
            }
            if (act == null || adContentView == null) {
                notifyShowFailed("activity 或 container 为空");
                return;
            }
            // Showing needs either an existing local file or a non-empty URL; either one is
            // enough.
            if ((videoFile == null || !videoFile.exists())
                    && TextUtils.isEmpty(videoUrl)) {
                notifyShowFailed("视频资源为空(file/url 都不可用)");
                return;
            }

            activity = act;

            // The player is created and prepared before the layout exists, so onSurfaceReady can
            // attach the surface to it. If videoPlayer were null there, the show would fail.
            videoPlayer = new VideoPlayer(context);
            videoPlayer.prepareEarly(videoUrl, videoFile);
            reportCoordinator.bindVideoPlayer(videoPlayer);

            setupLayout(act, adContentView);

            // The countdown starts at show time, before the video has prepared.
            startCountDown();
        } catch (Throwable e) {
            AdLogger.logError(LOG_PREFIX + "show 异常: " + e);
            notifyShowFailed("视频展示异常: " + e);
        }


    }

    // ─── TextureView 缩放 ──────────────────────────────────────────────────────

    public final void applyVideoTransform() {
        try {
            TextureView tv = videoTextureView;
            // Needs both the video size from onPrepared and a laid-out view. It is called from
            // onPrepared and from surface size changes, whichever comes later.
            if (tv == null || videoWidth <= 0 || videoHeight <= 0) return;

            int viewW = tv.getWidth();
            int viewH = tv.getHeight();
            if (viewW <= 0 || viewH <= 0) {
                // view 此时还没 layout，下一帧再试
                tv.post(this::applyVideoTransform);
                return;
            }

            float videoAspect = (float) videoWidth / videoHeight;
            float viewAspect = (float) viewW / viewH;

            // 等比 fit inside（保宽高比、最长边贴屏）
            float scaleX = 1f, scaleY = 1f;
            // The TextureView stretches the frame to fill the view, so one axis is scaled back
            // down. For example, a 1920x1080 video in a 1080x1920 view: video aspect 1.778 is
            // greater than view aspect 0.5625, so scaleY is 0.5625/1.778 ≈ 0.316. That gives a
            // 1080x607 picture, which keeps 16:9.
            if (videoAspect > viewAspect) {
                // 视频更宽，按宽度贴齐，高度缩小
                scaleY = viewAspect / videoAspect;
            } else {
                // 视频更高，按高度贴齐，宽度缩小
                scaleX = videoAspect / viewAspect;
            }

            Matrix m = new Matrix();
            // Scaling around the view centre keeps the empty bars equal on both sides.
            m.setScale(scaleX, scaleY, viewW / 2f, viewH / 2f);
            tv.setTransform(m);
        } catch (Throwable e) {
            ErrorLogger.log(LOG_PREFIX + "applyVideoTransform 异常: ", e);
        }
    }

    // ─── 构建 ──────────────────────────────────────────────────────────────────

    public final void setupLayout(Activity act, ViewGroup adContentView) {
        LayoutInflater inflater = LayoutInflater.from(act);
        // The view is inflated without attaching, then added with MATCH_PARENT so it fills the
        // container.
        rootView = inflater.inflate(R.layout.bx_ads_app_open, adContentView, false);
        adContentView.addView(rootView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        // 隐藏布局中的 WebView，并在其父容器最底层插入 TextureView 渲染视频
        View webView = rootView.findViewById(R.id.bx_ads_app_open_web);
        if (webView instanceof WebView) {
            webView.setVisibility(View.GONE);
        }

        if (webView != null && webView.getParent() instanceof FrameLayout) {

            FrameLayout container = (FrameLayout) webView.getParent();

            videoTextureView = new TextureView(act);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            // Index 0 places the video beneath every sibling, so the skip button and logo are
            // drawn on top.
            container.addView(videoTextureView, 0, lp);

            videoTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture st, int w, int h) {
                    // Surface availability is what triggers player attachment and, from there,
                    // playback.
                    onSurfaceReady(st);
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture st, int w, int h) {
                    applyVideoTransform();
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
                    // Returning true lets the TextureView release the SurfaceTexture itself.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture st) {/* not used */}
            });
        } else {
            // Without the container no TextureView is created, so no surface callback occurs and
            // playback does not start through this path.
            AdLogger.logError(LOG_PREFIX + "无法定位 WebView 父容器,layout 结构异常");
        }

        View skipView = rootView.findViewById(R.id.bx_ads_app_open_skip);
        if (skipView instanceof TextView) {
            skipButton = (TextView) skipView;
            skipButton.setVisibility(View.VISIBLE);
        }

        View logo = rootView.findViewById(R.id.bx_ads_app_open_logo);
        if (logo instanceof TextView) logoView = (TextView) logo;

        // Must run after rootView is inflated because it looks up the skip views inside it.
        setupSkipHitArea();

        // 跳过按钮容器边距：竖屏顶部留出状态栏高度，横屏右侧留出状态栏高度
        try {
            View skipParent = rootView.findViewById(R.id.bx_ads_app_open_skip_parent);
            if (skipParent != null && skipParent.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) skipParent.getLayoutParams();
                int statusBarH = UiUtils.getStatusBarHeight(act);
                int edgeMargin = UiUtils.dpToPx(act, 15.0F);
                // Portrait places the status-bar height above the skip area. Landscape places it
                // on the right, and the other edge gets 15 dp.
                if (UiUtils.isPortrait(act)) {
                    lp.topMargin = statusBarH;
                    lp.rightMargin = edgeMargin;
                } else {
                    lp.topMargin = edgeMargin;
                    lp.rightMargin = statusBarH;
                }
                skipParent.setLayoutParams(lp);
            }
        } catch (Throwable e) {
            ErrorLogger.log(LOG_PREFIX + "skip_parent marginTop 调整异常,使用 layout 默认值: ", e);
        }

        // 点击整个广告区域视为广告点击
        rootView.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                handleAdClick();
            }
        });

    }

    // ─── 关闭 ──────────────────────────────────────────────────────────────────

    /**
     * @param reason 关闭原因：1 跳过，2 播放完成
     */
    public final void closeAd(int reason) {

        // Reason 1 comes from the skip hit area and reason 2 from natural completion. A second
        // close, or a close after a show failure, is ignored.
        if (closeHandled || released) return;
        closeHandled = true;

        // 上报播放停止；上报异常不影响下方 onAdClose 回调
        try {
            AdEventHandler r = adReporter;
            if (r != null) {
                // 播放完成路径给 0，其它路径读倒计时进度
                long safePlayedMs = 0L;
                // For completion, 0 is sent. Otherwise the countdown's remaining time is sent, and
                // it falls back to 0 if that cannot be read.
                if (reason != 2) {
                    try {
                        SkipCountdown t = countDownTimer;
                        if (t != null) safePlayedMs = t.getRemainingTime();
                    } catch (Throwable ignored) { /* 兜底 0L */ }
                }
                // Passes this controller as the PlaybackStateProvider, which exposes the played
                // duration and the "video" close stage.
                r.onPlaybackStopped(safePlayedMs, false, this);
            }
        } catch (Throwable ignored) {
        }

        try {
            BXAppOpenAdListener l = adListener;
            if (l != null) {
                l.onAdClose(reason);
            }
        } catch (Throwable ignored) {
        }

        // Called last so the player and views still exist while the stop report and close callback
        // run.
        release();
    }

    public final void notifyShowFailed(String msg) {
        // Uses the same guard as closeAd, so only the first of failure or close is delivered.
        if (closeHandled || released) return;
        closeHandled = true;
        AdLogger.logError(LOG_PREFIX + "notifyShowFailed: " + msg);

        InnerError err = InnerError.fromErrorCodeWithMessage(BxErrorCode.VIDEO_PLAY_FAILED, msg);

        try {
            if (!errorReported && readyCallback != null) {
                errorReported = true;
                readyCallback.onSessionError(err);
            }
        } catch (Throwable ignored) {
        }

        try {
            // The reporter's error is sent only when the show was never reported; the listener's
            // onError is sent either way.
            if (!showReported) {
                AdEventHandler r = adReporter;
                if (r != null) r.onError(err);
            }
        } catch (Throwable ignored) {
        }

        try {
            BXAppOpenAdListener l = adListener;
            if (l != null) l.onError(err.toBxError());
        } catch (Throwable ignored) {
        }

        release();
    }

    // ─── PlayerListener ──────────────────────────────────────────────────────

    public final VideoPlayerListener createPlayerListener() {
        // Wraps this controller; onSurfaceReady builds its own PlayerListener directly.
        return new PlayerListener(this);
    }

    /** 播放器回调，转发到 controller */
    public class PlayerListener implements VideoPlayerListener {
        /**
         * The enclosing instance is used implicitly by closeAd, notifyShowFailed and LOG_PREFIX,
         * while fields are read through outer. Every construction in this class passes this, so
         * both refer to the same controller.
         */
        private final AppOpenAdController outer;

        public PlayerListener(AppOpenAdController outer) {
            this.outer = outer;
        }

        @Override
        public void onPrepared(MediaPlayer mp, int vpWidth, int vpHeight, int vpRotation) {
            // Callbacks arriving after release do nothing.
            if (outer.released) return;

            outer.videoWidth = vpWidth;
            outer.videoHeight = vpHeight;

            outer.applyVideoTransform();

            outer.reportCoordinator.onPrepared(vpRotation);

            try {
                // A successful prepare ends the ready session and sets errorReported, so a later
                // failure will not also send onSessionError.
                if (!outer.errorReported && outer.readyCallback != null) {
                    outer.errorReported = true;
                    outer.readyCallback.onSessionEnd();
                }
            } catch (Throwable ignored) {
            }

            // 静音开始播放
            try {
                VideoPlayer player = outer.videoPlayer;
                if (player != null) {
                    // Playback always starts muted.
                    player.setVolume(0f, 0f);
                    player.start();
                }
            } catch (Throwable e) {
                ErrorLogger.log(LOG_PREFIX + "videoPlayer.start 异常: ", e);
            }
            // showAd runs even if start threw, because that exception is only logged.
            outer.showAd();
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Set first so getCurrentPlayedDurationMs returns the full duration while closeAd
            // reports the stop.
            outer.completed = true;
            try {
                AdEventHandler r = outer.adReporter;
                if (r != null) r.onDestroy();
            } catch (Throwable ignored) {
            }

            outer.reportCoordinator.onComplete();

            closeAd(2);
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            notifyShowFailed("视频播放错误: what=" + what + " extra=" + extra);
            // Returning true marks the error as handled by this listener.
            return true;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            return false;
        }

        @Override
        public void onResumeDownloadProgress(long loaded, long total, int percentage) {}

        @Override
        public void onResumeDownloadStateChanged(boolean isDownloading) {}
    }

    // ─── 视图创建 ──────────────────────────────────────────────────────────────

    public final void onSurfaceReady(SurfaceTexture st) {
        try {
            if (released) return;
            // The player should already exist from show(). If it does not, the show fails instead
            // of creating one here.
            if (videoPlayer == null) {
                notifyShowFailed("VideoPlayer 未创建(prepareEarlyAsync 未触发)");
                return;
            }

            // OM 监测：注册跳过按钮、热区与 logo 为友好遮挡
            if (reportCoordinator.initOmTracking(videoTextureView)) {
                reportCoordinator.addFriendlyObstruction(skipButton,
                        FriendlyObstructionPurpose.CLOSE_AD,
                        "AppOpenSkipBtn");
                reportCoordinator.addFriendlyObstruction(skipFrame,
                        FriendlyObstructionPurpose.CLOSE_AD,
                        "AppOpenSkipFrame");
                reportCoordinator.addFriendlyObstruction(skipTouchLayer,
                        FriendlyObstructionPurpose.CLOSE_AD,
                        "AppOpenSkipTouchLayer");
                reportCoordinator.addFriendlyObstruction(logoView,
                        FriendlyObstructionPurpose.OTHER,
                        "AppOpenAdLogo");
            }

            PlayerListener listener = new PlayerListener(this);

            // 优先把 Surface 接到预创建的播放器
            if (videoPlayer.attachSurface(st, listener)) {
                return;
            }

            // 接入失败时按原始参数重新准备播放
            if ((videoFile == null || !videoFile.exists())
                    && TextUtils.isEmpty(videoUrl)) {
                notifyShowFailed("视频资源为空");
                return;
            }

            videoPlayer.setSurfaceTexture(st);
            videoPlayer.setListener(listener);
            videoPlayer.prepare(videoUrl, videoFile);
        } catch (Throwable e) {
            AdLogger.logError(LOG_PREFIX + "onSurfaceReady 异常: " + e);
            notifyShowFailed("Surface 接入异常: " + e);
        }
    }

    /**
     * 曝光条件：视图可见且有可见区域，只上报一次
     */
    public final void reportAdViewAppear(View logoView) {
        try {
            if (viewAppearReported) return;
            // isShown requires this view and every ancestor to be visible. getGlobalVisibleRect
            // returns false when the view is entirely clipped off screen.
            if (adReporter == null || logoView == null || !logoView.isShown()) return;
            Rect rect = new Rect();
            if (!logoView.getGlobalVisibleRect(rect)) return;
            viewAppearReported = true;
            adReporter.onShow();
        } catch (Throwable e) {
            ErrorReporter.logThrowable(e, new StringBuilder(LOG_PREFIX).append("reportAdViewAppear 异常: "));
        }
    }
}
