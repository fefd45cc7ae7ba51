/*
 * Callback contract for an image creative shown in a WebView: page load, close and click events,
 * activity lifecycle, and a countdown.
 */
package com.alsatro.sdk.ads.ui.creative.image;

import android.webkit.WebView;

public interface ImgCreativeHandler {
    void onPageFinished(WebView webView, String html);
    boolean onCloseClick();
    void onActivityPause();
    void onActivityResume();
    void onActivityDestroy();
    void createCountDown(int ms);
    void stopCountDown();

    void onWebViewReady();
    void onWebViewClick();// WebView 点击
}
