/*
 * Makes sure each WebView is destroyed at most once and runs its lifecycle calls on the main
 * thread. All methods share a weak set of destroyed views: destroyInternal marks a view before
 * tearing it down, and the pause, resume and destroy entry points check that set first. runSafely
 * runs a task inline when already on the main thread, and otherwise posts it to a static
 * main-looper handler. destroyDelayed uses the caller's handler only if it runs on the main
 * looper, destroys the view after the delay, and then runs onDone.
 */
package com.alsatro.sdk.vast;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.concurrent.SafeHandler;
import com.alsatro.sdk.log.ErrorLogger;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * WebView 销毁工具类（增强版）
 *
 * - destroyWebView: 立即销毁（单次回收）
 * - destroyDelayed: 延迟销毁（带可选回调 onDone）
 *
 * 优点：
 *  - 保证只销毁一次（同一 WebView 不重复 destroy）
 *  - 即使 handler 为 null 也会使用内部 mainHandler 投递到主线程
 *  - 在销毁流程中捕获并吞掉异常
 *  - 支持延迟回收并在销毁完成后触发回调 onDone（该回调同样在主线程上执行并对异常进行捕获）
 *
 * 使用示例：
 *   destroyDelayed(webView, handler, 3000L, () -> {
 *        // 可安全访问 webView 以外的资源回调（但不要直接触碰已被销毁的 webView）
 *   });
 */
public final class WebViewSafeUtil {

    public static final String LOG_PREFIX = "WebViewSafeUtil->";

    /**
     * Main-looper handler used by runSafely, and by destroyDelayed when the caller's handler is
     * null or not on the main looper.
     */
    public static final Handler mainHandler = new SafeHandler(android.os.Looper.getMainLooper());

    /**
     * Weak keys let destroyed views be garbage collected instead of kept alive by this set; the
     * set is not thread-safe, so every access locks on it.
     */
    public static final Set<WebView> destroyedViews = Collections.newSetFromMap(new WeakHashMap<WebView, Boolean>());

    /*** view是否已经销毁 */
    public static boolean isViewDestroyed(WebView webView) {
        return isDestroyed(webView);
    }

    /*** 销毁WebView */
    public static void destroyWebView(WebView webView) {
        destroyInternal(webView);
    }

    /*** 返回 webView 是否已经被销毁或为 null。 */
    public static boolean isDestroyed(WebView webView) {
        // A null view counts as destroyed, so callers skip it without any further check.
        if (webView == null) return true;
        synchronized (destroyedViews) {
            return destroyedViews.contains(webView);
        }
    }

    /*** 安全暂停 WebView（会在主线程执行并捕获异常） */
    public static void pauseWebView(final WebView webView) {
        if (webView == null) return;
        runSafely(new Runnable() {
            @Override
            public void run() {
                try {
                    // Checks again inside the task, because the view may be destroyed between
                    // posting and running.
                    if (isViewDestroyed(webView)) return;
                    webView.onPause();
                } catch (Throwable e) {
                    ErrorLogger.log(LOG_PREFIX + "pauseWebView 异常: ", e);
                }
            }
        });
    }

    /*** 安全恢复 WebView（会在主线程执行并捕获异常） */
    public static void resumeWebView(final WebView webView) {
        if (webView == null) return;
        runSafely(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isViewDestroyed(webView)) return;
                    webView.onResume();
                } catch (Throwable e) {
                    ErrorLogger.log(LOG_PREFIX + "resumeWebView 异常: ", e);
                }
            }
        });
    }

    /**
     * 在主线程销毁 WebView，始终返回 null
     */
    public static WebView destroyAsync(final WebView webView) {
        if (webView == null) return null;
        // Skips posting when the view is already marked; destroyInternal would ignore it anyway.
        if (isDestroyed(webView)) return null;
        runSafely(new Runnable() {
            @Override
            public void run() {
                try {
                    destroyWebView(webView);
                } catch (Exception ignored) {
                }
            }
        });
        return null;
    }

    /***
     * 安全执行任务到主线程。
     * - 如果当前线程就是主线程，直接运行；否则通过 mainHandler post 到主线程。
     * - 出现异常时直接吞掉。
     */
    public static void runSafely(Runnable task) {
        if (task == null) return;

        try {
            // When called from another thread the task runs later, after this method has returned,
            // not in the caller's order.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                task.run();
            } else {
                mainHandler.post(task);
            }
        } catch (Exception ignored) {
        }
    }

    public static void destroyInternal(WebView webView) {
        if (webView == null) return;
        try {
            // Checking and adding under one lock means only one of several concurrent calls tears
            // the view down; because the mark comes first, a failed teardown is never retried.
            synchronized (destroyedViews) {
                if (destroyedViews.contains(webView)) {
                    return;
                }
                destroyedViews.add(webView);
            }

            try {
                // The view is detached first and destroy is called last; each step has its own
                // catch, so one failure does not skip the steps after it.
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    parent.removeView(webView);
                }
            } catch (Throwable e) {
                AdLogger.logError(LOG_PREFIX + "removeView 异常: " + e);
            }

            try {
                webView.stopLoading();
            } catch (Throwable e) {
                AdLogger.logError(LOG_PREFIX + "stopLoading 异常: " + e);
            }

            try {
                webView.clearHistory();
            } catch (Throwable e) {
                AdLogger.logError(LOG_PREFIX + "clearHistory 异常: " + e);
            }

            try {
                webView.getSettings().setJavaScriptEnabled(false);
            } catch (Throwable e) {
                AdLogger.logError(LOG_PREFIX + "setJavaScriptEnabled(false) 异常: " + e);
            }

            try {
                webView.destroy();
            } catch (Throwable e) {
                AdLogger.logError(LOG_PREFIX + "destroy 异常: " + e);
            }
        } catch (Throwable e) {
            ErrorLogger.log(LOG_PREFIX + "doDestroy 异常: ", e);
        }
    }

    public static void destroyDelayed(final WebView webView,
                                      Handler handler,
                                      long delayMillis,
                                      final Runnable onDone) {
        // onDone still runs when there is nothing to destroy, so the caller always gets its
        // callback.
        if (webView == null) {
            if (onDone != null) {
                runSafely(onDone);
            }
            return;
        }

        if (isDestroyed(webView)) {
            if (onDone != null) {
                runSafely(onDone);
            }
            return;
        }

        try {
            // A handler on a background looper is replaced by mainHandler, so destruction always
            // happens on the main thread.
            Handler targetHandler = (handler != null && handler.getLooper() == android.os.Looper.getMainLooper())
                    ? handler
                    : mainHandler;

            // Negative delays are clamped to 0; after the delay the view is destroyed first and
            // onDone runs afterwards, with its exceptions logged.
            targetHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    destroyWebView(webView);
                    if (onDone != null) {
                        try {
                            onDone.run();
                        } catch (Throwable e) {
                            ErrorLogger.log(LOG_PREFIX + "onDone 回调异常: ", e);
                        }
                    }
                }
            }, Math.max(0L, delayMillis));
        } catch (Exception ignored) {
        }
    }

}
