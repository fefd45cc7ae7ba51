/*
 * An abstract WebViewClient base that makes the main callbacks final and wraps each one in
 * try/catch. Each wrapper delegates to an overridable Safe method, and the default Safe methods
 * call the platform implementation. Exceptions are logged; the URL-override wrappers then return
 * false. Renderer loss is handled differently: the WebView is detached and destroyed, the
 * onRenderProcessRecycled hook runs, and the callback returns true. Subclasses customize behaviour
 * through the Safe methods and that hook, not the final callbacks.
 */
package com.alsatro.sdk.webview;

import android.graphics.Bitmap;
import android.os.Build;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;

import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.log.ErrorLogger;

/**
 * WebView 安全基类
 */
public abstract class BaseSafeWebViewClient extends WebViewClient {

    private static final String TAG = "BaseSafeWebViewClient";

    // 将 WebView 从父容器移除并销毁
    public static void destroyWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        // Detaching and destroying are in separate try blocks, so destroy still runs if removal
        // from the parent fails.
        try {
            ViewParent parent = webView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(webView);
            }
        } catch (Throwable e) {
            ErrorLogger.log(TAG + " 从父容器移除 WebView 异常: ", e);
        }

        try {
            webView.destroy();
        } catch (Throwable e) {
            ErrorLogger.log(TAG + " WebView destroy 异常: ", e);
        }
    }

    /**
     * final forces subclasses to override onPageFinishedSafe, so their code always runs inside the
     * guard.
     */
    @Override
    public final void onPageFinished(WebView view, String url) {
        try {
            onPageFinishedSafe(view, url);
        } catch (Throwable e) {
            ErrorLogger.log(TAG + " onPageFinished 异常: ", e);
        }
    }

    /**
     * By default this delegates to WebViewClient.
     */
    public void onPageFinishedSafe(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        try {
            onPageStartedSafe(view, url, favicon);
        } catch (Throwable e) {
            ErrorLogger.log(TAG + " onPageStarted 异常: ", e);
        }
    }

    public void onPageStartedSafe(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    // API<23 的旧版错误回调
    @SuppressWarnings("deprecation")
    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        try {
            onReceivedErrorSafe(view, errorCode, description, failingUrl);
        } catch (Throwable e) {
            ErrorLogger.log(TAG + " onReceivedError(legacy) 异常: ", e);
        }
    }

    @SuppressWarnings("deprecation")
    public void onReceivedErrorSafe(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    // 渲染子进程结束时的兜底和回收处理，提前结束WebView的生命周期
    @RequiresApi(api = 26)
    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // When detail is null, isCrash is false and the logged priority is -1.
        boolean isCrash = detail != null && detail.didCrash();
        try {
            // Logging is guarded so that a failure here cannot skip the cleanup that follows.
            AdLogger.logError(TAG + " WebView 渲染进程结束 didCrash=" + isCrash
                    + ", priority=" + (detail != null ? detail.rendererPriorityAtExit() : -1));
        } catch (Throwable ignored) {
        }

        // 兜底：先脱离父容器 + 销毁 View
        destroyWebView(view);

        try {
            // The hook receives a view that has already been detached and destroyed. It is only a
            // notification, not a way to reuse the view.
            onRenderProcessRecycled(view, isCrash);
        } catch (Throwable e) {
            ErrorLogger.log(TAG + " onRenderProcessRecycled 钩子异常: ", e);
        }
        // Returning true tells WebView the app handled the renderer loss. Returning false would
        // let the platform end the app process.
        return true;
    }

    // 渲染子进程回收时的回调
    public void onRenderProcessRecycled(WebView view, boolean isCrash) {
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        try {
            // On an exception, false lets the WebView load the URL itself.
            return shouldOverrideUrlLoadingSafe(view, request);
        } catch (Throwable e) {
            ErrorLogger.log(TAG + " shouldOverrideUrlLoading(request) 异常: ", e);
            return false;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public boolean shouldOverrideUrlLoadingSafe(WebView view, WebResourceRequest request) {
        return super.shouldOverrideUrlLoading(view, request);
    }

    // WebView 加载出错时的安全处理
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        try {
            onReceivedErrorSafe(view, request, error);
        } catch (Throwable e) {
            ErrorLogger.log(TAG + " onReceivedError 异常: ", e);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onReceivedErrorSafe(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
    }

    /**
     * This legacy String overload follows the same guard pattern as the request-based overload.
     */
    @Override
    @SuppressWarnings("deprecation") // 兼容旧版本
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            return shouldOverrideUrlLoadingSafe(view, url);
        } catch (Throwable e) {
            ErrorLogger.log(TAG + " shouldOverrideUrlLoading(legacy) 异常: ", e);
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoadingSafe(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
    }

}
