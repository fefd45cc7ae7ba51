/*
 * Creates, configures, fills and tears down WebViews that show HTML creatives, and reports page
 * events to a WebViewInteractionListener. createAsync posts creation to the UI thread. There a new
 * WebView is configured and handed to WebViewCreateListener, or it is destroyed and the failure is
 * reported. loadHtml then wraps the creative in a minimal page. Every navigation the page attempts
 * is intercepted and opened as an external browsable intent after onViewClick, and each finished
 * load fires onViewShow. clearOnUiThread posts the teardown to the UI thread.
 */
package ads.render;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import threads.AppMainHandler;
import sdkutil.SdkLog;
import app.webview.WebViewCrashGuard;

import com.safedk.android.utils.Logger;

public class WebViewHelper {
    public interface WebViewInteractionListener {
        void onViewClick();

        void onViewShow();
    }

    public interface WebViewCreateListener {
        void onWebViewCreateFailed(String message);

        void onWebViewCreated(WebView wv);
    }

    // 加载HTML内容到WebView
    public static void loadHtml(WebView wv, String creative) {
        if (wv == null) return;
        
        String baseUrl = "about:blank";
        // The viewport meta fixes the page at device width with zoom locked, and the body style
        // removes margins and centres the content. The creative is inserted as is, so it must
        // already be markup.
        String html = "<meta charset=\"utf-8\"> " +
                     "<meta name=\"viewport\" content=\"width=device-width,minimum-scale=1.0,maximum-scale=1.0,user-scalable=no\">" +
                     "<body style=\"margin: 0; text-align: center; \">\n" + creative + "</body>";

        wv.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
    }

    // clear WebView
    public static void clearOnUiThread(final WebView wv) {
        if (wv == null) return;

        AppMainHandler.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                destroy(wv);
            }
        });
    }

    /**
     * Catches any Throwable and logs only the action label, so a failing step never reaches the
     * caller.
     */
    private static void runSafely(String action, Runnable task) {
        try {
            task.run();
        } catch (Throwable e) {
            SdkLog.log("WebViewHelper", action + " error: ");
        }
    }

    private static void openUrl(final String url, final Context context, final WebViewInteractionListener listener) {
        // An empty URL or a null context is ignored without notifying the listener.
        if (TextUtils.isEmpty(url) || context == null) {
            return;
        }
        runSafely("webview click", new Runnable() {
            @Override
            public void run() {
                // onViewClick runs before the intent is built, so the click is reported even if
                // starting the activity then throws inside runSafely.
                listener.onViewClick();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing the component and the selector leaves resolution to the action,
                // category and URI alone.
                intent.setComponent(null);
                intent.setSelector(null);
                startActivityLogged(context, intent);
            }
        });
    }

    // Logs the call for SafeDK, then starts the activity
    private static void startActivityLogged(Context context, Intent intent) {
        // Writes a fixed marker line through Logger before every attempt, even when the intent
        // turns out to be null.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    private static void detachFromParent(WebView wv) {
        ViewParent parent = wv.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(wv);
        }
    }

    // 配置WebView设置
    private static void configure(final WebView wv, final Context context, final WebViewInteractionListener listener) {
        wv.setVerticalScrollBarEnabled(false);
        wv.setHorizontalScrollBarEnabled(false);

        WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        wv.setWebViewClient(new WebViewCrashGuard() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openUrl(url, context, listener);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Fires on every finished load, so calling loadHtml again on the same WebView
                // reports onViewShow again.
                listener.onViewShow();
                super.onPageFinished(view, url);
            }
        });
    }

    static void detachView(WebView wv) {
        detachFromParent(wv);
    }

    // 异步创建
    public static void createAsync(final Context context, final WebViewInteractionListener listener, final WebViewCreateListener createListener) {
        // Returns silently if any argument is null, so neither creation callback is called.
        if (context == null || listener == null || createListener == null) {
            return;
        }

        AppMainHandler.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                create(context, listener, createListener);
            }
        });
    }

    // 同步创建
    private static void create(final Context context, final WebViewInteractionListener listener, final WebViewCreateListener createListener) {
        WebView wv = null;

        try {
            wv = new WebView(context);
            configure(wv, context, listener);
        } catch (Throwable e) {
            SdkLog.log("WebViewHelper", "create webview error: ");
            destroy(wv);
            createListener.onWebViewCreateFailed("create webview failed");
            return;
        }

        createListener.onWebViewCreated(wv);
    }

    // 清理webview
    private static void destroy(final WebView wv) {
        if (wv == null) {
            return;
        }

        // Cleanup and destroy run in separate guarded blocks, so destroy() is still attempted when
        // a cleanup step throws. Detaching from the parent and clearing the clients happen before
        // it.
        runSafely("clear webview", new Runnable() {
            @Override
            public void run() {
                wv.stopLoading();
                wv.clearHistory();
                wv.clearCache(true);
                WebViewHelper.detachView(wv);
                wv.setWebViewClient(null);
                wv.setWebChromeClient(null);
                wv.removeAllViews();
            }
        });

        runSafely("destroy webview", new Runnable() {
            @Override
            public void run() {
                wv.destroy();
            }
        });
    }
}
