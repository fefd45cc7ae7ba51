/*
 * Drives an MRAID ad inside a WebView: it binds a JavaScript interface, wraps the page's
 * WebViewClient, and after page load pushes geometry, supported features and the ready event. It
 * then answers each JS-to-native call. State changes go through setState, which updates the
 * ViewState field and notifies the script dispatcher. expand and resize move the WebView into a
 * black overlay on the Activity's DecorView, recording the original parent, index and layout
 * params so stopOverlay can put it back. attachWebView must run before onPageFinished and the
 * callbacks, and destroy clears the fields they use; each JS callback and the close path end with
 * flushNativeCall in a finally block.
 */
package com.alsatro.sdk.mraid;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alsatro.sdk.ads.R;
import com.alsatro.sdk.ads.mraid.MraidJsBridge;
import com.alsatro.sdk.config4.ConfigImpl;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.log.ErrorLogger;
import com.alsatro.sdk.vast.AdClickUtils;
import com.safedk.android.utils.Logger;

import java.util.List;

import org.json.JSONObject;

/**
 * Receives viewability and exposure changes from the ViewabilityTracker it creates, and forwards
 * them to the script dispatcher.
 */
public final class MraidController
        implements AdEventListener, ViewabilityTracker.ViewabilityListener {

    public static final String LOG_TAG = "MraidController";

    /**
     * MRAID 几何相关（网页真实尺寸）日志 TAG。查日志：
     *   adb logcat -s MraidGeo
     *
     * 各 trigger 含义：
     *   attach         : attachWebView 成功后初始快照
     *   onPageFinished : 网页加载完毕
     *   configChange   : onConfigurationChanged
     *   expandDone     : expand 完成
     *   resizeDone     : resize 完成
     *   twoPartCollapsed : 两段式 expand 收起
     *   closeFromExpanded / closeFromResized : 展开/resize 关闭
     *   domProbe       : DOM 诊断结果
     */
    public static final String GEO_LOG_TAG = "MraidGeo";

    /**
     * Holds the application context, which is never an Activity, so startOverlay looks up the
     * Activity through the WebView's context instead.
     */
    public final Context        appContext;
    public final MraidHost      host;
    public final PlacementType  placement;

    /**
     * Starts as LOADING. Only onPageFinished moves it off LOADING, and all later changes go
     * through setState.
     */
    public ViewState state = ViewState.LOADING;
    public WebView webView;
    public MraidJsBridge      jsBridge;
    public MraidJsDispatcher scriptBridge;
    public ViewabilityTracker sensorMonitor;

    /**
     * Set after the first window.mraid.onReady() call, so a second page-finished pass does not
     * fire ready again.
     */
    public boolean readyFired;
    /**
     * Once true it stays true: attachWebView throws, and most callbacks and helpers return early.
     */
    public boolean destroyed;

    /** 来自 creative 的 orientationProperties。 */
    public final OrientationProperties orientationProperties = new OrientationProperties();

    /**
     * Non-null exactly while the WebView sits in an overlay attached by startOverlay. stopOverlay
     * clears it, and startOverlay refuses to run while it is set.
     */
    public FrameLayout overlayLayout;
    public ImageView   closeButton;
    /**
     * Where the WebView lived before startOverlay moved it. Recorded together with the index and
     * layout params, and cleared again by stopOverlay or by the rollback.
     */
    public ViewGroup   originalParent;
    /**
     * -1 means no index is recorded.
     */
    public int         originalIndex  = -1;
    public ViewGroup.LayoutParams originalLayoutParams;

    /**
     * Each argument is required and a null one throws IllegalArgumentException. The context is
     * reduced to its application context, so holding the controller does not keep a caller's
     * Activity alive.
     */
    public MraidController(Context context, MraidHost host, PlacementType placement) {
        if (context == null)   throw new IllegalArgumentException("context required");
        if (host    == null)   throw new IllegalArgumentException("host required");
        if (placement == null) throw new IllegalArgumentException("placement required");
        this.appContext = context.getApplicationContext();
        this.host       = host;
        this.placement  = placement;
    }

    /**
     * 将 WebView 与 MRAID 脚本桥接绑定，注入名为 jsBridge 的 JavascriptInterface，
     * 并返回包装了 inner 的 WebViewClient。
     */
    public WebViewClient attachWebView(WebView webView, WebViewClient inner) {
        // Re-attaching after destroy is rejected, because destroy has already removed the
        // interface and cleared the fields.
        if (destroyed) throw new IllegalStateException("controller destroyed");
        if (webView == null) throw new IllegalArgumentException("webView required");

        this.webView         = webView;
        // A fresh bridge and dispatcher are built on every attach, so a re-attached WebView never
        // talks to the previous WebView's objects.
        this.jsBridge        = new MraidJsBridge(this);
        jsBridge.updatePlacementType(placement);

        this.scriptBridge    = new MraidJsDispatcher(webView);
        // The previous tracker is detached first, so it stops reporting on a WebView that is no
        // longer the one in use.
        if (sensorMonitor != null) sensorMonitor.detach();
        this.sensorMonitor   = new ViewabilityTracker(webView, this);

        // The name "jsBridge" must match the name removed in destroy.
        webView.addJavascriptInterface(jsBridge, "jsBridge");

        // 屏幕与网页真实几何仅作日志观察
        AdLogger.logInfoWithTag(GEO_LOG_TAG,
                "trigger=attach placement=" + placement.name()
                        + " webViewPx=" + webView.getWidth() + "x" + webView.getHeight()
                        + " webViewAttached=" + webView.isAttachedToWindow());

        // The WebView's client is not set here. The wrapper around inner is returned, and the
        // caller installs it.
        return new MraidWebViewClient(inner, appContext);
    }

    /**
     * 关闭处理（关闭按钮与 mraid.close() 入口）：
     * <ul>
     *   <li>expanded：interstitial 转为 hidden 并请求宿主关闭；其他撤掉覆盖层并回到 default。</li>
     *   <li>resized：撤掉覆盖层并回到 default。</li>
     *   <li>default：转为 hidden 并请求宿主关闭。</li>
     *   <li>其他状态：返回错误。</li>
     * </ul>
     */
    @Override
    public void onShown() {
        // Serves both the SDK close button and mraid.close(). Every branch, including the early
        // returns, reaches flushNativeCall through finally.
        try {
            switch (state) {
                case EXPANDED:
                    // An expanded interstitial is closed outright rather than collapsed, because
                    // it has no inline default view to return to.
                    if (placement == PlacementType.INTERSTITIAL) {
                        setState(ViewState.HIDDEN);
                        if (host != null) host.requestClose();
                        return;
                    }
                    // 把覆盖层从 window 撤掉，让 WebView 回到原宿主
                    if (overlayLayout != null) {
                        try { stopOverlay(); } catch (Throwable te) {
                            AdLogger.logError("MraidController stopOverlay (expand close) failed: " + te);
                        }
                    }
                    // The state becomes DEFAULT before sizeChange is sent, so the logged and
                    // delivered geometry carries the new state.
                    setState(ViewState.DEFAULT);
                    fireSizeChange(false, "closeFromExpanded");
                    break;
                case RESIZED:
                    // mraid.resize() 开启的 resized 态：撤 overlay 还原原始宿主视图
                    try { stopOverlay(); } catch (Throwable te) {
                        AdLogger.logError("MraidController stopOverlay (resize close) failed: " + te);
                    }
                    setState(ViewState.DEFAULT);
                    fireSizeChange(false, "closeFromResized");
                    break;
                case DEFAULT:
                    setState(ViewState.HIDDEN);
                    if (host != null) host.requestClose();
                    return;
                default:
                    // States such as LOADING and HIDDEN end up here, and the creative receives an
                    // error for the close action.
                    sendError("ad cannot be closed in state " + state.value, "close");
                    return;
            }
        } finally {
            flushNativeCall();
        }
    }

    /**
     * Safe to call more than once. Each teardown step has its own try, so one failure does not
     * skip the rest.
     */
    public void destroy() {
        if (destroyed) return;
        destroyed = true;
        // The overlay is dismantled first so the WebView returns to its original parent before its
        // interface is removed.
        try { if (overlayLayout != null) stopOverlay(); } catch (Throwable ignore) {}
        try { if (sensorMonitor != null) sensorMonitor.detach(); } catch (Throwable ignore) {}
        try { if (webView != null) webView.removeJavascriptInterface("jsBridge"); } catch (Throwable ignore) {}
        try { if (host != null) host.onMraidControllerDestroy(); } catch (Throwable ignore) {}
        // After these fields are nulled, the helpers that check them (fireSizeChange,
        // flushNativeCall, setState events, sendError) do nothing.
        webView = null;
        jsBridge = null;
        scriptBridge = null;
        sensorMonitor = null;
    }

    public MraidJsBridge getJsBridge() { return jsBridge; }

    public ViewState get_state() { return state; }

    public PlacementType getPlacement() { return placement; }

    /**
     * Changes only the state and geometry. It does not call stopOverlay, so any overlay is left as
     * it is.
     */
    public void collapseIfExpanded() {
        if (destroyed) return;
        if (state == ViewState.EXPANDED) {
            setState(ViewState.DEFAULT);
            fireSizeChange(false, "twoPartCollapsed");
        }
    }

    /** 配置变化（如旋转）时刷新几何并通知当前应用方向。 */
    public void onConfigurationChanged(Configuration configuration) {
        if (!destroyed && webView != null) {
            fireSizeChange(false, "configChange");
            // Configuration.ORIENTATION_LANDSCAPE is 2. Any other value, or a null configuration,
            // is reported as portrait. The second argument is the inverse of
            // allowOrientationChange, meaning whether the orientation is locked.
            jsBridge.updateCurrentAppOrientation(
                    configuration != null && configuration.orientation == 2 ? "landscape" : "portrait",
                    !orientationProperties.allowOrientationChange);
        }
    }

    /**
     * onPageFinished 之后被触发：
     * <ul>
     *   <li>先 fire sizeChange（含 default + current + screen + maxSize）；</li>
     *   <li>再下发 supports / 版本号并 fire ready。</li>
     * </ul>
     */
    public void onPageFinished() {
        if (destroyed || webView == null) return;
        try {
            // Passing true makes the first measured position also the default position, recording
            // the inline layout before any expand or resize.
            fireSizeChange(true /*alsoSetDefault*/, "onPageFinished");
            // storePicture and calendarEvent are reported false, which matches their handlers
            // below that only send errors. SMS and tel depend on whether an activity resolves
            // their intents.
            scriptBridge.setSupports(/*sms*/canSendSms(), /*tel*/canDial(),
                    /*storePicture*/false, /*calendarEvent*/false, /*inlineVideo*/true);
            scriptBridge.setHostSdkVersion(getSdkVersionString());
            if (!readyFired) {
                scriptBridge.evaluate("window.mraid.onReady();");
                readyFired = true;
            }
            // Only the first transition out of LOADING is decided here. Later page loads keep the
            // current state.
            if (state == ViewState.LOADING) {
                // interstitial 直接 EXPANDED；其他默认视图，等 MRAID 主动 expand()
                setState(placement == PlacementType.INTERSTITIAL
                        ? ViewState.EXPANDED : ViewState.DEFAULT);
            }
            // Viewability tracking starts only after ready has been sent.
            sensorMonitor.attach();
            probeDom();
        } catch (Throwable t) {
            ErrorLogger.log(LOG_TAG + " onPageFinished error: ", t);
        }
    }

    /** 诊断页面 DOM 状态，结果输出到 MraidGeo 日志。 */
    public final void probeDom() {
        // Runs a script that returns a JSON string of viewport, element sizes and a body excerpt,
        // or {error} if the script throws. The callback only logs the result.
        if (webView == null) return;
        try {
            webView.evaluateJavascript(
                    "(function(){try{"
                            + "var vp=document.querySelector('meta[name=viewport]');"
                            + "var de=document.documentElement;"
                            + "var bd=document.body;"
                            + "var c=bd&&bd.firstElementChild?bd.firstElementChild:null;"
                            + "var cc=c&&c.firstElementChild?c.firstElementChild:null;"
                            + "var imgs=document.getElementsByTagName('img');"
                            + "var firstImg=imgs.length?imgs[0]:null;"
                            + "var iframes=document.getElementsByTagName('iframe');"
                            + "var firstIfr=iframes.length?iframes[0]:null;"
                            + "var bodyHtml=bd?bd.innerHTML.substring(0,260):null;"
                            + "return JSON.stringify({"
                            + "vp:vp?vp.content:null,"
                            + "innerW:innerWidth,innerH:innerHeight,"
                            + "deW:de?de.clientWidth:-1,deH:de?de.clientHeight:-1,"
                            + "bdW:bd?bd.clientWidth:-1,bdH:bd?bd.clientHeight:-1,"
                            + "bdScrollW:bd?bd.scrollWidth:-1,bdScrollH:bd?bd.scrollHeight:-1,"
                            + "child0:c?(c.tagName+':'+c.offsetWidth+'x'+c.offsetHeight):null,"
                            + "child0Style:c?(c.getAttribute('style')||'').substring(0,80):null,"
                            + "child0Inline:c?(c.style.cssText||'').substring(0,80):null,"
                            + "child00:cc?(cc.tagName+':'+cc.offsetWidth+'x'+cc.offsetHeight):null,"
                            + "imgCnt:imgs.length,"
                            + "firstImg:firstImg?(firstImg.naturalWidth+'x'+firstImg.naturalHeight+'->'+firstImg.offsetWidth+'x'+firstImg.offsetHeight):null,"
                            + "iframeCnt:iframes.length,"
                            + "firstIframe:firstIfr?(firstIfr.offsetWidth+'x'+firstIfr.offsetHeight):null,"
                            + "doctype:document.doctype?document.doctype.name:null,"
                            + "htmlSize:(document.documentElement&&document.documentElement.outerHTML)?document.documentElement.outerHTML.length:0,"
                            + "bodyHead:bodyHtml"
                            + "});}catch(e){return JSON.stringify({error:String(e&&e.message)});}})();",
                    new ValueCallback<String>() {
                        // WebView delivers the script's return value JSON-encoded, so the logged
                        // text is a quoted JSON string.
                        @Override public void onReceiveValue(String value) {
                            AdLogger.logInfoWithTag(GEO_LOG_TAG, "trigger=domProbe " + value);
                        }
                    });
        } catch (Throwable t) {
            ErrorLogger.log(GEO_LOG_TAG + " probeDom error: ", t);
        }
    }

    @Override
    public void onViewableChanged(boolean viewable) {
        // The destroyed check matters because destroy nulls scriptBridge.
        if (destroyed) return;
        scriptBridge.onViewableChange(viewable);
    }

    @Override
    public void onExposureChanged(ExposureInfo info) {
        if (destroyed) return;
        scriptBridge.onExposureChange(info);
    }

    // ==== JS → Native ====
    // 每个回调都在 finally 中注入 mraid.nativeCallComplete()。

    @Override
    public void createCalendarEvent(String eventJSON) {
        // Not supported: the creative always gets an error, and nativeCallComplete still follows.
        try { sendError("createCalendarEvent not supported", "createCalendarEvent"); }
        finally { flushNativeCall(); }
    }

    @Override
    public void expand(String url) {
        try {
            // Whether expansion is allowed is decided by the host, not by the placement type.
            if (host == null || !host.canExpand()) {
                sendError("expand not supported for this placement", "expand");
                return;
            }
            if (state == ViewState.EXPANDED) {
                sendError("already expanded", "expand");
                return;
            }
            // This return is silent, with no error sent. finally still flushes.
            if (webView == null) return;

            // 从 RESIZED 过渡：先撤销旧 overlay，再走全屏 expand 流程
            if (state == ViewState.RESIZED) {
                try { stopOverlay(); } catch (Throwable te) {
                    AdLogger.logError("MraidController stopOverlay (expand from resized) failed: " + te);
                }
            }
            if (TextUtils.isEmpty(url)) {
                // inline expand：把当前 WebView 搬入全屏覆盖层
                boolean ok = startOverlay(0, 0, 0, 0, /*hideClose*/false);
                if (!ok) {
                    sendError("expand failed: overlay attach failed", "expand");
                    return;
                }
                setState(ViewState.EXPANDED);
                fireSizeChange(false, "expandDone");
            } else {
                // url 版本：交由 MraidExpandActivity 打开
                MraidExpandActivity.start(webView.getContext(), this, url);
                setState(ViewState.EXPANDED);
            }
        } catch (Throwable t) {
            AdLogger.logError("MraidController onExpand error: " + t);
            sendError("expand failed: " + t.getMessage(), "expand");
        } finally { flushNativeCall(); }
    }

    @Override
    public void open(String url) {
        try {
            // A null or empty URL gets an error and no click is dispatched.
            if (url == null || url.isEmpty()) {
                scriptBridge.onError("url is required", "open");
                return;
            }
            if (webView == null) {
                scriptBridge.onError("url is required", "open");
                return;
            }
            // Only the context and the URL are passed. The remaining parameters are null or 0.
            AdClickUtils.dispatchAdClick(webView.getContext(), url,null,null,0,null);
        } catch (Throwable t) {
            AdLogger.logError("MraidController onOpen error: " + t);
            sendError("open failed: " + t.getMessage(), "open");
        } finally { flushNativeCall(); }
    }

    @Override
    public void playVideo(String url) {
        try {
            if (url == null || url.isEmpty()) {
                sendError("url is required", "playVideo");
                return;
            }
            if (webView == null) return;
            // Asks any installed app that can view a video MIME type. NEW_TASK is added because
            // the WebView's context may not be an Activity.
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.setDataAndType(Uri.parse(url), "video/*");
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // No matching activity throws ActivityNotFoundException, which is caught here and
                // reported as an error.
                startActivitySafely(webView.getContext(), it);
            } catch (Throwable nf) {
                sendError("no video player available", "playVideo");
            }
        } finally { flushNativeCall(); }
    }

    @Override
    public void storePicture(String url) {
        try { sendError("storePicture not supported", "storePicture"); }
        finally { flushNativeCall(); }
    }

    @Override
    public void resize(String propsJson) {
        try {
            if (host == null || !host.canResize()) {
                sendError("resize not supported for this placement", "resize");
                return;
            }
            // Resize is accepted only from DEFAULT or RESIZED.
            if (state == ViewState.HIDDEN
                    || state == ViewState.LOADING
                    || state == ViewState.EXPANDED) {
                sendError("cannot resize in state " + state.value, "resize");
                return;
            }

            int width = 0, height = 0, offsetX = 0, offsetY = 0;
            try {
                // A null payload is parsed as "{}", so every value is 0 and the minimum-size check
                // below rejects it.
                JSONObject j = new JSONObject(propsJson != null ? propsJson : "{}");
                width   = j.optInt("width",   0);
                height  = j.optInt("height",  0);
                offsetX = j.optInt("offsetX", 0);
                offsetY = j.optInt("offsetY", 0);
            } catch (Throwable parseErr) {
                sendError("invalid resize properties", "resize");
                return;
            }

            // 最小 50x50
            if (width < 50 || height < 50) {
                sendError("width/height must be >= 50", "resize");
                return;
            }

            // 若已处于 RESIZED 态，先撤销旧 overlay 再刷新
            if (state == ViewState.RESIZED) stopOverlay();

            boolean hideClose = false; // resized 态保留关闭按钮
            // Sizes are in dp. For example, width 320, height 50 and offsetX 10 at density 2.0
            // give a 640x100 px overlay with a 20 px left margin.
            boolean ok = startOverlay(width, height, offsetX, offsetY, hideClose);
            if (!ok) {
                sendError("resize failed: no hosting Activity", "resize");
                return;
            }
            setState(ViewState.RESIZED);
            fireSizeChange(false, "resizeDone");
        } catch (Throwable t) {
            AdLogger.logError("MraidController onResize error: " + t);
            sendError("resize failed: " + t.getMessage(), "resize");
        } finally { flushNativeCall(); }
    }

    @Override
    public void ready() {
        try {
            // 转为 HIDDEN 并请求宿主关闭
            setState(ViewState.HIDDEN);
            if (host != null) host.requestClose();
        } finally { flushNativeCall(); }
    }

    @Override
    public void setOrientationProperties(String propsJson) {
        // interstitial 或 expanded 时立即向宿主请求方向；其余情况仅缓存属性
        try {
            if (propsJson != null) {
                JSONObject j = new JSONObject(propsJson);

                // A missing key defaults to true, which allows rotation.
                orientationProperties.allowOrientationChange = j.optBoolean("allowOrientationChange", true);
                String force = j.optString("forceOrientation", "none");
                // Any forceOrientation other than portrait, landscape or none is ignored, and the
                // previous value is kept.
                if ("portrait".equals(force) || "landscape".equals(force) || "none".equals(force)) {
                    orientationProperties.forceOrientation = force;
                }
            }
            // Applied right away only for interstitials or while expanded. Otherwise the
            // properties are only stored and affect later orientation updates.
            if (host != null && (placement == PlacementType.INTERSTITIAL
                    || state == ViewState.EXPANDED)) {
                host.requestOrientation(orientationProperties.toActivityOrientation());
            }
        } catch (Throwable t) {
            AdLogger.logError("MraidController onOrientationPropertiesChanged parse: " + t);
            sendError("invalid orientation properties", "setOrientationProperties");
        } finally { flushNativeCall(); }
    }

    @Override
    public void useCustomClose(boolean useCustomClose) {
        try {
            // Only forwarded to the host. The SDK close button added in startOverlay is not
            // changed here.
            if (host != null) host.setCustomCloseEnabled(useCustomClose);
        } finally { flushNativeCall(); }
    }

    /** 通知 mraid.js 本次 native 调用已完成。 */
    public final void flushNativeCall() {
        // scriptBridge is null before attach and after destroy, so the call does nothing then.
        if (scriptBridge != null) {
            scriptBridge.evaluate("window.mraid.nativeCallComplete();");
        }
    }

    // ==== 尺寸/状态派发 ====
    public final float getDensity() {
        // A non-positive density falls back to 1, so px and dp values come out equal.
        float density = appContext.getResources().getDisplayMetrics().density;
        return density > 0f ? density : 1f;
    }

    /** 像素 → dp 取整。density 非正时原样返回。 */
    public static int toDip(int px, float density) {
        // Example: 300 px at density 2.625 gives round(114.28) = 114 dp.
        return density <= 0f ? px : Math.round(px / density);
    }

    /**
     * 计算 currentPosition / screenSize / maxSize，并下发到 mraid.js。
     * 日志 tag：{@link #GEO_LOG_TAG}，用 <code>adb logcat -s MraidGeo</code> 过滤。
     *
     * @param alsoSetDefault 是否同时写入 defaultPosition。
     * @param trigger        日志触发源。
     */
    public final void fireSizeChange(boolean alsoSetDefault, String trigger) {
        // Does nothing before attach or after destroy, when any of these fields is null.
        if (webView == null || jsBridge == null || scriptBridge == null) return;
        float density = getDensity();
        int wPx = webView.getWidth();
        int hPx = webView.getHeight();
        int[] loc = new int[2];
        // Gives the on-screen origin in px, which is converted to dp with the same density as the
        // size.
        webView.getLocationOnScreen(loc);
        MraidRect current = new MraidRect(
                toDip(loc[0], density), toDip(loc[1], density),
                toDip(wPx, density),    toDip(hPx, density));

        DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
        Size2 screen = new Size2(toDip(dm.widthPixels, density), toDip(dm.heightPixels, density));
        Size2 max = screen;
        // 最大尺寸取 Display#getSize(Point)，失败时退回屏幕尺寸
        try {
            // Any exception, or a missing WindowManager or display, leaves max equal to the screen
            // size computed above.
            WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null && wm.getDefaultDisplay() != null) {
                Point p = new Point();
                wm.getDefaultDisplay().getSize(p);
                max = new Size2(toDip(p.x, density), toDip(p.y, density));
            }
        } catch (Throwable ignore) {
        }

        AdLogger.logInfoWithTag(GEO_LOG_TAG,
                "trigger=" + trigger
                        + " placement=" + (placement == null ? "null" : placement.name())
                        + " state=" + (state == null ? "null" : state.value)
                        + " alsoSetDefault=" + alsoSetDefault
                        + " density=" + density
                        + " webViewPx=" + wPx + "x" + hPx
                        + " webViewAttached=" + webView.isAttachedToWindow()
                        + " currentPosDp=" + current.toLogString()
                        + " screenDp=" + screen.toLogString()
                        + " maxDp=" + max.toLogString());

        // The same values go to both the Java bridge and the JS dispatcher. The default position
        // is written only when alsoSetDefault is true.
        jsBridge.updateScreenSize(screen);
        jsBridge.updateMaxSize(max);
        jsBridge.updateCurrentPosition(current);
        if (alsoSetDefault) jsBridge.updateDefaultPosition(current);

        scriptBridge.setScreenSize(screen);
        scriptBridge.setMaxSize(max);
        scriptBridge.setCurrentPosition(current);
        if (alsoSetDefault) scriptBridge.setDefaultPosition(current);
    }

    /** 向上遍历 ContextWrapper 链找到 Activity；找不到返回 null。 */
    public static Activity getActivity(Context ctx) {
        // A null or non-wrapper context returns null at once. The loop stops when getBaseContext
        // returns the same object, so it cannot cycle forever.
        Context cur = ctx;
        while (cur instanceof ContextWrapper) {
            if (cur instanceof Activity) return (Activity) cur;
            Context next = ((ContextWrapper) cur).getBaseContext();
            if (next == cur) break;
            cur = next;
        }
        return null;
    }

    /**
     * These ask whether any activity resolves an sms: view or a tel: dial intent. The number in
     * the URI only makes the intent resolvable.
     */
    public final boolean canSendSms() { return canHandleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("sms:123"))); }
    public final boolean canDial()    { return canHandleIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:123"))); }
    /**
     * True only if at least one activity matches. A missing PackageManager or any exception counts
     * as false.
     */
    public final boolean canHandleIntent(Intent intent) {
        try {
            PackageManager pm = appContext.getPackageManager();
            if (pm == null) return false;
            List<ResolveInfo> result = pm.queryIntentActivities(intent, 0);
            return result != null && !result.isEmpty();
        } catch (Throwable t) { return false; }
    }

    /**
     * Setting the same state again sends no stateChange event.
     */
    public final void setState(ViewState newState) {
        if (state == newState) return;
        state = newState;
        if (scriptBridge != null) scriptBridge.onStateChange(newState);
    }

    /**
     * Errors are dropped silently once scriptBridge is null.
     */
    public final void sendError(String message, String action) {
        if (scriptBridge != null) scriptBridge.onError(message, action);
    }

    /**
     * 将 WebView 搬入挂在 DecorView 上的覆盖层。
     *
     * @param width       resize 传入的 width（dp）；0 表示铺满
     * @param height      同上
     * @param offsetX     resize 传入 offsetX（dp，左上角为原点）
     * @param offsetY     resize 传入 offsetY（dp）
     * @param hideClose   为 true 时不添加 SDK 自绘的关闭按钮
     * @return 成功返回 true；失败时把 WebView 还原到原宿主并返回 false
     */
    public final boolean startOverlay(int width, int height, int offsetX, int offsetY, boolean hideClose) {
        // Fails without side effects when there is no WebView, an overlay already exists, there is
        // no Activity, or the parent is not a ViewGroup.
        if (webView == null || overlayLayout != null) return false;
        Activity hostActivity = getActivity(webView.getContext());
        if (hostActivity == null) return false;

        ViewParent parent = webView.getParent();
        if (!(parent instanceof ViewGroup)) return false;
        ViewGroup  parentGroup = (ViewGroup) parent;
        int        idx        = parentGroup.indexOfChild(webView);
        ViewGroup.LayoutParams lp = webView.getLayoutParams();

        FrameLayout overlay = null;
        boolean wvDetached = false;
        try {
            // 记录原宿主位置，供 stopOverlay 还原
            originalParent       = parentGroup;
            originalIndex        = idx;
            originalLayoutParams = lp;

            // Step 1: 先把 WebView 从原宿主摘出
            parentGroup.removeView(webView);
            // Marks that the WebView has left its parent, so the rollback re-adds it only if this
            // step happened.
            wvDetached = true;

            // Step 2: 构建黑底覆盖层并放入 WebView
            final float density = getDensity();
            // The overlay is built with the Activity context because it is attached to that
            // Activity's window.
            overlay = new FrameLayout(hostActivity);
            overlay.setBackgroundColor(Color.BLACK);
            overlay.addView(webView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));

            ImageView close = null;
            if (!hideClose) {
                close = new ImageView(hostActivity);
                close.setImageResource(R.drawable.bx_ads_img_banner_close);
                close.setBackgroundColor(0x66000000);
                // 48 dp truncated to px. For example, density 2.625 gives 126 px with 21 px
                // margins.
                int buttonSize = (int) (48f * density);
                FrameLayout.LayoutParams cp = new FrameLayout.LayoutParams(buttonSize, buttonSize);
                cp.gravity = Gravity.TOP | Gravity.END;
                int buttonMargin = (int) (8f * density);
                cp.setMargins(buttonMargin, buttonMargin, buttonMargin, buttonMargin);
                overlay.addView(close, cp);
                // The button runs the same close logic as mraid.close().
                close.setOnClickListener(v -> onShown());
            }

            // Step 3: 把 overlay 加到 Window DecorView
            ViewGroup decorView = hostActivity.getWindow() != null
                    ? (ViewGroup) hostActivity.getWindow().getDecorView()
                    : null;
            if (decorView == null) {
                throw new IllegalStateException("host DecorView unavailable");
            }
            final float d = getDensity();
            // A width or height of 0 or less becomes MATCH_PARENT. Positive values are converted
            // from dp to px and truncated.
            int w = width  > 0 ? (int) (width  * d) : ViewGroup.LayoutParams.MATCH_PARENT;
            int h = height > 0 ? (int) (height * d) : ViewGroup.LayoutParams.MATCH_PARENT;
            FrameLayout.LayoutParams olp = new FrameLayout.LayoutParams(w, h);
            // Offsets become only left and top margins from the window's top-left corner, and zero
            // leaves that edge flush.
            if (offsetX != 0) olp.leftMargin = (int) (offsetX * d);
            if (offsetY != 0) olp.topMargin  = (int) (offsetY * d);
            decorView.addView(overlay, olp);

            // These fields are set only after the overlay is attached, so a non-null overlayLayout
            // always means an attached overlay.
            overlayLayout = overlay;
            closeButton   = close;
            return true;
        } catch (Throwable t) {
            // 回滚：把 WebView 挂回原 parent + 原下标
            ErrorLogger.log("MraidController startOverlay failed, rolling back: ", t);
            try {
                // 若 WebView 还在 overlay 里，先拿出来
                if (overlay != null && webView != null && webView.getParent() == overlay) {
                    try { overlay.removeView(webView); } catch (Throwable ignore) {}
                }
                // 把 WebView 还原到原 parent/index/lp
                if (wvDetached && webView != null && webView.getParent() == null) {
                    try {
                        // The saved index is reused only if it still fits the parent's current
                        // child count. Otherwise the WebView is appended.
                        if (idx >= 0 && idx <= parentGroup.getChildCount()) {
                            parentGroup.addView(webView, idx, lp);
                        } else {
                            parentGroup.addView(webView, lp);
                        }
                    } catch (Throwable ignore) {}
                }
            } finally {
                // Rollback always clears the recorded state, so the controller returns to the
                // no-overlay condition.
                originalParent = null;
                originalIndex  = -1;
                originalLayoutParams = null;
                overlayLayout  = null;
                closeButton    = null;
            }
            return false;
        }
    }

    public final void stopOverlay() {
        // 由 overlayLayout 是否为 null 决定是否需要撤销
        if (overlayLayout == null) return;

        try {
            // The button is removed before the overlay is detached, and its field is cleared right
            // away.
            if (closeButton != null) {
                overlayLayout.removeView(closeButton);
                closeButton = null;
            }
            // The WebView is taken out only if it is still the overlay's child, so it can be
            // re-added to its original parent.
            if (webView != null && webView.getParent() == overlayLayout) {
                overlayLayout.removeView(webView);
            }

            // overlay 从 window 摘除
            ViewParent overlayParent = overlayLayout.getParent();
            if (overlayParent instanceof ViewGroup) {
                ((ViewGroup) overlayParent).removeView(overlayLayout);
            }

            // WebView 尝试还原到原宿主
            if (webView != null && originalParent != null
                    && originalIndex >= 0 && originalIndex <= originalParent.getChildCount()) {
                originalParent.addView(webView, originalIndex, originalLayoutParams);
            } else if (webView != null && originalParent != null) {
                originalParent.addView(webView, originalLayoutParams);
            }
            // finally 会清空 original* 字段
        } catch (Throwable t) {
            // A failure is only logged, and the finally block still clears the overlay state.
            AdLogger.logError("MraidController stopOverlay exception: " + t);
        } finally {
            // The fields are cleared even if restoring failed, so a later startOverlay is not
            // blocked by a stale overlay.
            overlayLayout        = null;
            originalParent       = null;
            originalIndex        = -1;
            originalLayoutParams = null;
        }
    }

    /**
     * A null intent is ignored. Any exception from startActivity, such as no matching activity,
     * goes to the caller.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Returns an empty string when there is no config instance or reading the version throws.
     */
    public final String getSdkVersionString() {
        String version = "";
        try {
            if (ConfigImpl.getInstance() != null) {
                version = ConfigImpl.getInstance().getSdkVersion();
            }
        } catch (Throwable ignore) {
        }
        return version;
    }
}
