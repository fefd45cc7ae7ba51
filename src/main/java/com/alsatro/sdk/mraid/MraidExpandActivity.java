/*
 * Shows an MRAID expand URL in a full-screen WebView and reports back to the controller that asked
 * for it. start() stores that controller in the static pendingController weak reference and
 * launches the activity with the URL extra. onCreate takes the reference, clears it, and then
 * builds its own interstitial MraidController around the WebView, with this activity as its
 * MraidHost. onDestroy tears that controller down before asking the originating controller to
 * collapse. Only one handoff can be pending at a time, because a second start() overwrites the
 * field.
 */
package com.alsatro.sdk.mraid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.alsatro.sdk.ads.R;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.log.ErrorLogger;
import com.alsatro.sdk.vast.WebViewSafeUtil;
import com.alsatro.sdk.vast.WebViewSettingsUtils;
import com.safedk.android.utils.Logger;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * MRAID expand() host activity.
 * 在全屏窗口中加载 expand url。
 */
public final class MraidExpandActivity extends Activity implements MraidHost {

    public static final String TAG = "MraidExpandActivity";

    /**
     * Intent key for the expand URL passed by the caller.
     */
    public static final String EXTRA_URL = "bx_mraid_expand_url";

    /**
     * 把发起 expand 的 controller 交给新启动的 Activity；onCreate 取出后立即清空。
     */
    public static WeakReference<MraidController> pendingController;

    public MraidController controller;
    public WebView webView;
    public ImageView closeButton;

    /**
     * 发起 expand 的 controller；Activity 销毁时调用其 collapseIfExpanded()。
     */
    public MraidController restoredController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bx_ads_mraid_expand);

        // Reads the field once into a local and clears it at once, so a later activity instance
        // cannot pick up the same controller; a collected or absent reference leaves
        // restoredController null.
        WeakReference<MraidController> pendingRef = pendingController;
        restoredController = (pendingRef == null) ? null : pendingRef.get();
        pendingController = null;

        webView = (WebView) findViewById(R.id.bx_mraid_expand_web);
        closeButton = (ImageView) findViewById(R.id.bx_mraid_expand_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A missing intent counts as an empty URL. restoredController is already set when this
        // early finish happens, so onDestroy still asks it to collapse.
        String url = (getIntent() == null) ? null : getIntent().getStringExtra(EXTRA_URL);
        if (TextUtils.isEmpty(url)) {
            AdLogger.logError(TAG + " empty url, abort");
            finish();
            return;
        }

        try {
            WebViewSettingsUtils.applyAdSettings(webView);
            webView.setBackgroundColor(Color.TRANSPARENT);

            // The new controller takes this activity as both its context and its host and is given
            // the interstitial placement.
            controller = new MraidController(this, this, PlacementType.INTERSTITIAL);
            // The anonymous client only forwards onPageFinished to the controller; the client that
            // attachWebView returns is the one installed on the WebView below.
            WebViewClient client = controller.attachWebView(webView, new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String pageUrl) {
                    // onDestroy nulls controller, so a page-finished callback that arrives after
                    // teardown is ignored.
                    if (controller != null) {
                        try {
                            controller.onPageFinished();
                        } catch (Throwable t) {
                            ErrorLogger.log(TAG + " inner onPageFinished: ", t);
                        }
                    }
                }
            });
            webView.setWebViewClient(client);
            webView.loadUrl(url);
        } catch (Throwable t) {
            // Any setup failure closes the activity, and onDestroy then cleans up whichever fields
            // were assigned.
            AdLogger.logError(TAG + " onCreate init error: " + t);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // The order matters: this activity's controller is destroyed first, then the
            // originating controller is collapsed, then the WebView is destroyed through the main
            // handler with no delay. Each step swallows its own errors so the later steps still
            // run.
            if (controller != null) {
                try {
                    controller.destroy();
                } catch (Throwable ignored) {
                }
                controller = null;
            }
            if (restoredController != null) {
                try {
                    restoredController.collapseIfExpanded();
                } catch (Throwable ignored) {
                }
                restoredController = null;
            }
            if (webView != null) {
                WebViewSafeUtil.destroyDelayed(webView, PlatformSdk.MainHandlerHolder.getHandler(), 0L, null);
                webView = null;
            }
        } finally {
            super.onDestroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MraidController c = controller;
        if (c != null) {
            try {
                c.onConfigurationChanged(newConfig);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Starts expand Activity for {@code controller}.
     *
     * @param context    context
     * @param controller MRAID controller that requested the expand
     * @param url        expand url; nothing is started when empty
     */
    public static void start(Context context, MraidController controller, String url) {
        // A null context, a null controller or an empty URL starts nothing and leaves
        // pendingController untouched.
        if (context == null || controller == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        pendingController = new WeakReference<>(controller);
        Intent intent = new Intent(context, MraidExpandActivity.class);
        intent.putExtra(EXTRA_URL, url);
        // Starting an activity from a non-Activity context, such as the application context,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, intent);
        } catch (Throwable t) {
            ErrorLogger.log(TAG + " launch failed: ", t);
            // Clears the handoff on failure so that no later launch picks up this controller.
            pendingController = null;
        }
    }

    // --- MraidHost ---------------------------------------------------------

    @Override
    public void requestClose() {
        finish();
    }

    @Override
    public void requestOrientation(int activityInfoOrientation) {
        try {
            setRequestedOrientation(activityInfoOrientation);
        } catch (Throwable t) {
            // ignore
        }
    }

    @Override
    public void setCustomCloseEnabled(boolean enabled) {
        if (closeButton != null) {
            // Enabled means the creative draws its own close control, so the native button is
            // hidden as GONE and takes no layout space; disabled shows it.
            closeButton.setVisibility(enabled ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public boolean canExpand() {
        // This full-screen host reports that it supports neither expand nor resize.
        return false;
    }

    @Override
    public boolean canResize() {
        return false;
    }

    @Override
    public ViewGroup getContainerView() {
        return (ViewGroup) findViewById(android.R.id.content);
    }

    @Override
    public void onMraidControllerDestroy() {
        // no-op here
    }

    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // Logs the call and ignores a null intent; otherwise it starts the activity, and any
        // exception propagates to the catch in start().
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
