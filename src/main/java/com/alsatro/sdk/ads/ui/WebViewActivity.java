/*
 * In-app browser page: a WebView fills a white frame, with a Close label over its top-right
 * corner. onCreate loads the URL from the starting intent only when that URL is present and
 * non-empty. Back walks the WebView history before leaving the page, and onDestroy tears the
 * WebView down and drops the reference.
 */
package com.alsatro.sdk.ads.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alsatro.sdk.common.base.BaseActivity;
import com.alsatro.sdk.config3.AppConstants;
import com.alsatro.sdk.webview.BaseSafeWebViewClient;

/**
 * 广告落地页：在应用内打开 extra "web_url"，右上角关闭
 */
public class WebViewActivity extends BaseActivity {
    public WebView webView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.WHITE);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new BaseSafeWebViewClient() {
        });
        // Added before the Close label, so the label is drawn on top of the page.
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView close = new TextView(this);
        close.setText("Close");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(Color.DKGRAY);
        close.setPadding(24, 12, 24, 12);
        close.setOnClickListener(v -> finish());
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
        String url = getIntent().getStringExtra(AppConstants.WEB_URL_KEY);
        if (url != null && !url.isEmpty()) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns to the previous page while there is one; only on the first page does it
        // close the activity.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown goes through the web view client's helper before the reference is cleared and
        // the activity's own onDestroy runs.
        BaseSafeWebViewClient.destroyWebView(webView);
        webView = null;
        super.onDestroy();
    }
}
