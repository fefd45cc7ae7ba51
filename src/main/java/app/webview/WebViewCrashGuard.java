package app.webview;

import android.os.Build;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.common.common.utils.DebugFlags;

/**
 * Keeps the app alive when a WebView's renderer process dies, tearing down the affected view
 * whether the renderer crashed or was killed by the system.
 */
public class WebViewCrashGuard extends WebViewClient {
    @Override
    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        DebugFlags.log("FixedWebViewClient", "onRenderProcessGone: super");
        super.onRenderProcessGone(view, detail);
        // didCrash() exists only from API 26, so on older versions the view is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DebugFlags.log("FixedWebViewClient", "onRenderProcessGone: Build.VERSION.SDK_INT >= Build.VERSION_CODES.O");
            if (detail.didCrash()) {
                DebugFlags.log("FixedWebViewClient", "onRenderProcessGone: detail.didCrash(): true");
            } else {
                DebugFlags.log("FixedWebViewClient", "onRenderProcessGone: detail.didCrash(): false");
            }
            // 渲染进程崩溃时，移除并销毁 WebView
            if (view != null) {
                // The view is detached from its parent before destroy(), so no layout keeps
                // drawing a destroyed WebView. A view with no parent is destroyed as well.
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                view.destroy();
            }
        }
        // 应用程序继续运行
        // Application continues to run
        DebugFlags.log("FixedWebViewClient", "onRenderProcessGone: detail.didCrash(): return :true");
        // Returning true tells the framework this loss was handled; returning false would let the
        // system kill the app.
        return true;
    }
}
