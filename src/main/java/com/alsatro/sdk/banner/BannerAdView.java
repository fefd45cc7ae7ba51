/*
 * Renders a bid's HTML markup as an inline banner inside a WebView and reports its lifecycle to
 * several listeners. bindAd copies the request context on the main thread, inflates the layout,
 * hooks up listeners and then hands the view to the banner listener. Visibility checks, run on
 * layout and at short delays, call renderAd, which wraps the markup, adds MRAID and Open
 * Measurement scripts when the bid calls for them, and loads it. The WebView client ends the load
 * session, starts Open Measurement and turns navigations into ad clicks. Flags keep the show,
 * exposure and failure callbacks from repeating, and destroy tears everything down.
 */
package com.alsatro.sdk.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatro.sdk.adcontext.AdRequestContext;
import com.alsatro.sdk.appopen.ErrorReporter;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.config3.AppConstants;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.AesUtils;
import com.alsatro.sdk.device.UiUtils;
import com.alsatro.sdk.device.ViewClickListener;
import com.alsatro.sdk.log.ErrorLogger;
import com.alsatro.sdk.mraid.MraidController;
import com.alsatro.sdk.mraid.MraidHost;
import com.alsatro.sdk.mraid.MraidScriptInjector;
import com.alsatro.sdk.mraid.MraidUtils;
import com.alsatro.sdk.mraid.PlacementType;
import com.alsatro.sdk.webview.BaseSafeWebViewClient;
import com.alsatro.sdk.omsdk2.OMSDKManager;
import com.alsatro.sdk.omsdk2.OmidAdSession;
import com.alsatro.sdk.model.LoadedAd;
import com.alsatro.sdk.R.AdEventHandler;
import com.alsatro.sdk.R.AdSessionCallback;
import com.alsatro.sdk.state.AdStateTracker;
import com.alsatro.sdk.tracking.TrackingReporter;
import com.alsatro.sdk.vast.AdClickUtils;
import com.alsatro.sdk.vast.WebViewSafeUtil;
import com.alsatro.sdk.vast.WebViewSettingsUtils;
import com.alsatro.sdk.ads.R;
import com.alsatro.sdk.ads.interfaces.ad.BXBannerAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.iab.omid.library.bluexadai.adsession.FriendlyObstructionPurpose;

import java.util.List;

/**
 * 普通图片Banner
 */
public class BannerAdView implements MraidHost {
    private final String logTag = "BannerArchImg->";
    // 广告相关信息
    private Context context;
    private String tag = "";
    /**
     * Replaced in bindAd by the context's load timeout; passed with startTime to
     * UiUtils.checkExposure to decide whether the ad is still valid when it becomes visible.
     */
    private long exposureDelay = AppConstants.SHORT_CACHE_DURATION_MS;
    private double price = 0.0d;
    /**
     * Filled in bindAd from the context's render timeout value and reset to zero in destroy; it is
     * only read by the exposure validity check.
     */
    private long startTime = 0L;
    private int width, height;
    private AdData.BidResponse.SeatBid.Bid bid;
    private LoadedAd adRenderer;
    private BXBannerAdListener bannerListener;
    private AdStateTracker adSession;
    private View rootView;
    private WebView webView;
    private ImageView closeButton;
    private TextView logoView;
    // OM SDK
    private OmidAdSession omSession;
    // 事件透出
    private AdEventHandler eventListener;

    private BXTemplateAd.AdListener adListener;
    private AdSessionCallback loadListener;

    // 曝光监测
    private final Runnable exposureCheck = this::checkExposure;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Cleared right before each page load so that onPageFinished ends the load session once per
     * load, even if the page fires several finish events.
     */
    private volatile boolean pageLoaded = false;

    /**
     * showReported and failureReported are reset in bindAd, while exposureReported is reset only
     * in destroy; reportShowFailure needs showReported set and failureReported clear before it
     * reports anything.
     */
    private boolean showReported;
    private boolean failureReported;
    private boolean exposureReported;

    // mraid
    private MraidController mraidController;

    private final WebViewClient webViewClient = new BaseSafeWebViewClient() {

        // Runs after the markup loads: the MRAID controller is told first, then the load session
        // is closed once, then an Open Measurement session is created, but only while none exists.
        @Override
        public void onPageFinishedSafe(WebView view, String url) {
            try {
                if (mraidController != null) {
                    try {
                        mraidController.onPageFinished();
                    } catch (Throwable t) {
                        AdLogger.logError(logTag + "MraidController.onPageFinished 异常: " + t);
                    }
                }

                if (!pageLoaded && loadListener != null) {
                    pageLoaded = true;
                    loadListener.onSessionEnd();
                }

                if (omSession == null && webView != null) {
                    omSession = OMSDKManager.createSessionForBid(context, webView, bid, logTag);
                    if (omSession != null) {
                        if (closeButton != null) {
                            // The close button overlaps the creative, so it is registered as a
                            // friendly obstruction so that it does not count against the ad's
                            // measured visibility.
                            omSession.addFriendlyObstruction(
                                    closeButton,
                                    FriendlyObstructionPurpose.CLOSE_AD,
                                    "BannerImgCloseButton"
                            );
                        }

                        // Loaded is reported before impression, and both happen only in the call
                        // that creates the session.
                        omSession.reportLoaded();
                        omSession.reportImpression();
                    }
                }
            } catch (Throwable t) {
                ErrorLogger.log(logTag + "OM-SDK事件上报异常 : ", t);
            }
        }

        @Override
        public void onReceivedErrorSafe(WebView view, WebResourceRequest request, WebResourceError error) {
            try {
                super.onReceivedErrorSafe(view, request, error);

                // Only main-frame failures end the load session with an error; failing
                // subresources such as images or scripts are logged by the base client and
                // otherwise ignored.
                if (error != null) {
                    int code = error.getErrorCode();
                    // Concatenation turns the description into a String so it can be searched and
                    // reused as the error message.
                    String msg = "" + error.getDescription();
                    if (code == -1 && !TextUtils.isEmpty(msg) && msg.contains("ERR_BLOCKED_BY_ORB")) {
                        return;// 忽略 ERR_BLOCKED_BY_ORB 资源拦截错误
                    }
                    if (request != null && request.isForMainFrame()) {
                        AdLogger.logError(logTag + "主页面加载失败: " + code + " ,msg: " + ((!TextUtils.isEmpty(msg)) ? msg : ""));
                        if (loadListener != null) {
                            loadListener.onSessionError(InnerError.fromCodeWithMessage(code, TextUtils.isEmpty(msg) ? "主页面加载失败" : msg));
                        }
                    }
                }

            } catch (Throwable e) {
                ErrorLogger.log(logTag + "onReceivedError()异常: ", e);
            }
        }

        // Every navigation the page attempts is treated as a click and passed to AdClickUtils
        // along with the bid's jump-blocking setting. Returning true keeps the banner WebView
        // itself from navigating; if dispatch throws, false lets the WebView load the URL.
        @Override
        public boolean shouldOverrideUrlLoadingSafe(WebView view, String url) {
            try {
                AdLogger.logInfo(logTag + "页面重定向 : " + url);
                int blockJump = AdClickUtils.getBlockJump(bid);
                AdClickUtils.dispatchAdClick(context, url, null, eventListener, blockJump, tag);
                return true;
            } catch (Throwable e) {
                return false;
            }
        }
    };

    public BannerAdView(AdEventHandler eventListener, AdSessionCallback loadListener) {
        this.eventListener = eventListener;
        this.loadListener = loadListener;
    }

    /**
     * Sizes the outer frame to the requested width and height when both are positive; otherwise
     * the layout's own size stays. Any failure goes to reportFailure, and initEvents then runs
     * against whatever views were found.
     */
    private void inflateView() {
        try {
            rootView = LayoutInflater.from(context).inflate(R.layout.bx_ads_banner, null);
            FrameLayout parentLayout = rootView.findViewById(R.id.bx_ads_banner_parent);
            webView = rootView.findViewById(R.id.bx_ads_banner_web);
            closeButton = rootView.findViewById(R.id.bx_ads_banner_close);
            logoView = rootView.findViewById(R.id.bx_ads_banner_logo);

            UiUtils.expandTouchArea(closeButton);

            if (parentLayout != null && width > 0 && height > 0) {
                FrameLayout.LayoutParams rootLp = new FrameLayout.LayoutParams(width, height);
                parentLayout.setLayoutParams(rootLp);
            }

            WebViewSettingsUtils.applyAdSettings(webView);

            webView.setBackgroundColor(Color.TRANSPARENT);
            // Installs the plain client; initMraid may later replace it with a client from the
            // MRAID controller that wraps this one.
            webView.setWebViewClient(webViewClient);
        } catch (Throwable e) {
            reportFailure(InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED,"initView()->异常 : " + e).withCause(e));
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initEvents() {
        try {
            // Exposure is checked both on every global layout pass and at three scheduled times,
            // so a banner attached or made visible late is still caught.
            layoutListener = this::checkExposure;
            ViewTreeObserver vto = rootView.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(layoutListener);
            }
            scheduleExposureCheck();

            // Closing tells the event listener, ends the Open Measurement session so no further
            // events go out, and then tells the ad listener.
            closeButton.setOnClickListener(new ViewClickListener() {
                @Override
                public void onViewClick(View view) {
                    if (eventListener != null) {
                        eventListener.onClose();
                    }
                    // 关闭OMSDK
                    if (omSession != null) {
                        OMSDKManager.endSession(omSession);
                        omSession = null;
                    }
                    if (adListener != null) {
                        adListener.onAdClose();
                    }
                }
            });

            webView.setOnTouchListener((view, motionEvent) -> {
                try {
                    int action = motionEvent.getAction();
                    // A click is counted on finger up, so one tap on the WebView gives one onClick
                    // to the event listener.
                    if (action == MotionEvent.ACTION_UP) {
                        if (eventListener != null){
                            eventListener.onClick();
                        }
                        if (adSession != null && adSession.markCompleted()) {
                            //唯一且首个，回调出去
                            if (adListener != null){
                                adListener.onAdClick();
                            }
                        }
                    }
                } catch (Throwable e) {
                    ErrorLogger.log(logTag + "WebView触摸异常: ", e);
                }
                // Returning false leaves the touch unconsumed, so the WebView still scrolls and
                // runs the creative's own click handling.
                return false;
            });

            // 绑定Logo点击事件
            AdClickUtils.bindLogoClickWithListener(context, logoView, logTag, null);
        } catch (Throwable e) {
            ErrorLogger.log(logTag + "initEvent()->异常 : ", e);
        }
    }

    /**
     * Creates the controller at most once per WebView. attachWebView returns the client that must
     * be installed, and that client wraps webViewClient so the page-finished and error handling
     * above keep running.
     */
    private void initMraid() {
        if (mraidController != null) return;
        if (webView == null || context == null) return;

        mraidController = new MraidController(context, this, PlacementType.INLINE);
        WebViewClient client = mraidController.attachWebView(webView, webViewClient);
        webView.setWebViewClient(client);

        // 初始化时也立即对齐 WebView 尺寸
        applyLayoutSize();
    }

    // =========================== MraidHost 实现 ===========================

    @Override
    public void requestClose() {
        if (closeButton != null) {
            // Posted to the main thread because MRAID calls may arrive from the page on another
            // thread; the simulated click runs the same close path as a user tap.
            PlatformSdk.MainHandlerHolder.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        closeButton.performClick();
                    } catch (Throwable ignored) {
                    }
                }
            });
        }
    }

    @Override
    public void setCustomCloseEnabled(boolean enabled) {
        if (closeButton != null) {
            // When the creative draws its own close control, the built-in button is hidden with
            // GONE so it takes no space; disabling the custom close shows it again.
            closeButton.setVisibility(enabled ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void requestOrientation(int orientationProperties) {
        // Banner 一般不处理
    }

    @Override
    public ViewGroup getContainerView() {
        // The root view is returned only if it is a ViewGroup; before inflation, or after destroy,
        // this gives null.
        return rootView instanceof ViewGroup ? (ViewGroup) rootView : null;
    }


    @Override
    public boolean canExpand() {
        return true;
    }

    @Override
    public boolean canResize() {
        return true;
    }

    @Override
    public void onMraidControllerDestroy() {
        // Dropping the reference lets initMraid build a fresh controller on a later render.
        mraidController = null;
    }

    /**
     * Falls back from MRAID to plain HTML by destroying the controller, reinstalling the plain
     * client and letting the WebView fill its parent again, undoing the fixed size from
     * applyLayoutSize.
     */
    private void resetWebView() {
        if (mraidController != null) {
            try {
                mraidController.destroy();
            } catch (Throwable ignored) {
            }
            mraidController = null;
        }
        if (webView != null) {
            webView.setWebViewClient(webViewClient);
            webView.setLayoutParams(
                    new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    )
            );
        }
    }

    /**
     * 设置广告监听器
     */
    public void setListeners(AdEventHandler bxListener, AdSessionCallback loadListener) {
        // Null arguments keep the current listeners, so callers can replace just one of them.
        if (bxListener != null){
            this.eventListener = bxListener;
        }
        if (loadListener != null){
            this.loadListener = loadListener;
        }
    }

    public void setAdListener(BXTemplateAd.AdListener bxListener) {
        AdLogger.logDebug(logTag + "收到交互监听设置接口");
        this.adListener = bxListener;
    }

    /**
     * Runs entirely on the main thread, since it inflates views; a null context does nothing. The
     * banner listener gets onSuccess only when inflation produced a root view and both the
     * listener and the ad config are present. Rendering is not started here but by the first
     * visible exposure check.
     */
    public void bindAd(AdRequestContext ctx) {
        if (ctx == null) return;
        PlatformSdk.MainHandlerHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    BannerAdView.this.context = ctx.getContext();
                    BannerAdView.this.tag = ctx.getAdId();
                    BannerAdView.this.exposureDelay = ctx.getLoadTimeoutMillis();
                    BannerAdView.this.startTime = ctx.getRenderTimeoutMillis();
                    BannerAdView.this.width = ctx.getWidth();
                    BannerAdView.this.height = ctx.getHeight();
                    BannerAdView.this.bid = ctx.getBid();
                    BannerAdView.this.adRenderer = ctx.getAdConfig();
                    BannerAdView.this.bannerListener = ctx.getListener();
                    BannerAdView.this.adSession = ctx.getLoader();
                    BannerAdView.this.showReported = false;
                    BannerAdView.this.failureReported = false;

                    BannerAdView.this.inflateView();
                    BannerAdView.this.initEvents();

                    if (BannerAdView.this.rootView != null && BannerAdView.this.bannerListener != null && adRenderer != null) {
                        // The inflated root view is handed to the ad config and marked ready, and
                        // that ready flag is later required by checkExposure before the exposure
                        // counts.
                        BannerAdView.this.adRenderer.view = rootView;
                        adRenderer.setReady(true);
                        BannerAdView.this.bannerListener.onSuccess(adRenderer);
                    }

                } catch (Throwable e) {
                    BannerAdView.this.reportFailure(InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED,"广告页面实例化异常: " + e).withCause(e));
                }
            }
        });
    }

    // ================== 渲染 ==================

    public void renderAd(double price) {
        // Expects bid to be set by bindAd. An empty markup string or a missing WebView is reported
        // to both the load session and the banner listener, and the method stops there.
        try {
            AdLogger.logDebug(logTag + "开始渲染");

            if (loadListener != null){
                loadListener.onSessionStart();
            }

            this.price = price;
            String adm = bid.getAdm();
            if (webView == null || TextUtils.isEmpty(adm)) {
                if (loadListener != null) {
                    InnerError error = InnerError.fromErrorCodeWithMessage(BxErrorCode.RESOURCE_RENDER_FAILED,"广告adm数据为空");
                    loadListener.onSessionError(error);
                }
                reportFailure(InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, "广告adm数据为空"));
                return;
            }

            // The markup is placed in a body with no margins, a transparent background and a
            // fixed, non-zoomable device-width viewport. The auction price macro is replaced by
            // the encrypted price string before loading.
            String html = String.format("<html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1,maximum-scale=1,user-scalable=no\"><style>body{margin:0;padding:0;background-color:transparent;}</style></head><body>%s</body></html>",
                    adm.replace("${AUCTION_PRICE}", AesUtils.encrypt(price + "") // 即时加密
                    ));

            boolean isMraid = MraidUtils.isMraidAd(html,bid);

            if (isMraid) {
                try {
                    initMraid();
                    // The script is injected only after the controller exists; if either step
                    // throws, resetWebView undoes the setup and the page loads as plain HTML.
                    html = MraidScriptInjector.injectScript(context, html);
                } catch (Throwable t) {
                    AdLogger.logError(logTag + "MRAID 初始化失败,降级按普通 HTML 处理: " + t);
                    resetWebView();
                }
            }
            try {
                // 使用OM-SDK时向HTML注入OM脚本
                if(OMSDKManager.supportsOmsdk(bid)){
                    // A failed Open Measurement injection does not stop loading: the finally block
                    // still loads whatever HTML was built.
                    html = OMSDKManager.injectOmJs(context,html);
                }
            } catch (Throwable ex) {
                AdLogger.logError(logTag + "使用OM-SDK加载WebView异常: " + ex);
            } finally {
                AdLogger.logInfo(logTag + "开始加载WebView页面" + ((isMraid) ? " (MRAID)" : ""));
                pageLoaded = false;
                webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
            }
        } catch (Throwable e) {
            if (loadListener != null) {
                InnerError error = InnerError.fromErrorCodeWithMessage(BxErrorCode.RESOURCE_RENDER_FAILED,"广告渲染异常: " + e.getMessage()).withCause(e);
                loadListener.onSessionError(error);
            }
            reportFailure(InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, "广告渲染异常: " + e).withCause(e));
        }
    }

    /**
     * Converts the bid's size from dp to pixels and caps it by the requested container size.
     * Example: a bid with no size falls back to 320 by 50; at density 3 that gives 960 by 150, and
     * a container width of 720 with height 0 gives final layout params of 720 by 150, centered.
     */
    private void applyLayoutSize() {
        if (webView == null || context == null) return;

        int adW = (bid != null) ? bid.getW() : 0;
        int adH = (bid != null) ? bid.getH() : 0;
        if (adW <= 0 || adH <= 0) {
            adW = 320;
            adH = 50;
        }

        float density = context.getResources().getDisplayMetrics().density;
        int dstW = Math.round(adW * density);
        int dstH = Math.round(adH * density);

        int finalW = (width > 0) ? Math.min(dstW, width) : dstW;
        int finalH = (height > 0) ? Math.min(dstH, height) : dstH;

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(finalW, finalH);
        lp.gravity = Gravity.CENTER;
        webView.setLayoutParams(lp);
    }

    // ==================== 曝光/展示/失败 上报 ====================

    private void scheduleExposureCheck() {
        if (null == rootView) return;
        rootView.post(exposureCheck);
        rootView.postDelayed(exposureCheck, 80L);
        rootView.postDelayed(exposureCheck, 240L);
    }

    /**
     * Fires onShow only if the view is visible and the event listener is set; it also sets
     * showReported so reportShow will not send a second onShow.
     */
    private void reportAppear(View view){
        try {
            if (!exposureReported && eventListener != null && ViewUtils.isViewVisible(view)) {
                exposureReported = true;
                showReported = true;
                eventListener.onShow();
            }
        } catch (Throwable e) {
            ErrorReporter.logThrowable(e, new StringBuilder(logTag + "reportAdViewAppear 异常: "));
        }
    }

    private void reportShow() {
        if (showReported) return;
        showReported = true;
        if (eventListener != null) eventListener.onShow();
    }

    /**
     * Shares failureReported with reportShowFailure, so once exposure finishes no later show
     * failure (for example from destroy) is reported.
     */
    private void reportExposed(){
        if (failureReported) return;
        failureReported = true;
        if (eventListener != null) eventListener.onFinish();
    }

    /**
     * Does nothing until the view is attached and visible and a session tracker exists. The
     * tracker's started flag makes the full body run once: the first passing check starts
     * rendering, marks the show, and then either completes the exposure (ad listener, event
     * listener, third-party tracking URLs with the bid price) or reports a show failure. In either
     * case the watchers are then removed.
     */
    private void checkExposure() {
        try {
            if (rootView == null || !rootView.isAttachedToWindow()) return;
            if (adSession == null) return;
            // A session already started by an earlier check only needs its leftover watchers
            // removed.
            if (adSession.started.get()) {
                clearExposureWatchers();
                return;
            }
            // 展现上报：即使没图片，也可先记 show，再等后续逻辑完成才算曝光完成
            if (!ViewUtils.isViewVisible(rootView)) return;

            reportAppear(rootView);

            if (bid != null) {
                renderAd(bid.getPrice());
            }

            // Set after renderAd is called, so a layout pass triggered while rendering returns
            // early here.
            adSession.started.compareAndSet(false, true);

            reportShow();
            // 通过曝光检测
            if (adRenderer != null && adRenderer.isReady() && UiUtils.checkExposure(startTime,exposureDelay,logTag)) {
                if (adListener != null) {
                    adListener.onAdShow();
                }
                reportExposed();

                // 判空
                if (bid != null){
                    List<String> burlList = AdClickUtils.getBurlList(bid);
                    if (!burlList.isEmpty()){
                        for(int i = 0; i < burlList.size(); i++){
                            String burl = burlList.get(i);
                            // Each tracking URL gets its own log label with its index, so failures
                            // can be matched to a URL.
                            TrackingReporter.reportExposure(price, burl, logTag + "三方-" + i);
                        }
                    }
                }
            } else {
                AdLogger.logError(logTag + "广告资源已过期,曝光无效,不上报也不回调");
                reportShowFailure("图片Banner展示失败: 资源已过期或模板未就绪",null);
            }
            clearExposureWatchers();
        } catch (Throwable e) {
            reportShowFailure("图片Banner展示异常: 曝光检测阶段",e);
            AdLogger.logError(logTag +"tryCompleteImageExposure 异常 : " + e);
        }
    }

    private void reportShowFailure(String msg, Throwable cause) {
        // The failure is sent as AD_SHOW_FAILED through the event listener, and the optional cause
        // is attached to it.
        if (!showReported || failureReported) return;   // 只在“有展示但没完成”时上报失败
        failureReported = true;
        if (eventListener != null) {
            InnerError error = InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_SHOW_FAILED, msg);
            if (cause != null) error.withCause(cause);
            eventListener.onError(error);
        }
    }

    /**
     * Removes every pending scheduled check and the layout listener; it needs rootView, so destroy
     * calls it before clearing that field.
     */
    private void clearExposureWatchers() {
        try {
            if (rootView != null) {
                rootView.removeCallbacks(exposureCheck);
                if (layoutListener != null) {
                    try {
                        ViewTreeObserver vto = rootView.getViewTreeObserver();
                        if (vto.isAlive()) {
                            vto.removeOnGlobalLayoutListener(layoutListener);
                        }
                    } catch (Throwable t) {
                        AdLogger.logError(logTag + "removeOnGlobalLayoutListener 异常: " + t);
                    }
                    layoutListener = null;
                }
            }
        } catch (Throwable e) {
            ErrorLogger.log(logTag + "clearImageExposureWatchers 异常 : ", e);
        }
    }

    /**
     * 错误通知方法
     *
     */
    private void reportFailure(InnerError error) {
        // The failure goes to the show-failure path, which only acts once the ad has been shown
        // and not yet finished, and also to the banner listener as a load failure.
        AdLogger.logError(logTag + error.getMessage());
        reportShowFailure("图片Banner展示失败: " + error.getMessage(),null);
        if (bannerListener != null){
            bannerListener.onFailed(error.toBxError());
        }
    }

    // 资源销毁
    public void destroy() {
        try {
            AdLogger.logError(logTag + "开始执行页面销毁方法");
            // Reported first, while the show state is still intact, so a banner that was shown but
            // never finished its exposure gets one failure callback.
            reportShowFailure("图片Banner展示失败: 视图销毁前未完成展示",null);
            clearExposureWatchers();
            exposureReported = false;
            if (mraidController != null) {
                try {
                    mraidController.destroy();
                } catch (Throwable t) {
                    AdLogger.logError(logTag + "MraidController.destroy 异常: " + t);
                }
                mraidController = null;
            }

            if (omSession != null) {
                OMSDKManager.endSession(omSession);
                omSession = null;
            }
            adSession = null;
            if (!TextUtils.isEmpty(tag)) {
                tag = "";
            }
            bannerListener = null;
            adListener = null;
            rootView = null;

            // The bid is kept in a local variable so it can still choose the WebView destroy delay
            // after the field is cleared.
            AdData.BidResponse.SeatBid.Bid localBid = bid;
            bid = null;

            adRenderer = null;
            startTime = 0L;

            if (webView != null) {
                WebView localWebView = webView;
                webView = null;
                // OM 时给页面更长时间做结束帧
                int delay = OMSDKManager.supportsOmsdk(localBid) ? 2000 : 0;
                // With Open Measurement the WebView is destroyed 2000 ms later so the measurement
                // script can send its final events; otherwise it is destroyed without delay. The
                // callback clears omSession once more when destruction runs.
                WebViewSafeUtil.destroyDelayed(localWebView, PlatformSdk.MainHandlerHolder.getHandler(), delay,() -> omSession = null);
            }

        } catch (Throwable e) {
            ErrorLogger.log(logTag + "页面销毁异常: ", e);
        }
    }
}
