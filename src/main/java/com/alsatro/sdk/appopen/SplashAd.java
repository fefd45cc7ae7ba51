/*
 * Builds and runs one app-open splash ad: it inflates the layout, loads the bid's HTML markup into
 * a WebView, runs a skip countdown and reports impression, click, close and error events to the
 * injected listeners. The constructor sets up views, the WebView client and touch and layout
 * listeners in that order; render then loads the markup, and show attaches the root view to a
 * container. Impression and click flags live in static maps keyed by responseId and shared by all
 * instances, while rendered, loadFailed and impressionReported guard per-load and per-instance
 * callbacks. MRAID and OM-SDK are layered in during render and page finish, and destroy tears all
 * of it down.
 */
package com.alsatro.sdk.appopen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsatro.sdk.ad2.StopListener;
import com.alsatro.sdk.ads.R;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXAppOpenAdListener;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.config3.AppConstants;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.AesUtils;
import com.alsatro.sdk.device.DeviceInfo2;
import com.alsatro.sdk.device.UiUtils;
import com.alsatro.sdk.hotzone.HotZoneController;
import com.alsatro.sdk.log.ErrorLogger;
import com.alsatro.sdk.mraid.MraidController;
import com.alsatro.sdk.mraid.MraidHost;
import com.alsatro.sdk.mraid.MraidScriptInjector;
import com.alsatro.sdk.mraid.MraidUtils;
import com.alsatro.sdk.mraid.PlacementType;
import com.alsatro.sdk.omsdk2.OMSDKManager;
import com.alsatro.sdk.omsdk2.OmidAdSession;
import com.alsatro.sdk.R.AdEventHandler;
import com.alsatro.sdk.R.AdLifecycleListener;
import com.alsatro.sdk.R.AdSessionCallback;
import com.alsatro.sdk.webview.BaseSafeWebViewClient;
import com.alsatro.sdk.tracking.TrackingReporter;
import com.alsatro.sdk.vast.AdClickUtils;
import com.alsatro.sdk.vast.ClickMapRegistry;
import com.alsatro.sdk.vast.EridDisclaimerPopup;
import com.alsatro.sdk.vast.SkipCountdown;
import com.alsatro.sdk.vast.WebViewSafeUtil;
import com.alsatro.sdk.vast.WebViewSettingsUtils;
import com.iab.omid.library.bluexadai.adsession.FriendlyObstructionPurpose;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 开屏广告渲染层。
 */
public class SplashAd implements MraidHost {

    public static final String LOG_PREFIX = "开屏->";

    public static final String SKIP_LABEL = "Skip";

    // ========== 静态：按 responseId 维度的状态（全局唯一） ==========
    public static final Map<String, Boolean> impressionFlags = new ConcurrentHashMap<String, Boolean>();
    /**
     * Each map holds false for a responseId from construction until its first impression or click,
     * and destroy removes the entry. A missing entry blocks the event, so nothing fires after
     * destroy. clickFlags is also registered with ClickMapRegistry.
     */
    public static final Map<String, Boolean> clickFlags = new ConcurrentHashMap<String, Boolean>();

    // ========== 注入依赖 ==========
    public final Context                context;
    public final AdData.BidResponse.SeatBid.Bid   bid;
    public final BXAppOpenAdListener             adListener;
    public final AdEventHandler           adEventListener;
    public final AdSessionCallback               errorCallback;
    public final AdLifecycleListener              loadCallback;
    public final String           responseId;
    public final long             timeoutMillis;
    public final long             maxWaitMillis;
    public final Handler          mainHandler;
    public final BXAdConfig adConfig;

    // ========== 视图引用 ==========
    public View                      rootView;
    public WebView                   webView;
    public FrameLayout               skipContainer;
    public TextView                  skipButton;
    public View                      skipTouchLayer;
    public View                      skipTriggerLayer;
    public TextView                  logoView;
    /**
     * Set to null by releaseCountdown on natural finish, skip tap or destroy. Every countdown
     * helper checks for null, so start, pause and resume calls made after that do nothing.
     */
    public SkipCountdown             countdown;
    public HotZoneController         hitAreaController;

    public EridDisclaimerPopup eridTracker;

    // ========== MRAID ==========
    public MraidController mraidController;

    // ========== OM-SDK ==========
    public OmidAdSession omSession;

    // ========== 价格 ==========
    public double price = 0d;

    // ========== 状态标志 ==========
    public volatile boolean rendered = false;
    public volatile boolean loadFailed = false;
    /**
     * Per instance, unlike impressionFlags: it limits reportAdViewAppear to one onShow call, and
     * destroy resets it.
     */
    public boolean impressionReported = false;

    /** 页面跳转时暂停倒计时，待窗口重新获得焦点后恢复 */
    public final StopListener stopListener = new SplashAd$StopListener(this);

    /**
     * Splash creatives are never allowed to expand or resize through MRAID.
     */
    @Override public boolean canExpand() { return false; }
    @Override public boolean canResize()  { return false; }


    @Override
    public ViewGroup getContainerView() {
        // Returns the WebView's direct parent only when that parent is a ViewGroup. Otherwise it
        // returns null, as it also does before initViews succeeds or after destroy has cleared
        // webView.
        if (webView == null) return null;
        android.view.ViewParent p = webView.getParent();
        return p instanceof ViewGroup ? (ViewGroup) p : null;
    }

    @Override public void onMraidControllerDestroy() { mraidController = null; }

    /**
     * Closes by posting a simulated tap on the skip button to the main handler, so the close goes
     * through the button's own click handling. Nothing happens if either the button or the handler
     * is missing.
     */
    @Override public void requestClose() {
        if (skipButton != null && mainHandler != null) {
            mainHandler.post(() -> {
                try { skipButton.performClick(); } catch (Throwable ignored) {}
            });
        }
    }

    @Override
    public void setCustomCloseEnabled(boolean customCloseEnabled) {
        // 开屏的跳过按钮是自定义样式,由创意决定
        if (skipButton != null) {
            // A creative that draws its own close hides the skip button completely; passing false
            // shows it again.
            skipButton.setVisibility(customCloseEnabled ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void requestOrientation(int requestedOrientation) {
        // An orientation can only be requested when the context is an Activity; any other context
        // ignores the request.
        if (context instanceof Activity) {
            try {
                ((Activity) context).setRequestedOrientation(requestedOrientation);
            } catch (Throwable t) {
                ErrorLogger.log(LOG_PREFIX + "setRequestedOrientation 失败: ", t);
            }
        }
    }

    // ========== 构造 ==========

    public SplashAd(Context context,
                    BXAdConfig adConfig,
                    AdData.BidResponse.SeatBid.Bid bid,
                    BXAppOpenAdListener adListener,
                    AdEventHandler adEventListener,
                    AdSessionCallback errorCallback,
                    AdLifecycleListener loadCallback,
                    String responseId,
                    long timeoutMillis,
                    long maxWaitMillis,
                    Handler mainHandler) {
        // Field initializers, including stopListener and webViewClient, run before this body, so
        // both already exist when initWebView and initEvents use them.
        this.context = context;
        this.adConfig = adConfig;
        this.bid = bid;
        this.adListener = adListener;
        this.adEventListener = adEventListener;
        this.errorCallback = errorCallback;
        this.loadCallback = loadCallback;
        this.responseId = responseId;
        this.timeoutMillis = timeoutMillis;
        this.maxWaitMillis = maxWaitMillis;
        this.mainHandler = mainHandler;

        // Resets both flags for this responseId. Another live instance with the same id shares
        // these entries and sees them set back to false.
        impressionFlags.put(responseId, false);
        clickFlags.put(responseId, false);
        ClickMapRegistry.register(responseId, clickFlags);

        // Order matters because initWebView and initEvents use views found by initViews. Each step
        // catches and reports its own failure as a load error, so a later step may still run with
        // null views.
        initViews();
        initWebView();
        initEvents();
        try {
            // Needs rootView from initViews. A failure here is only logged and leaves eridTracker
            // null, which destroy tolerates.
            eridTracker = new EridDisclaimerPopup(context, rootView, bid, LOG_PREFIX, stopListener);
        } catch (Throwable t) {
            ErrorLogger.log(LOG_PREFIX + "ERIDUtils 初始化异常: ", t);
        }
    }

    public final void initViews() {
        try {
            // Inflated without a parent; show adds it to a container later.
            rootView = LayoutInflater.from(context).inflate(R.layout.bx_ads_app_open, null);
            webView = rootView.findViewById(R.id.bx_ads_app_open_web);
            logoView = rootView.findViewById(R.id.bx_ads_app_open_logo);
            skipButton = rootView.findViewById(R.id.bx_ads_app_open_skip);
            skipContainer = rootView.findViewById(R.id.bx_ads_app_open_skip_fl);
            skipTouchLayer = rootView.findViewById(R.id.bx_ads_app_open_skip_touch_layer);
            skipTriggerLayer = rootView.findViewById(R.id.bx_ads_app_open_skip_expand_trigger_layer);

            RelativeLayout skipParent = rootView.findViewById(R.id.bx_ads_app_open_skip_parent);
            // The cast requires skipParent's layout params to be FrameLayout params; any other
            // type throws ClassCastException, which the outer catch reports as a load error.
            FrameLayout.LayoutParams rlp = (FrameLayout.LayoutParams) skipParent.getLayoutParams();
            int skipMarginTop = UiUtils.getStatusBarHeight(context);
            int skipMarginRight = UiUtils.dpToPx(context, 15f);
            boolean isPortrait = UiUtils.isPortrait(context);
            // Portrait puts the status-bar height on top and 15 dp on the right, and landscape
            // swaps them. For example, a 72 px status bar and 45 px for 15 dp give top 72 / right
            // 45 in portrait and top 45 / right 72 in landscape.
            if (isPortrait) {
                rlp.topMargin = skipMarginTop;
                rlp.rightMargin = skipMarginRight;
            } else {
                rlp.topMargin = skipMarginRight;
                rlp.rightMargin = skipMarginTop;
            }
            skipParent.setLayoutParams(rlp);

            ViewGroup.LayoutParams wlp = webView.getLayoutParams();
            int adHeight = adConfig != null ? adConfig.getTemplateHeight() : 0;
            int screenHeight = DeviceInfo2.getScreenHeight(context);
            // A template shorter than three quarters of the screen minus 10 px gets the full
            // screen height. On a 1920 px screen the threshold is 1440 - 10 = 1430, so 1000
            // becomes 1920 and 1500 stays 1500. A null adConfig counts as 0, giving full height.
            if (adHeight < (int) (screenHeight / 4f * 3) - 10) {
                wlp.height = screenHeight;
            } else {
                wlp.height = adHeight;
            }
            webView.setLayoutParams(wlp);

            // Ticks every 1000 ms over AppConstants.SHORT_INTERVAL_MS. It is only created here and
            // started later, on the first visible layout.
            countdown = new SkipCountdown(AppConstants.SHORT_INTERVAL_MS, 1000L, new SkipCountdown.Listener() {
                @Override
                public void onTick(long remainMillis) {
                    // Integer division truncates, so 4500 ms left shows "4s | Skip".
                    long remainSeconds = remainMillis / 1000L;
                    if (skipButton != null)
                        skipButton.setText(remainSeconds + "s | " + SKIP_LABEL);
                }

                @Override
                public void onFinish() {
                    // Natural end of the countdown: reports zero remaining time and close code 2,
                    // where a skip tap passes 1. It then releases the countdown so it cannot fire
                    // again.
                    if (adEventListener != null) adEventListener.onDurationUpdated(0L);

                    if (adListener != null) {
                        try {
                            adListener.onAdClose(2);
                        } catch (Throwable ignored) {
                        }
                    }

                    releaseCountdown();
                }
            });

        } catch (Throwable t) {
            // Any failure here, such as a missing view id, goes through reportError's load route
            // and leaves the later fields null.
            reportError("load", "initView()->异常 : " + t);
        }
    }

    public final void initWebView() {
        try {
            WebViewSettingsUtils.applyAdSettings(webView);

            // resetToPlainWebView reinstalls this same client, and setupMraid hands it to the
            // MRAID controller.
            webView.setWebViewClient(webViewClient);
        } catch (Throwable t) {
            reportError("load", "initData()->异常 : " + t);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initEvents() {
        try {
            // Runs on every layout pass until the root view first has a visible rectangle for a
            // responseId whose flag is still false. That pass does the one-time impression work
            // and removes the listener.
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        if (rootView != null) {
                            Rect rect = new Rect();
                            // 判断整个View是否在界面上显示出来了
                            if (rootView.getGlobalVisibleRect(rect)) {
                                // 检查是否已经触发过
                                if (impressionFlags.containsKey(responseId)
                                        && !impressionFlags.get(responseId)) {
                                    // 触发View曝光
                                    reportAdViewAppear(rootView);

                                    // The flag is set before the countdown and callbacks below, so
                                    // if one of them throws, the catch path cannot produce a
                                    // second impression for this responseId.
                                    impressionFlags.put(responseId, true); // 更新触发标志符
                                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this); // 从ViewTree中删除监听

                                    // The skip button and countdown start only now, so the timer
                                    // runs from the first visible layout rather than from
                                    // construction.
                                    UiUtils.showView(skipButton);
                                    startCountdown();

                                    if (adEventListener != null) adEventListener.onClick();

                                    if (adListener != null) {
                                        try {
                                            adListener.onAdShow();
                                        } catch (Throwable ignored) {
                                        }
                                    }

                                    // Each billing URL from the bid gets an exposure report with
                                    // the price stored by render, labelled by its index. Two URLs,
                                    // for example, get labels ending in 0 and 1.
                                    if (bid != null) {
                                        List<String> burlList = AdClickUtils.getBurlList(bid);
                                        if (!burlList.isEmpty()) {
                                            for (int i = 0; i < burlList.size(); i++) {
                                                String url = burlList.get(i);
                                                TrackingReporter.reportExposure(price, url, LOG_PREFIX + "三方-" + i);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Throwable t) {
                        ErrorLogger.log(LOG_PREFIX + "页面曝光出现异常 : ", t);
                        // A failure during impression handling is reported as AD_SHOW_FAILED, and
                        // the listener is removed so later layout passes do not retry.
                        if (adEventListener != null) {
                            InnerError fail = InnerError.fromErrorCodeWithMessage(
                                    BxErrorCode.AD_SHOW_FAILED,
                                    t.getMessage()).withCause(t);
                            adEventListener.onError(fail);
                        }

                        if (rootView != null) rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });

            // Returns early without creating hitAreaController when any of the three skip views is
            // missing.
            setupSkipHitArea();

            webView.setOnTouchListener((v, event) -> {
                try {
                    int action = event.getAction();
                    // Only ACTION_UP counts. onAdClick fires once per responseId while its entry
                    // is still false, and never after destroy has removed the entry.
                    if (action == MotionEvent.ACTION_UP) {
                        AdLogger.logError(LOG_PREFIX + "触发点击,判断是否需要回调,responseId = " + responseId + " -> " + clickFlags.toString());
                        if (adEventListener != null) adEventListener.onVisibilityChanged(true);

                        if (clickFlags.containsKey(responseId) && Boolean.FALSE.equals(clickFlags.get(responseId))) {
                            clickFlags.put(responseId, true); // 更新触发标志符

                            if (adListener != null) {
                                try {
                                    adListener.onAdClick();
                                } catch (Throwable ignored) {
                                }
                            }
                        }
                    }
                } catch (Throwable t) {
                    ErrorLogger.log(LOG_PREFIX + "WebView触摸异常: ", t);
                }
                // 不拦截事件,交给 WebView 自身处理
                return false;
            });

            // This binding, the ERID popup and click dispatch are the three places that receive
            // stopListener and can therefore pause the countdown.
            AdClickUtils.bindLogoClickWithListener(context, logoView, LOG_PREFIX, stopListener);
        } catch (Throwable t) {
            reportError("load", "initEvent()->异常 : " + t);
        }
    }

    // ========== 公开方法 ==========

    /**
     * 关键: 将当前的View视图插入到视图树中
     */
    public void show(Activity activity, ViewGroup container) {
        // Fails at once as a show error when there is no container, or when the views were never
        // built or have already been destroyed.
        if (container == null || rootView == null) {
            reportError("show", "container 或 view 为空,无法显示");
            return;
        }
        // Runs on the container's message queue. Removing rootView from any old parent first
        // prevents Android's IllegalStateException for a child that already has a parent, and lets
        // the ad move to a new container.
        container.post(() -> {
            try {
                UiUtils.removeFromParent(rootView);
                container.addView(rootView);
            } catch (Throwable t) {
                reportError("show", "显示开屏广告异常: " + t);
            }
        });
    }

    public void render(double price) {
        // Stored before any check, so the billing exposure reports sent on impression use this
        // price even when rendering fails.
        this.price = price;
        try {
            AdLogger.logDebug(LOG_PREFIX + "开始渲染");
            // A missing bid or missing markup is reported twice: to errorCallback as AD_NOT_READY
            // and through reportError's show route.
            if (bid == null) {
                if (errorCallback != null) {
                    InnerError noAd = InnerError.fromErrorCodeWithMessage(
                            BxErrorCode.AD_NOT_READY, "广告对象为空");
                    errorCallback.onSessionError(noAd);
                }
                reportError("show", "广告对象为空");
                return;
            }
            String adm = bid.getAdm();
            if (webView == null || TextUtils.isEmpty(adm)) {
                if (errorCallback != null) {
                    InnerError noAd = InnerError.fromErrorCodeWithMessage(
                            BxErrorCode.AD_NOT_READY, "广告adm数据为空");
                    errorCallback.onSessionError(noAd);
                }
                reportError("show", "广告adm数据为空");
                return;
            }
            // 替换宏：${AUCTION_PRICE} → 加密后的 price
            adm = adm.replace("${AUCTION_PRICE}",
                    AesUtils.encrypt(price + ""));
            // The price macro is replaced by the encrypted text of the price; 1.5, for example,
            // becomes the encryption of "1.5". The markup is then wrapped in a page with a
            // non-zoomable device-width viewport and a transparent body with zero margins.
            String secureData = String.format("<html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1,maximum-scale=1,user-scalable=no\"><style>body{margin:0;padding:0;background-color:transparent;}</style></head><body>%s</body></html>", adm);

            // ── MRAID 检测 + 条件注入 ──
            boolean isMraid = MraidUtils.isMraidAd(secureData, bid);
            // If MRAID setup or script injection throws, the plain client is restored and the
            // markup loads without the MRAID script.
            if (isMraid) {
                try {
                    setupMraid();
                    secureData = MraidScriptInjector.injectScript(context, secureData);
                } catch (Throwable me) {
                    AdLogger.logError(LOG_PREFIX + "MRAID 初始化失败,降级按普通 HTML 处理: " + me);
                    resetToPlainWebView();
                }
            }

            // ── OM-SDK 注入（注入失败不影响广告渲染） ──
            try {
                // OM injection errors are reported as RESOURCE_RENDER_FAILED, but the finally
                // block still loads the page either way.
                if (OMSDKManager.supportsOmsdk(bid)) {
                    secureData = OMSDKManager.injectOmJs(context, secureData);
                }
            } catch (Throwable omEx) {
                AdLogger.logError(LOG_PREFIX + "使用OM-SDK加载WebView异常 : " + omEx);
                if (errorCallback != null) {
                    InnerError renderError = InnerError.fromErrorCodeWithMessage(
                            BxErrorCode.RESOURCE_RENDER_FAILED,
                            "OM-SDK处理异常: " + omEx.getMessage()
                    ).withCause(omEx);
                    errorCallback.onSessionError(renderError);
                }
            } finally {
                AdLogger.logInfo(LOG_PREFIX + "开始加载WebView页面" + (isMraid ? " (MRAID)" : ""));
                // Both flags are reset just before loading, so the first page finish and the first
                // main-frame error of this load each report once.
                rendered = false;
                loadFailed = false;
                webView.loadDataWithBaseURL("", secureData, "text/html", "UTF-8", "");
            }

        } catch (Throwable t) {
            // Reaching here means the page was not loaded, and the failure goes both to
            // errorCallback and through reportError's show route.
            ErrorLogger.log(LOG_PREFIX + "广告渲染异常 : ", t);
            if (errorCallback != null) {
                InnerError renderError = InnerError.fromErrorCodeWithMessage(
                        BxErrorCode.RESOURCE_RENDER_FAILED,
                        "广告渲染异常: " + t.getMessage()
                ).withCause(t);
                errorCallback.onSessionError(renderError);
            }
            reportError("show", "广告渲染异常");
        }
    }

    public void destroy() {
        try {
            // Teardown order: MRAID bridge, OM session, the static flag entries and registry, the
            // popup, the countdown, then the views. Each field is nulled, so a repeated call skips
            // the parts already torn down.
            AdLogger.logError(LOG_PREFIX + "开始执行页面销毁接口");
            impressionReported = false;

            if (mraidController != null) {
                try { mraidController.destroy(); }
                catch (Throwable mt) { AdLogger.logError(LOG_PREFIX + "MraidController.destroy 异常: " + mt); }
                mraidController = null;
            }

            if (omSession != null) {
                OMSDKManager.endSession(omSession);
                omSession = null;
            }

            if (!TextUtils.isEmpty(responseId)) {
                ClickMapRegistry.unregister(responseId);
                clickFlags.remove(responseId);
                impressionFlags.remove(responseId);
            }
            if (eridTracker != null) {
                eridTracker.dismissPopup();
                eridTracker = null;
            }
            releaseCountdown();

            // 具体的销毁步骤
            View rv = rootView;
            // Cleared before removal, so the global-layout listener, which checks this field, can
            // no longer report an impression.
            rootView = null;
            if (rv != null && rv.getParent() instanceof ViewGroup) {
                try {
                    ((ViewGroup) rv.getParent()).removeView(rv);
                } catch (Throwable ignored) {
                }
            }
            WebView wv = webView;
            webView = null;
            if (wv != null) {
                // The WebView is destroyed after 2000 ms when the bid supports OM-SDK and without
                // delay otherwise; the completion callback clears omSession.
                int delay = OMSDKManager.supportsOmsdk(bid) ? 2000 : 0;
                WebViewSafeUtil.destroyDelayed(wv, mainHandler, delay, () -> omSession = null);
            }
        } catch (Throwable t) {
            ErrorLogger.log(LOG_PREFIX + "页面销毁异常: ", t);
        }
    }

    /**
     * Called on natural finish, skip tap and destroy. Once it has run, every countdown helper is a
     * no-op for the rest of this instance.
     */
    public final void releaseCountdown() {
        if (countdown != null) {
            countdown.stop();
            countdown = null;
        }
    }

    public final void startCountdown() {
        if (countdown != null) countdown.start();
    }

    // ========== 倒计时控制（供 StopListener 使用） ==========

    public final void pauseCountdown() {
        // Pause and resume are driven by stopListener and its focus listener, and do nothing once
        // the countdown has been released.
        if (countdown != null) countdown.pause();
    }

    public final void resumeCountdown() {
        if (countdown != null) countdown.resume();
    }

    // ========== 热区联动设置 ==========

    public final void setupSkipHitArea() {
        try {
            // All three skip views are required; without them no hit areas are set up, and the
            // skip is only logged.
            if (skipContainer == null || skipTouchLayer == null || skipTriggerLayer == null) {
                AdLogger.logError(LOG_PREFIX + "skip 热区 View 未就位,跳过 HitAreaController 初始化");
                return;
            }
            hitAreaController = new HotZoneController(
                    context,
                    LOG_PREFIX,
                    null,
                    null,
                    skipTouchLayer,
                    skipTriggerLayer,
                    null,
                    skipContainer,
                    new HotZoneController.Listener() {
                        @Override
                        public void onSkipClick() {
                            // Skip tap: reports the remaining countdown time (0 once released),
                            // sends close code 1, then releases the countdown.
                            if (adEventListener != null) {
                                adEventListener.onDurationUpdated(countdown != null ? countdown.getRemainingTime() : 0L);
                            }
                            if (adListener != null) {
                                try { adListener.onAdClose(1); } catch (Throwable ignored) {}
                            }
                            releaseCountdown();
                        }

                        @Override
                        public void onCloseClick(boolean isCloseButton) {
                        }
                    });
            hitAreaController.bindListeners();
            // 计算并应用初始热区大小
            int closeSize = AdClickUtils.getCloseBtnHitArea(bid, false);
            int skipSize = AdClickUtils.getCloseBtnHitArea(bid, true);
            hitAreaController.initSizes(closeSize, skipSize);
            // 通过 post 显示 touch_layer 与 trigger_layer
            skipTouchLayer.post(() -> {
                UiUtils.showView(skipTouchLayer);
                UiUtils.showView(skipTriggerLayer);
            });
        } catch (Throwable t) {
            ErrorLogger.log(LOG_PREFIX + "setupSkipHitArea 异常: ", t);
        }
    }

    /**
     * 统一的错误上报方法，通过 AdEventHandler 上报失败事件
     */
    public final void reportError(String method, String message) {
        // Always logs first, then routes by method. "show" sends AD_SHOW_FAILED to
        // adEventListener, "load" sends code -1 through onFailedWithReason, and any other value
        // goes to loadCallback.
        AdLogger.logError(LOG_PREFIX + message);
        try {
            if ("show".equals(method)) {
                if (adEventListener != null) {
                    InnerError err = InnerError.fromErrorCodeWithMessage(
                            BxErrorCode.AD_SHOW_FAILED, message);
                    adEventListener.onError(err);
                }
            } else if ("load".equals(method)) {
                InnerError err = InnerError.fromCodeWithMessage(-1, message);
                if (adEventListener != null) {
                    adEventListener.onFailedWithReason(method, err);
                }
            } else {
                // 其余情况交给 loadCallback
                InnerError err = InnerError.fromCodeWithMessage(-1, message);
                if (loadCallback != null) {
                    loadCallback.onLoadFailed("normal", err, false);
                }
            }
        } catch (Throwable ignored) {}
        // 公共异常上报
        if (adListener != null) {
            // Every route ends here too, so each error also reaches adListener as REQUEST_FAILED.
            // A failure in the routing above does not skip this step.
            try {
                InnerError err = InnerError.fromErrorCodeWithMessage(
                        BxErrorCode.REQUEST_FAILED, message);
                adListener.onError(err.toBxError());
            } catch (Throwable ignored) {}
        }
    }

    /**
     * 上报广告内容是否在界面上显示出来了
     *
     */
    public final void reportAdViewAppear(View adView) {
        try {
            // Needs a listener, a shown view and a visible on-screen rectangle. If any check fails
            // nothing is recorded, so a later call can still report.
            if (!impressionReported && adEventListener != null) {
                if (adView == null || adView.isShown() == false) return;
                Rect globalRect = new Rect();
                if (!adView.getGlobalVisibleRect(globalRect)) return;
                impressionReported = true;
                adEventListener.onShow();
            }
        } catch (Throwable t) {
            ErrorReporter.logThrowable(t, new StringBuilder("开屏->reportAdViewAppear 异常: "));
        }
    }

    // ========== WebView ==========

    public final WebViewClient webViewClient = new BaseSafeWebViewClient() {

        @Override
        public void onPageFinishedSafe(WebView view, String url) {
            try {
                // MRAID: 通知 MraidController 页面加载完成
                if (mraidController != null) {
                    // A failure in MRAID's page-finished handling is only logged and does not stop
                    // the callbacks below.
                    try { mraidController.onPageFinished(); }
                    catch (Throwable mt) { AdLogger.logError(LOG_PREFIX + "MraidController.onPageFinished 异常: " + mt); }
                }

                // 首次加载完成时回调
                if (!rendered && errorCallback != null) {
                    // Makes onSessionEnd run once per render call, even if onPageFinished fires
                    // again for the same load.
                    rendered = true;
                    errorCallback.onSessionEnd();
                }

                // OM-SDK 会话（注入失败不影响广告）
                if (omSession == null && webView != null) {
                    // Created once per instance on the first finished page. The skip button is
                    // declared a friendly obstruction, then the loaded and impression events are
                    // sent together. A null session is tried again on the next page finish.
                    omSession = OMSDKManager.createSessionForBid(
                            context, webView, bid, LOG_PREFIX);
                    if (omSession != null) {
                        if (skipButton != null) {
                            omSession.addFriendlyObstruction(
                                    skipButton, FriendlyObstructionPurpose.CLOSE_AD, "SplashSkipButton");
                        }
                        omSession.reportLoaded();
                        omSession.reportImpression();
                    }
                }
            } catch (Throwable t) {
                ErrorLogger.log(LOG_PREFIX + "OM-SDK事件上报异常 : ", t);
            }
        }

        @Override
        public void onReceivedErrorSafe(WebView view, WebResourceRequest request, WebResourceError error) {
            try {
                super.onReceivedErrorSafe(view, request, error);
                if (error == null) return;

                final int code = error.getErrorCode();
                String msg = "" + error.getDescription();

                // ERR_BLOCKED_BY_ORB 资源拦截错误直接忽略，不上报render_fail
                if (code == -1 && !TextUtils.isEmpty(msg)
                        && msg.contains("ERR_BLOCKED_BY_ORB")) {
                    return;
                }

                // 子资源错误：仅日志，不上报render_fail
                if (request == null || !request.isForMainFrame()) {
                    // Failures of images, scripts and other sub-resources are only logged; only
                    // main-frame failures count as render errors.
                    AdLogger.logDebug(LOG_PREFIX + "WebView 子资源加载失败(忽略,不上报 render_fail): "
                            + code + " ,msg: " + (TextUtils.isEmpty(msg) ? "" : msg));
                    return;
                }

                // 主页面加载失败：上报render_fail
                if (!loadFailed && errorCallback != null) {
                    // Only the first main-frame error per load reaches errorCallback; later ones
                    // are just logged.
                    loadFailed = true;
                    InnerError renderError = InnerError.fromCodeWithMessage(
                            code, TextUtils.isEmpty(msg) ? "主页面加载失败" : msg);
                    errorCallback.onSessionError(renderError);
                }
                AdLogger.logError(LOG_PREFIX + "主页面加载失败: "
                        + code + " ,msg: " + (TextUtils.isEmpty(msg) ? "" : msg));
            } catch (Throwable t) {
                ErrorLogger.log(LOG_PREFIX + "onReceivedError()异常: ", t);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoadingSafe(WebView view, String url) {
            try {
                AdLogger.logInfo(LOG_PREFIX + "页面重定向 : " + url);
                // Every navigation is consumed and handed to dispatchAdClick with the bid's
                // block-jump setting. Only when that throws does the method return false and let
                // the WebView load the URL itself.
                int blockJump = AdClickUtils.getBlockJump(bid);
                AdClickUtils.dispatchAdClick(context, url, stopListener, adEventListener, blockJump, responseId);
                return true;
            } catch (Throwable t) {
                return false;
            }
        }
    };

    /**
     * MRAID 初始化失败时回退到普通 WebViewClient
     */
    public final void resetToPlainWebView() {
        if (mraidController != null) {
            // Used when MRAID setup fails during render: drops any half-built controller and
            // reinstalls the shared client.
            try { mraidController.destroy(); } catch (Throwable ignored) {}
            mraidController = null;
        }
        if (webView != null) {
            webView.setWebViewClient(webViewClient); // 使用原 webViewClient
        }
    }

    /**
     * 注册 MRAID Bridge
     */
    public final void setupMraid() {
        // Returns without doing anything when a controller already exists, so a second call never
        // replaces the bridge. It also requires a WebView and a context.
        if (mraidController != null || webView == null || context == null) return;
        mraidController = new MraidController(context, this, PlacementType.INTERSTITIAL);
        // The controller receives the shared webViewClient and returns the client that is actually
        // installed on the WebView.
        WebViewClient mraidClient = mraidController.attachWebView(webView, webViewClient);
        webView.setWebViewClient(mraidClient);
    }

}
