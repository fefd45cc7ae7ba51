/*
 * Applies one fixed set of WebView settings and cookie options to ad WebViews. applyAdSettings is
 * the entry point: it calls applyBaseSettings, which ends by calling applyIframeSupport.
 */
package com.alsatro.sdk.vast;

import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.log.ErrorLogger;

/**
 * WebView 设置工具
 * 建议统一给 WebView 做一些基础配置，否则会出现一些难以预测的问题、
 * 特别是 《后缀配置项》关联到用户体验,请根据实际情况处理
 */
public final class WebViewSettingsUtils {

    public static final String TAG = "WebViewSettingsUtils";

    /**
     * 为广告 WebView 设置统一设置,仅在广告 WebView 中调用此方法。
     */
    public static void applyAdSettings(WebView webView) {
        if (webView == null) {
            return;
        }
        // getSettings is called outside the try, so only failures while applying the settings are
        // caught and logged.
        WebSettings webSettings = webView.getSettings();
        try {
            applyBaseSettings(webView, webSettings);
        } catch (Throwable t) {
            ErrorLogger.log("WebViewSettingsUtils applyAdWebViewSettings 异常: ", t);
        }
    }

    public static void applyBaseSettings(WebView mWebView, WebSettings webSettings) {
        try {
            webSettings.setJavaScriptEnabled(true);
            mWebView.setHorizontalScrollBarEnabled(false); //水平不显示

            // Text zoom 100 keeps page text at its own size whatever the system font scale;
            // overview mode together with a wide viewport fits the page width to the view.
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setTextZoom(100);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);

            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);

            // 不允许 file 协议页面跨源访问
            webSettings.setAllowUniversalAccessFromFileURLs(false);

            // 防止 iframe 跨域加载问题
            applyIframeSupport(mWebView, webSettings);
        } catch (Exception e) {
            // An exception stops the remaining settings, including the iframe support step, which
            // runs last.
            AdLogger.logError("WebView setting exception " + e.getMessage());
        }
    }

    /**
     * 允许 MixedContent 和 Cookie，防止 VAST 广告中 iframe 跨域问题。
     */
    public static void applyIframeSupport(WebView webView, WebSettings webSettings) {
        if (webView == null || webSettings == null) {
            return;
        }

        try {
            // Compatibility mode lets an HTTPS page load some HTTP content, and third-party
            // cookies are enabled for this view only.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

            CookieManager cookieManager = CookieManager.getInstance();
            if (cookieManager != null) {
                cookieManager.setAcceptThirdPartyCookies(webView, true);
            }

            webSettings.setAllowFileAccessFromFileURLs(false);

        } catch (Exception ex) {
            AdLogger.logDebug(TAG + " applyIframeSupport: " + ex.getMessage());
        }
    }

}
