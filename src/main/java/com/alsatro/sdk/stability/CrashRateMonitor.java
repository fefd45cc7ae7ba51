/*
 * Installs a default uncaught-exception handler that records crashes traced to the SDK's own
 * packages and then hands crashes on to the handler that was installed before it. start creates
 * the store, a single-thread executor and the wrapper handler, schedules two main-thread re-checks
 * in case another library replaces the default handler later, and queues the cold-start event. On
 * an SDK crash, onUncaughtException writes the crash-pending marker through
 * StabilityPreferenceStore, reports the stack trace, then forwards to delegate and kills the
 * process if that handler returns or throws. On the next start, recordColdStartEvent reads the
 * marker, reports whether the previous session crashed along with running counts, and clears it.
 * The delegate, wrapper and original fields are shared by all of these paths.
 */
package com.alsatro.sdk.stability;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alsatro.sdk.chain.AdChainTracker;
import com.alsatro.sdk.monitor.ErrorReporter;
import com.alsatro.sdk.monitor.MetricsManager;
import com.alsatro.sdk.metrics3.MetricsLogger;
import com.alsatro.sdk.provider.BaseMetricsProvider;
import com.alsatro.sdk.concurrent.SafeThreadFactory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 冷启动记录策略：在 {@link #start(Context)} 时异步投递一次冷启动事件。
 * 下次启动读取 {@link StabilityPreferenceStore} 中的标记，上报上次会话是否崩溃。<br />
 * 结束方式策略：从 UncaughtExceptionHandler 中可以看出，这是 JVM 级别的事件，不能进行 return 应对，停止事件转发。<br/>
 * 只能进行强杀停止。<br/>
 * 事件埋点策略：<br/>
 * bx_crash_uncaught：只有是SDK原因引起的 crash 才进行事件埋点，然后转发到原 handler。<br/>
 * bx_crash_session_start：冷启动埋点。<br/>
 * 事件监听转发：埋点上报是同步处理，有可能会堵塞短时间。<br/>
 */
public final class CrashRateMonitor {
    public static final String TAG = "CrashRateMonitor";
    // crashInfo 最大长度
    public static final int MAX_CRASH_INFO_LENGTH = 8000;
    public Context appContext;
    public StabilityPreferenceStore store;
    /**
     * Handler that crashes are forwarded to; it is first taken from the default at install time
     * and replaced whenever rewrapIfNeeded finds another handler installed over the wrapper.
     */
    public Thread.UncaughtExceptionHandler delegate;
    /**
     * Instance that is installed as the JVM default; it is compared by identity to detect whether
     * someone has replaced it.
     */
    public Thread.UncaughtExceptionHandler wrapper;
    // Default handler captured when the wrapper was first installed.
    private Thread.UncaughtExceptionHandler original;
    /**
     * Guards start and stop so that each runs at most once per cycle; the background cold-start
     * task and rewrap checks also bail out when it is false.
     */
    public final AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Set while an SDK crash is being handled, so a second SDK crash raised during marking,
     * reporting or forwarding terminates immediately instead of recursing.
     */
    public final AtomicBoolean reporting = new AtomicBoolean(false);
    /**
     * Single background thread used only for the cold-start event, so disk and prefs reads stay
     * off the caller's thread.
     */
    public ExecutorService executor;

    public Handler handler;
    /**
     * Single shared instance, so that removeCallbacksAndMessages in stop cancels both delayed
     * posts together.
     */
    public final Runnable rewrapRunnable = new Runnable() {
        @Override
        public void run() {
            rewrapIfNeeded();
        }
    };

    /**
     * 场景：
     * - 宿主 SDK 初始化较晚（比如延迟几秒）
     * - 或者第三方库在 SDK 之后覆盖了 UncaughtExceptionHandler
     */
    public final void rewrapIfNeeded() {
        // Nothing is rewrapped after stop, since stop nulls wrapper and restores the delegate.
        if (!started.get()) {
            return;
        }
        // 理论上这里是 true，一定 if 不成立，可忽略的判断
        if (wrapper == null) {
            return;
        }
        try {
            Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
            // Identity check: if the wrapper is still the default there is nothing to do.
            // Otherwise the current default becomes the new delegate, so a handler installed after
            // ours still receives crashes, and the wrapper is put back in front of it.
            if (current == wrapper) {
                return;
            }
            delegate = current;
            Thread.setDefaultUncaughtExceptionHandler(wrapper);
            MetricsLogger.logWarning(
                    TAG + " default UncaughtExceptionHandler was replaced; re-chained for crash rate"
            );
        } catch (Throwable e) {
            // 这里不要影响业务，这条日志也不多打
            MetricsLogger.logError("rewrapIfNeeded Exception");
        }
    }

    /**
     * Call with any Context; only its application context is kept. A second call while started
     * returns without doing anything.
     */
    public void start(Context context) {
        // 多次调用，只允许一次
        if (!started.compareAndSet(false, true)) {
            return;
        }
        appContext = context.getApplicationContext();
        store = new StabilityPreferenceStore(appContext);

        // A new executor is created after stop, because stop shuts the old one down and clears the
        // field.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor(
                    new SafeThreadFactory("bx-crash", Thread.NORM_PRIORITY, true)
            );
        }

        // 安装 handler 和 核心埋点
        installHandler();

        // 如果 SDK init 应该在更小的延迟，如果 SDK init 延迟过大，当前防御措施会略显不足
        handler = new Handler(Looper.getMainLooper());
        // Two checks after 2.5 s and 15 s catch handlers that other code installs over the wrapper
        // during startup; replacements made after 15 s are only caught by the check inside
        // recordColdStartEvent, which runs earlier.
        handler.postDelayed(rewrapRunnable, 2500);
        handler.postDelayed(rewrapRunnable, 15000);

        // Must come after the executor and store are set up, since the async task reads both.
        recordColdStartAsync();
    }

    /**
     * Captures the current default handler twice: delegate may be replaced later by
     * rewrapIfNeeded, while original keeps the handler seen at install time for the non-SDK
     * forwarding path.
     */
    public final void installHandler() {
        try {
            delegate = Thread.getDefaultUncaughtExceptionHandler();
            original = delegate;
            wrapper = new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(@NonNull Thread t, @NonNull Throwable e) {
                    onUncaughtException(t, e);
                }
            };
            Thread.setDefaultUncaughtExceptionHandler(wrapper);
        } catch (Throwable e) {
            MetricsLogger.logWarning(TAG + " UncaughtExceptionHandler Exception");
        }
    }

    /**
     * Undo of start: cancels the pending rewrap checks, hands the default back to delegate only if
     * the wrapper is still installed (so a handler another library set on top is left alone), then
     * drops all references and interrupts the executor.
     */
    public void stop() {
        // 多次调用，只允许一次
        if (!started.compareAndSet(true, false)) {
            return;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (Thread.getDefaultUncaughtExceptionHandler() == wrapper) {
            Thread.setDefaultUncaughtExceptionHandler(delegate);
        }
        wrapper = null;
        delegate = null;
        appContext = null;
        store = null;
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * Entry point called by the wrapper on the crashing thread.
     */
    public final void onUncaughtException(Thread t, Throwable e) {
        // Crashes not traced to the SDK are forwarded without marking or reporting, and this path
        // does not force-kill the process.
        if (!isSdkCrash(e)) {
            forwardToDelegate(t, e, false);
            return;
        }
        if (!reporting.compareAndSet(false, true)) {
            forceTerminate("reentrant_sdk_crash", e);
            return;
        }
        try {
            // 先标点，再上报其他埋点，然后转发
            if (store != null) {
                try {
                    // The marker is written before the network report, so if reporting hangs or
                    // the process dies, the next cold start still sees that this session crashed.
                    if (!store.markCrashPending()) {
                        MetricsLogger.logWarning(TAG + " commitCrashPending returned false (prefs); marker file may still exist");
                    }
                } catch (Throwable ignore) {}
            }
            try {
                reportCrashDetail(t, e);
            } catch (Throwable err) {
                MetricsLogger.logError(TAG + " reportCrashDetail failed: " + err.getMessage());
            }
            // Passing true makes forwardToDelegate kill the process if the delegate does not end
            // it.
            forwardToDelegate(t, e, true);
        } finally {
            // Cleared in finally so that reporting is reset even when forwarding returns normally.
            reporting.set(false);
        }
    }

    /**
     * Walks the throwable and its cause chain, up to 20 levels, and returns true as soon as any
     * frame's class name starts with SDK_PACKAGE_PREFIX. For example, an IllegalStateException
     * thrown in app code whose cause was thrown in com.alsatro.sdk.net.Foo is counted as an SDK
     * crash at depth 1.
     */
    public final boolean isSdkCrash(Throwable error) {
        Throwable current = error;
        int depth = 0;
        while (current != null && depth < 20) {
            StackTraceElement[] frames = current.getStackTrace();
            for (StackTraceElement frame : frames) {
                if (frame == null) {
                    continue;
                }
                String className = frame.getClassName();
                if (TextUtils.isEmpty(className)) {
                    continue;
                }
                if (className.startsWith(SDK_PACKAGE_PREFIX)) {
                    return true;
                }
            }
            Throwable cause = current.getCause();
            // A throwable whose cause is itself would loop forever without this check; the depth
            // limit also stops longer cycles.
            if (cause == current) {
                break;
            }
            current = cause;
            depth++;
        }
        return false;
    }

    /**
     * The executor field is read once into a local so that a concurrent stop clearing it cannot
     * cause a null dereference between the check and execute.
     */
    public final void recordColdStartAsync() {
        ExecutorService executor = this.executor;
        if (executor == null || executor.isShutdown()) {
            MetricsLogger.logWarning(TAG + " recordColdStartEventAsync skipped: executor not available");
            return;
        }
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    recordColdStartEvent();
                }
            });
        } catch (RejectedExecutionException e) {
            MetricsLogger.logWarning(TAG + " recordColdStartEventAsync rejected: " + e.getMessage());
        } catch (Throwable err) {
            ErrorReporter.report(err, new StringBuilder(TAG + " recordColdStartEventAsync failed: "));
        }
    }

    /**
     * 1.读取上次会话的崩溃状态和历史统计。
     * 2.统计当前次启动和历史崩溃次数。
     * 3.打包埋点数据，上报渠道优先级设置为最低，埋点 Chain 进行数据上报。
     * 4.持久化本次的统计数据和重置上次会话崩溃的记录标记。
     */
    public final void recordColdStartEvent() {
        try {
            // The task may run after stop has cleared the state, so both the flag and local
            // snapshots of store and context are checked.
            if (!started.get()) {
                return;
            }

            StabilityPreferenceStore store = this.store;
            Context context = this.appContext;

            if (store == null || context == null) {
                return;
            }

            // Extra rewrap check once the app has been running for a moment, in addition to the
            // two delayed posts from start.
            rewrapIfNeeded();

            // Example: stored cold_start_count 4, crash_session_count 1 and a pending marker give
            // an event with last_session_crashed true, cold_start_count 5 and crash_session_count
            // 2.
            boolean lastSessionCrashed = store.wasLastSessionCrashed();

            // 用于本次启动和崩溃次数统计
            long currentColdStartCount = store.getColdStartCount() + 1L;
            long currentCrashSessionCount = store.getCrashSessionCount();
            if (lastSessionCrashed) {
                currentCrashSessionCount += 1L;
            }

            final Map<String, Object> attr = new HashMap<>();
            attr.put("last_session_crashed", lastSessionCrashed);
            attr.put("cold_start_count", currentColdStartCount);
            attr.put("crash_session_count", currentCrashSessionCount);

            attr.put("priority", "lowest");
            Map<String, Object> base = BaseMetricsProvider.getInstance(context).mergeWithBase(attr);

            // 创建 tracker
            AdChainTracker tracker = MetricsManager.getInstance().createChain("ad_chain_crash");
            if (tracker != null) {
                tracker.setAdInfo(
                        "SYSTEM",
                        "",
                        "bluex"
                );
                MetricsManager.getInstance().trackChainEvent(
                        tracker,
                        "bx_crash_session_start",
                        base
                );
            }

            // Saved only after the event is sent, and with the pending flag cleared, so each crash
            // is counted in exactly one later session as long as the commit succeeds; if it fails,
            // the next start recomputes from the same stored counts.
            boolean saved = store.saveSessionCounters(currentColdStartCount, currentCrashSessionCount, true);
            if (!saved) {
                MetricsLogger.logWarning(TAG + " session counters persist failed");
            }
        } catch (Throwable err) {
            ErrorReporter.report(err, new StringBuilder(TAG + " recordColdStartEvent failed: "));
        }
    }

    /**
     * Returns "" for null. Otherwise it returns the class name and message, a newline, and the
     * printed stack trace cut to the first MAX_CRASH_INFO_LENGTH characters, so the whole string
     * can be up to 8000 characters plus the header.
     */
    public static String formatCrashInfo(Throwable error) {
        if (error == null) {
            return "";
        }
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            error.printStackTrace(pw);
            pw.flush();
            String stackTrace = sw.toString();
            if (!TextUtils.isEmpty(stackTrace) && stackTrace.length() > MAX_CRASH_INFO_LENGTH) {
                stackTrace = stackTrace.substring(0, MAX_CRASH_INFO_LENGTH);
            }
            return error.getClass().getName() + ": " + error.getMessage() + "\n" + stackTrace;
        } catch (Throwable ignore) {
            MetricsLogger.logError("formatCrashInfo-> crash info Exception");
            return "";
        }
    }

    /**
     * Report crash detail to analytics/backend before delegating to previous UncaughtExceptionHandler.
     * This method must not throw.
     */
    public final void reportCrashDetail(Thread t, Throwable e) {
        // Skipped when stop has already cleared the context.
        Context context = this.appContext;
        if (context == null) {
            return;
        }
        try {
            final Map<String, Object> attr = new HashMap<>();
            attr.put("crash_info", formatCrashInfo(e));
            attr.put("thread_name", t != null ? t.getName() : "");
            // -1 marks a missing thread, since real thread ids are positive.
            attr.put("thread_id", t != null ? t.getId() : -1L);

            attr.put("priority", "lowest");
            Map<String, Object> base = BaseMetricsProvider.getInstance(context).mergeWithBase(attr);
            // 创建 tracker
            AdChainTracker tracker = MetricsManager.getInstance().createChain("ad_chain_crash");
            if (tracker != null) {
                tracker.setAdInfo(
                        "SYSTEM",
                        "",
                        "bluex"
                );
                MetricsManager.getInstance().trackChainEvent(
                        tracker,
                        "bx_crash_uncaught",
                        base
                );
            }
        } catch (Throwable ex) {
            MetricsLogger.logError("reportCrashDetail Exception");
        }
    }

    /**
     * reportBeforeForward separates two cases. Non-SDK crashes are forwarded on a best-effort
     * basis with no kill. SDK crashes must end the process, so every outcome other than the
     * delegate ending the process leads to forceTerminate.
     */
    public final void forwardToDelegate(Thread t, Throwable e, boolean reportBeforeForward) {
        final Thread.UncaughtExceptionHandler next = delegate;
        if (!reportBeforeForward) {
            // The default handler is handed back to next before it is called, so if next later
            // re-enters through the wrapper it is not installed again. delegate is reset to
            // original for the same reason.
            if (next != null && next != wrapper) {
                if (Thread.getDefaultUncaughtExceptionHandler() == wrapper) {
                    Thread.setDefaultUncaughtExceptionHandler(next);
                }
                // A later handler that chains back to the wrapper then reaches the original one.
                delegate = original;
                next.uncaughtException(t, e);
            }
            // With no usable delegate, the non-SDK crash is simply dropped here.
            return;
        }

        // Without a delegate nothing would stop the process after an SDK crash, so it is killed
        // directly.
        if (next == null) {
            MetricsLogger.logWarning(TAG + " delegate is null");
            forceTerminate("delegate_is_null", e);
            return;
        }
        try {
            // Calling the wrapper from itself would recurse back into onUncaughtException forever.
            if (next == wrapper) {
                MetricsLogger.logWarning(TAG + " delegate equals wrapper; skip forward to avoid self-recursion");
                forceTerminate("delegate_equals_wrapper", e);
                return;
            }
            // The default is restored before the call so that the delegate does not find the
            // wrapper in place and loop back into it.
            if (Thread.getDefaultUncaughtExceptionHandler() == wrapper) {
                Thread.setDefaultUncaughtExceptionHandler(next);
            }
            next.uncaughtException(t, e);
            // 正常来说 delegate（比如默认系统 handler）会终止进程；如果这里返回了，说明链路
            // 已经不可信，必须强制 kill。
            MetricsLogger.logWarning(TAG + " delegate returned unexpectedly");
            // Normally unreachable, because the system handler kills the process; reaching this
            // line means the crash would otherwise leave the process running.
            forceTerminate("delegate_returned", e);
        } catch (Throwable ex) {
            // If delegate throws, terminate the process.
            MetricsLogger.logError(TAG + " delegate uncaughtException threw: " + ex.getMessage());
            forceTerminate("delegate_threw", e);
        }
    }

    /**
     * Each step has its own try so that a logging failure cannot prevent the kill, and a failed or
     * returning kill still falls back to System.exit.
     */
    public final void forceTerminate(String reason, Throwable error) {
        try {
            MetricsLogger.logError(TAG + " force terminate due to broken UEH chain, reason=" + reason);
        } catch (Throwable ignore) {
            // ignore logging failures
        }
        //  kill 当前进程，结束进程时候的资源回收，交给系统
        try {
            Process.killProcess(Process.myPid());
        } catch (Throwable ignore) {
            // ignore kill failures
        }
        try {
            // Fallback used only if killProcess returns without ending the process.
            System.exit(10);
        } catch (Throwable ignore) {
            // ignore exit failures
        }
    }

    /**
     * The trailing dot keeps packages such as com.alsatro.sdkx from matching.
     */
    public static final String SDK_PACKAGE_PREFIX = "com.alsatro.sdk.";
}
