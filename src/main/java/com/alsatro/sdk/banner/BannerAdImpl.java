/*
 * Shows a banner ad whose markup is rendered in a WebView, and acts as the MRAID host for that
 * WebView. loadAd posts to the main thread, stores the bid and slot data, inflates the layout,
 * wires the listeners and hands the view back through bannerListener.onSuccess. Rendering is
 * deferred: the first global layout in which the view is on screen, with the loadedById entry for
 * responseId still false, calls render. That call loads the wrapped adm, with MRAID and OM scripts
 * added when they apply. The two AdStateStore maps, keyed by responseId, make exposure and click
 * fire once each, and destroy removes both entries.
 */
package com.alsatro.sdk.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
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

import com.alsatro.sdk.mraid.MraidHost;
import com.alsatro.sdk.mraid.MraidController;
import com.alsatro.sdk.mraid.MraidUtils;
import com.alsatro.sdk.mraid.MraidScriptInjector;
import com.alsatro.sdk.mraid.PlacementType;
import com.alsatro.sdk.vast.WebViewSafeUtil;
import com.alsatro.sdk.vast.WebViewSettingsUtils;
import com.alsatro.sdk.vast.AdClickUtils;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.AesUtils;
import com.alsatro.sdk.device.UiUtils;
import com.alsatro.sdk.device.ViewClickListener;
import com.alsatro.sdk.R.AdEventHandler;
import com.alsatro.sdk.R.AdSessionCallback;
import com.alsatro.sdk.omsdk2.OMSDKManager;
import com.alsatro.sdk.omsdk2.OmidAdSession;
import com.alsatro.sdk.config3.AppConstants;
import com.alsatro.sdk.log.ErrorLogger;
import com.alsatro.sdk.appopen.ErrorReporter;
import com.alsatro.sdk.tracking.TrackingReporter;
import com.alsatro.sdk.webview.BaseSafeWebViewClient;
import com.alsatro.sdk.model.LoadedAd;
import com.alsatro.sdk.state.AdStateStore;
import com.alsatro.sdk.ads.R;
import com.alsatro.sdk.ads.interfaces.ad.BXBannerAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.common.proto.AdData;
import com.iab.omid.library.bluexadai.adsession.FriendlyObstructionPurpose;

import java.util.List;

public class BannerAdImpl implements MraidHost {

    private final String logPrefix = "Banner图片->";
    private Context context;
    private String responseId = "";
    private AdEventHandler callback;
    private AdSessionCallback loadCallback;
    private View adView;
    private WebView webView;
    private ImageView closeButton;
    private TextView logoView;
    private boolean viewAppearReported;
    /**
     * Lifetime of the cached ad; it is passed with startTime to UiUtils.checkExposure to decide
     * whether an exposure still counts.
     */
    private long expireTime = AppConstants.SHORT_CACHE_DURATION_MS;
    /**
     * Set by render and sent with every burl exposure report.
     */
    private double price = 0;
    /**
     * Maximum slot size in pixels; zero or negative means no limit. It is compared against
     * density-scaled bid sizes in updateLayout.
     */
    private int width;
    private int height;
    private long startTime = 0L;
    /**
     * Cleared before each loadDataWithBaseURL and set by the first page finish afterwards, so
     * loadCallback.onSessionEnd fires once per load.
     */
    private volatile boolean rendered = false;
    private BXTemplateAd.AdListener adListener;
    private BXBannerAdListener bannerListener;
    private AdData.BidResponse.SeatBid.Bid bid;
    private LoadedAd loadedAd;
    private OmidAdSession omSession;
    private MraidController mraidController;
    /**
     * Client for the banner WebView. When MRAID is active it is wrapped as the delegate of the
     * controller's client, and resetWebView puts it back directly.
     */
    private WebViewClient webViewClient = new BaseSafeWebViewClient() {
        @Override
        public void onPageFinishedSafe(WebView view, String url) {
            // Steps run in order: notify MRAID, close the load session, then start OM measurement.
            // A failure in the OM steps is logged and not rethrown.
            try {
                // 页面加载完成后通知 MRAID 控制器
                MraidController mc = mraidController;
                if (mc != null) {
                    try {
                        mc.onPageFinished();
                    } catch (Throwable t) {
                        AdLogger.logError(logPrefix + "MraidController.onPageFinished 异常: " + t);
                    }
                }
                if (!rendered && loadCallback != null) {
                    rendered = true;
                    loadCallback.onSessionEnd();
                }
                // The null check keeps one OM session per instance, even when more pages finish.
                // The close handler and destroy reset it to null.
                if (omSession == null && webView != null) {
                    omSession = OMSDKManager.createSessionForBid(context, webView, bid, logPrefix);
                    if (omSession != null) {
                        if (closeButton != null) {
                            // The close button is registered as a friendly obstruction, so it is
                            // not counted as covering the ad.
                            omSession.addFriendlyObstruction(closeButton, FriendlyObstructionPurpose.CLOSE_AD, "BannerImgCloseButton");
                        }
                        omSession.reportLoaded();
                        omSession.reportImpression();
                    }
                }
            } catch (Throwable e) {
                ErrorLogger.log(logPrefix + "OM-SDK事件上报异常 : ", e);
            }
        }

        @Override
        public void onReceivedErrorSafe(WebView view, WebResourceRequest request, WebResourceError error) {
            // 监听主页面加载失败
            try {
                // 继续默认处理流程
                super.onReceivedErrorSafe(view, request, error);
                // "" + description turns a null description into the text "null", so desc is never
                // null.
                if (error == null) return;
                int code = error.getErrorCode();
                // Code -1 together with an ORB block message is treated as a cross-origin
                // sub-resource block and dropped. Only main-frame errors reach loadCallback, and
                // sub-resource failures are ignored. notifyFailed is not called here.
                String desc = "" + error.getDescription();

                // 过滤逻辑：拦截特定的 ORB 阻断错误
                if (code == -1 && !TextUtils.isEmpty(desc)) {
                    // ERR_BLOCKED_BY_ORB 是跨域资源阻断，直接忽略
                    if (desc.contains("ERR_BLOCKED_BY_ORB")) {
                        // 直接 return，不执行后续的上报逻辑
                        return;
                    }
                }

                // 仅处理主资源（主页面）错误
                if (request != null && request.isForMainFrame()) {
                    AdLogger.logError(logPrefix + "主页面加载失败: " + code + " ,msg: " + (TextUtils.isEmpty(desc) ? "" : desc));
                    if (loadCallback != null) {
                        InnerError errResult = InnerError.fromCodeWithMessage(code, TextUtils.isEmpty(desc) ? "主页面加载失败" : desc);
                        loadCallback.onSessionError(errResult);
                    }
                }
            } catch (Throwable e) {
                ErrorLogger.log(logPrefix + "onReceivedError()异常: ", e);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoadingSafe(WebView view, String url) {
            // Every navigation the page attempts goes to AdClickUtils.dispatchAdClick with the
            // bid's blocking-jump setting. Returning true stops the WebView from loading the URL
            // itself. If dispatch throws, false lets the WebView load it.
            try {
                // 拦截其他-第三方/站内页面重定向
                AdLogger.logInfo(logPrefix + "页面重定向 : " + url);
                int blockingJump = AdClickUtils.getBlockJump(bid);
                AdClickUtils.dispatchAdClick(context, url, null, callback, blockingJump, responseId);
                return true;
            } catch (Throwable ignored) {
            }
            return false;
        }
    };

    /**
     * Either handler may be null; setCallbacks can replace them later.
     */
    public BannerAdImpl(AdEventHandler _adCallback, AdSessionCallback _loadCallback) {
        callback = _adCallback;
        loadCallback = _loadCallback;
    }

    /**
     * Fallback when MRAID setup fails: the controller is destroyed and the plain client is
     * restored. MATCH_PARENT also undoes the centred, fixed-size params that updateLayout applied.
     */
    private void resetWebView() {
        MraidController mc = mraidController;
        if (mc != null) {
            try {
                mc.destroy();
            } catch (Throwable ignored) {
            }
            mraidController = null;
        }
        if (webView != null) {
            webView.setWebViewClient(webViewClient);
            webView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            ));
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initEvent() {
        try {
            //广告是否展示
            adView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        // 验证视图有效性 + 可见性检查
                        if (adView == null || !adView.getGlobalVisibleRect(new Rect())) {
                            return;
                        }
                        // 1. 状态校验：防止重复曝光
                        if (AdStateStore.loadedById != null && AdStateStore.loadedById.containsKey(responseId) && !AdStateStore.loadedById.get(responseId)) {
                            // 2. 上报过程画面曝光
                            reportViewAppear(adView);
                            // 3. 触发广告渲染
                            if (bid != null) {
                                // Rendering happens here, on first visibility, at the bid's own
                                // price.
                                render(bid.getPrice());
                            }
                            // 4. 更新状态为-已上报
                            AdStateStore.loadedById.put(responseId, true);
                            // 5. 回调广告出现
                            if (callback != null) {
                                // The flag is set and the listener removed before the validity
                                // check. An expired ad therefore still renders once, but gets no
                                // onAdShow, onClick or burl reports.
                                callback.onClose();
                            }
                            // 6. 移除当前监听，避免重复触发
                            adView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            // 7. 判断曝光是否有效（资源可用 + 未过期）
                            if (loadedAd == null || !loadedAd.isReady()
                                    || !UiUtils.checkExposure(startTime, expireTime, logPrefix)) {
                                AdLogger.logError(logPrefix + "广告资源已过期,曝光无效,不上报也不回调");
                                return;
                            }
                            // 8. 回调
                            if (adListener != null) {
                                adListener.onAdShow();
                            }
                            if (callback != null) {
                                callback.onClick();
                            }
                            // 9. 三方上报-burl上报
                            if (bid == null) return;
                            // Each burl is reported with this.price, and the loop index tells the
                            // reports apart in logs.
                            List<String> burlList = AdClickUtils.getBurlList(bid);
                            if (!burlList.isEmpty()) {
                                for (int i = 0; i < burlList.size(); i++) {
                                    String burlUrl = burlList.get(i);
                                    TrackingReporter.reportExposure(price, burlUrl, logPrefix + "三方-" + i);
                                }
                            }
                        }
                    } catch (Throwable t) {
                        ErrorLogger.log(logPrefix + "页面曝光出现异常 : ", t);
                        // 异常时也移除监听，避免泄漏
                        adView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
            //关闭按钮
            closeButton.setOnClickListener(new ViewClickListener() {
                @Override
                public void onViewClick(View view) {
                    //1. 设置时长为0
                    if (callback != null) {
                        callback.onDurationUpdated(0);
                    }
                    //2. 结束OM-SDK会话
                    if (omSession != null) {
                        OMSDKManager.endSession(omSession);
                        // Nulled so that destroy does not end the same session a second time.
                        omSession = null;
                    }
                    //3. 回调给开发者-广告关闭
                    if (adListener != null) {
                        adListener.onAdClose();
                    }
                }
            });
            // WebView 点击监听
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            // 触发点击事件
                            AdLogger.logError(logPrefix + "触发点击事件,判断是否需要回调,responseId = " + responseId + " -> " + (AdStateStore.shownById != null ? AdStateStore.shownById.toString() : "集合为空"));
                            if (callback != null) {
                                callback.onVisibilityChanged(true);
                            }
                            // 回调给开发者-点击事件
                            if (AdStateStore.shownById != null && AdStateStore.shownById.containsKey(responseId) && !AdStateStore.shownById.get(responseId)) {
                                // 更新状态-已上报
                                AdStateStore.shownById.put(responseId, true);
                                // 回调
                                if (adListener != null) {
                                    adListener.onAdClick();
                                }
                            }
                        }
                    } catch (Throwable e) {
                        ErrorLogger.log(logPrefix + "WebView触摸异常: ", e);
                    }
                    // Returning false passes the touch on to the WebView, so links still navigate
                    // and go through shouldOverrideUrlLoadingSafe.
                    return false;
                }
            });
            //logo点击
            AdClickUtils.bindLogoClickWithListener(context, logoView, logPrefix, null);
        } catch (Throwable e) {
            ErrorLogger.log(logPrefix + "initEvent()->异常 : ", e);
        }
    }

    @Override
    public ViewGroup getContainerView() {
        // Null before loadAd inflates the view, after destroy, or when the inflated root is not a
        // ViewGroup.
        return (adView instanceof ViewGroup) ? (ViewGroup) adView : null;
    }

    @Override
    public void requestClose() {
        if (closeButton != null) {
            // 点击就是关闭广告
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
    public void onMraidControllerDestroy() {
        // Dropping the reference lets initMraidController build a new controller on the next MRAID
        // render.
        mraidController = null;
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
    public void requestOrientation(int mode) {
    }

    @Override
    public void setCustomCloseEnabled(boolean enabled) {
        if (closeButton != null) {
            // When the creative asks for custom close, the built-in button is hidden; turning it
            // off shows the button again.
            closeButton.setVisibility(enabled ? View.GONE : View.VISIBLE);
        }
    }

    private void initView() {
        try {
            //初始化布局
            adView = LayoutInflater.from(context).inflate(R.layout.bx_ads_banner, null);
            FrameLayout parentLayout = adView.findViewById(R.id.bx_ads_banner_parent);
            //WebView
            webView = adView.findViewById(R.id.bx_ads_banner_web);
            //关闭按钮
            closeButton = adView.findViewById(R.id.bx_ads_banner_close);
            //logo
            logoView = adView.findViewById(R.id.bx_ads_banner_logo);
            //关闭按钮触点扩大
            UiUtils.expandTouchArea(closeButton);
            //设置父布局尺寸
            if (parentLayout != null && width > 0 && height > 0) {
                // The parent is sized only when both slot dimensions are positive; otherwise the
                // layout's own size is kept.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
                parentLayout.setLayoutParams(layoutParams);
            }
            //设置WebView的属性
            WebViewSettingsUtils.applyAdSettings(webView);
            //透明背景
            webView.setBackgroundColor(Color.TRANSPARENT);
            // 使用自定义的 WebViewClient 以便处理 url 重定向
            webView.setWebViewClient(webViewClient);
        } catch (Throwable t) {
            // The failure is reported, but loadAd still goes on to initEvent, whose own catch
            // absorbs the null views.
            InnerError result = InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, "initView()->异常 : " + t);
            notifyFailed(result.withCause(t));
        }
    }

    private void clearOmSession() {
        omSession = null;
    }

    /**
     * Teardown in order: MRAID controller, OM session, the state-map entries for responseId, then
     * fields and WebView. loadCallback and callback are kept, so setCallbacks is not needed before
     * reuse.
     */
    public void destroy() {
        try {
            AdLogger.logError(logPrefix + "开始执行页面销毁方法");
            //0. 重置曝光上报状态
            viewAppearReported = false;
            //1. 释放 MRAID 控制器（如果存在）
            MraidController mc = mraidController;
            if (mc != null) {
                try {
                    mc.destroy();
                } catch (Throwable e) {
                    AdLogger.logError(logPrefix + "MraidController.destroy 异常: " + e);
                }
                mraidController = null;
            }
            //2. OM-SDK相关对象已创建，则关闭Session
            if (omSession != null) {
                OMSDKManager.endSession(omSession);
                omSession = null;
            }
            //3. 移除状态记录
            if (!TextUtils.isEmpty(responseId)) {
                // Removing the entries means a later ad with the same responseId starts with no
                // exposure or click record.
                if (AdStateStore.shownById != null) {
                    AdStateStore.shownById.remove(responseId);
                }
                if (AdStateStore.loadedById != null) {
                    AdStateStore.loadedById.remove(responseId);
                }
                responseId = "";
            }
            //4. 重置基础属性
            bannerListener = null;
            adListener = null;
            adView = null;
            // Kept after bid is nulled because the WebView destroy delay depends on whether this
            // bid supports OM SDK.
            AdData.BidResponse.SeatBid.Bid oldBid = bid;
            bid = null;
            loadedAd = null;
            startTime = 0;
            //5. 释放 WebView
            if (webView != null) {
                WebView target = webView;
                webView = null;
                // 检测广告主是否使用-OMSDK，使用时延迟销毁
                int delay = OMSDKManager.supportsOmsdk(oldBid) ? 2000 : 0;
                WebViewSafeUtil.destroyDelayed(target, PlatformSdk.MainHandlerHolder.getHandler(),
                        delay, BannerAdImpl.this::clearOmSession);
            }
        } catch (Throwable e) {
            ErrorLogger.log(logPrefix + "页面销毁异常: ", e);
        }
    }

    private void notifyFailed(InnerError error) {
        AdLogger.logError(logPrefix + error.getMessage());
        // Read once into a local. After destroy the listener is null, so failures are only logged.
        BXBannerAdListener bl = bannerListener;
        if (bl != null) {
            bl.onFailed(error.toBxError());
        }
    }

    private void initMraidController() {
        // Does nothing if a controller already exists, or if there is no WebView or context yet.
        if (mraidController != null || webView == null || context == null) {
            return;
        }
        mraidController = new MraidController(context, this, PlacementType.INLINE);
        WebViewClient delegate = webViewClient;
        // The MRAID client is given the banner client as its delegate and then installed in the
        // WebView in its place.
        WebViewClient mraidClient = mraidController.attachWebView(webView, delegate);
        webView.setWebViewClient(mraidClient);
        updateLayout();
    }

    /**
     * Sizes the WebView from the bid's dp size, capped by the slot size and centred in its parent.
     * A bid of 300x250 at density 2.0 gives 600x500 px; with a 640x400 slot the result is 600x400.
     */
    private void updateLayout() {
        if (webView == null || context == null) {
            return;
        }
        int bidWidth = bid != null ? bid.getW() : 0;
        int bidHeight = bid != null ? bid.getH() : 0;
        if (bidWidth <= 0 || bidHeight <= 0) {
            // A missing or non-positive bid size falls back to 320x50 dp.
            bidWidth = 320;
            bidHeight = 50;
        }
        float density = context.getResources().getDisplayMetrics().density;
        int originalWidth = Math.round(bidWidth * density);
        int originalHeight = Math.round(bidHeight * density);

        // 应用 slot 指定的最大尺寸限制
        int finalWidth = originalWidth;
        int finalHeight = originalHeight;
        if (width > 0) {
            finalWidth = Math.min(originalWidth, width);
        }
        if (height > 0) {
            finalHeight = Math.min(originalHeight, height);
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(finalWidth, finalHeight);
        lp.gravity = Gravity.CENTER;
        webView.setLayoutParams(lp);
    }

    /**
     * Public, and also called from the exposure listener. It needs a non-null bid: bid.getAdm on
     * null throws into the outer catch and is reported as a render failure.
     */
    public void render(double price) {
        try {
            AdLogger.logDebug(logPrefix + "开始渲染");
            AdSessionCallback aloadCb = loadCallback;
            // Tells the session to start fresh before this load's events are reported.
            if (aloadCb != null) {
                // 重置之前的上报记录,开启新的会话
                aloadCb.onSessionReset();
            }
            // 获取广告竞价成交价
            this.price = price;
            // 获取广告素材
            String adm = bid.getAdm();
            // A missing WebView or empty adm is reported twice: as a render failure on
            // loadCallback and as a load failure on bannerListener.
            if (webView == null || TextUtils.isEmpty(adm)) {
                if (loadCallback != null) {
                    InnerError errResult = InnerError.fromErrorCodeWithMessage(BxErrorCode.RESOURCE_RENDER_FAILED, "广告adm数据为空");
                    loadCallback.onSessionError(errResult);
                }
                InnerError error = InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, "广告adm数据为空");
                notifyFailed(error);
                return;
            }
            // 构建用于渲染的HTML（设置基础样式与 meta viewport）
            String price_Enc = AesUtils.encrypt(price + "");
            // The adm is passed as a format argument and not as the pattern, so % signs in the
            // markup are not read as format specifiers.
            String html = String.format(
                    "<html>"
                            + "<head>"
                            + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,maximum-scale=1,user-scalable=no\">"
                            + "<style>body{margin:0;padding:0;background-color:transparent;}</style>"
                            + "</head>"
                            + "<body>%s</body>"
                            + "</html>",
                    adm.replace("${AUCTION_PRICE}", price_Enc)
            );

            // Detection looks at the wrapped HTML and the bid together.
            boolean mraidAd = MraidUtils.isMraidAd(html, bid);
            if (mraidAd) {
                try {
                    // 初始化 MRAID 控制器并注入 mraid.js 脚本
                    initMraidController();
                    html = MraidScriptInjector.injectScript(context, html);
                } catch (Throwable e) {
                    // MRAID 初始化失败时回退到普通 HTML 处理
                    AdLogger.logError(logPrefix + "MRAID 初始化失败,降级按普通 HTML 处理: " + e);
                    // MRAID failure does not stop rendering: the controller is torn down and the
                    // page loads as plain HTML, without the MRAID script.
                    resetWebView();
                }
            }

            try {
                // 检测广告主是否使用-OMSDK
                if (OMSDKManager.supportsOmsdk(bid)) {
                    html = OMSDKManager.injectOmJs(context, html);
                }
            } catch (Throwable e) {
                // If OM injection fails, the page still loads, using html as built so far, which
                // may include the MRAID script.
                AdLogger.logError(logPrefix + "使用OM-SDK加载WebView异常: " + e);
                AdLogger.logInfo(logPrefix + "开始加载WebView页面" + (mraidAd ? " (MRAID)" : ""));
                rendered = false;
                // Base, MIME, encoding and history arguments are passed as "", text/html and
                // UTF-8. rendered is reset just before the load so the next page finish ends the
                // session.
                webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
                return;
            }

            AdLogger.logInfo(logPrefix + "开始加载WebView页面" + (mraidAd ? " (MRAID)" : ""));
            rendered = false;
            webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
        } catch (Throwable t) {
            // Any other exception is reported on both loadCallback and bannerListener, as in the
            // empty-adm path.
            if (loadCallback != null) {
                InnerError errResult = InnerError.fromErrorCodeWithMessage(BxErrorCode.RESOURCE_RENDER_FAILED, "广告渲染异常: " + t.getMessage());
                loadCallback.onSessionError(errResult.withCause(t));
            }
            InnerError result = InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, "广告渲染异常: " + t);
            notifyFailed(result.withCause(t));
        }
    }

    /**
     * Sends callback.onShow once per instance: the view must be shown and have a visible
     * rectangle. destroy clears the flag.
     */
    private void reportViewAppear(View view) {
        try {
            if (viewAppearReported || callback == null || view == null || !view.isShown()) return;
            if (!view.getGlobalVisibleRect(new Rect())) return;
            viewAppearReported = true;
            callback.onShow();
        } catch (Throwable t) {
            ErrorReporter.logThrowable(t, new StringBuilder(logPrefix + "reportAdViewAppear 异常: "));
        }
    }

    /**
     * Null arguments keep the current handler, so this can update one handler without clearing the
     * other.
     */
    public void setCallbacks(AdEventHandler adCallback, AdSessionCallback loadCallback) {
        if (adCallback != null) {
            callback = adCallback;
        }
        if (loadCallback != null) {
            this.loadCallback = loadCallback;
        }
    }

    public void setAdListener(BXTemplateAd.AdListener adListener) {
        AdLogger.logDebug(logPrefix + "收到交互监听设置接口");
        this.adListener = adListener;
    }

    /**
     * Returns at once; the work runs on the main thread, and the result comes only through
     * bannerListener. All parameters are stored before the views are built, because initView uses
     * width and height, and initEvent uses responseId and bid.
     */
    public void loadAd(final Context context, final String responseId, final long expireTime, final long startTime, final int width, final int height,
                       final AdData.BidResponse.SeatBid.Bid bid, final LoadedAd loadedAd, final BXBannerAdListener bannerListener) {
        PlatformSdk.MainHandlerHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    //1. 初始化资源
                    BannerAdImpl.this.context = context;
                    BannerAdImpl.this.responseId = responseId;
                    BannerAdImpl.this.expireTime = expireTime;
                    BannerAdImpl.this.startTime = startTime;
                    BannerAdImpl.this.width = width;
                    BannerAdImpl.this.height = height;
                    BannerAdImpl.this.bid = bid;
                    BannerAdImpl.this.loadedAd = loadedAd;
                    BannerAdImpl.this.bannerListener = bannerListener;
                    //2. 初始化视图
                    BannerAdImpl.this.initView();
                    //3. 初始化事件
                    BannerAdImpl.this.initEvent();
                    //4. 发回广告对象
                    if (adView != null && bannerListener != null && loadedAd != null) {
                        // onSuccess needs an inflated view, a listener and a loadedAd. The view is
                        // attached and marked ready first, which the exposure check later reads
                        // through isReady.
                        loadedAd.view = adView;
                        loadedAd.setReady(true);
                        bannerListener.onSuccess(BannerAdImpl.this.loadedAd);
                    }
                } catch (Throwable t) {
                    // Errors here, including from initView and initEvent, reach bannerListener as
                    // load failures.
                    InnerError result = InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, "广告页面实例化异常: " + t);
                    notifyFailed(result.withCause(t));
                }
            }
        });
    }
}
