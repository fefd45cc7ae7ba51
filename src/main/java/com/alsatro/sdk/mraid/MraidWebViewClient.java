/*
 * Wraps another WebViewClient and passes every navigation, error and URL-loading callback straight
 * to it. Resource requests go first to a MraidResourceInterceptor built from the given Context: a
 * non-null response from it is returned as is. Otherwise, or if the interceptor throws, the
 * request falls through to the wrapped client. Loss of the render process is handled here as well
 * as forwarded: the event is logged, the wrapped client is told, and the WebView is detached from
 * its parent and destroyed.
 */
package com.alsatro.sdk.mraid;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;

import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.log.ErrorLogger;

/**
 * Delegates all normal navigation callbacks to the wrapped client and answers resource requests from the MRAID
 * cache when a cached response is available.
 */
public class MraidWebViewClient extends WebViewClient {

    private static final String TAG = "MraidWebViewDelegate";

    private final WebViewClient delegate;
    private final MraidResourceInterceptor interceptor;

    public MraidWebViewClient(WebViewClient delegate, Context context) {
        // A null delegate is replaced by a plain WebViewClient, so every forwarding method below
        // can call delegate without a null check.
        this.delegate = delegate != null ? delegate : new WebViewClient();
        // One interceptor is created per client and shared by both shouldInterceptRequest
        // overloads.
        this.interceptor = new MraidResourceInterceptor(context);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        delegate.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        delegate.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        delegate.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        delegate.onReceivedError(view, errorCode, description, failingUrl);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        delegate.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        delegate.onReceivedSslError(view, handler, error);
    }

    /**
     * Android raises this callback when the render process exits. The event is logged and passed to the wrapped
     * client, then the WebView is detached from its parent and destroyed.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // detail may be null; then crashed stays false and the logged priority is -1.
        boolean crashed = detail != null && detail.didCrash();
        // Logging is wrapped so that a failure here cannot skip the delegate call or the teardown
        // below.
        try {
            AdLogger.logError(TAG + " WebView 渲染进程结束 didCrash=" + crashed
                    + ", priority=" + (detail != null ? detail.rendererPriorityAtExit() : -1));
        } catch (Throwable ignored) {
        }

        try {
            // The wrapped client's return value is ignored; this method's result does not depend
            // on it.
            delegate.onRenderProcessGone(view, detail);
        } catch (Throwable t) {
            ErrorLogger.log(TAG + " wrapped.onRenderProcessGone 异常: ", t);
        }

        // A WebView whose render process is gone cannot be reused, so it is always removed and destroyed.
        if (view != null) {
            try {
                // The view is removed from its parent before destroy, so the parent no longer
                // holds a destroyed view.
                android.view.ViewParent parent = view.getParent();
                if (parent instanceof android.view.ViewGroup) {
                    ((android.view.ViewGroup) parent).removeView(view);
                }
            } catch (Throwable t) {
                ErrorLogger.log(TAG + " 从父容器移除 WebView 异常: ", t);
            }
            try {
                view.destroy();
            } catch (Throwable t) {
                ErrorLogger.log(TAG + " WebView destroy 异常: ", t);
            }
        }
        // Returning true reports the loss as handled, so the system does not end the app process.
        return true;
    }

    /**
     * Inject cached MRAID resources for Android 5.0 and later.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // A null request or URI gives a null url, and the interceptor is still asked with that
        // null.
        String url = (request != null && request.getUrl() != null) ? request.getUrl().toString() : null;
        try {
            // If the interceptor throws, the error is logged and the request falls through to the
            // wrapped client.
            WebResourceResponse cached = interceptor.interceptRequest(url);
            if (cached != null) {
                return cached;
            }
        } catch (Throwable t) {
            ErrorLogger.log(TAG + " intercept(request) failed: ", t);
        }
        // This is reached when no cached response exists or the interceptor threw.
        return delegate.shouldInterceptRequest(view, request);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return delegate.shouldOverrideUrlLoading(view, request);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        delegate.onReceivedError(view, request, error);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return delegate.shouldOverrideUrlLoading(view, url);
    }

    @SuppressWarnings("deprecation")
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        try {
            // This is the pre-Lollipop overload; it uses the same cache-first order as the
            // request-based overload.
            WebResourceResponse cached = interceptor.interceptRequest(url);
            if (cached != null) {
                return cached;
            }
        } catch (Throwable t) {
            ErrorLogger.log(TAG + " intercept(url) failed: ", t);
        }
        return delegate.shouldInterceptRequest(view, url);
    }
}
