/*
 * Single start and stop point for the stability features. start checks that a Context is given and
 * that MetricsConfig's sample and log flags are both on, then starts the CrashRateMonitor followed
 * by the pluggable MonitorLifecycle; stop shuts them down in reverse order.
 */
package com.alsatro.sdk.stability;

import android.content.Context;

import com.alsatro.sdk.config.MetricsConfig;
import com.alsatro.sdk.monitor.ErrorReporter;
import com.alsatro.sdk.metrics3.MetricsLogger;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 稳定性子模块聚合入口：{@link #crashMonitor} 崩溃埋点 + {@link #lifecycle} 在 {@link #start} 内启动。
 */
public final class StabilityMetricsCoordinator {
    public static final String TAG = "StabilityMetricsCoordinator";

    public final AtomicBoolean started = new AtomicBoolean(false);
    public final CrashRateMonitor crashMonitor = new CrashRateMonitor();
    /**
     * Never null: setLifecycle replaces null with a no-op instance.
     */
    public MonitorLifecycle lifecycle = new NoOpMonitorLifecycle();

    /** 须在 {@link #start} 之前设置。 */
    public void setLifecycle(MonitorLifecycle lifecycle) {
        this.lifecycle = (lifecycle == null) ? new NoOpMonitorLifecycle() : lifecycle;
    }

    public void start(Context context) {
        if (context == null) {
            return;
        }
        try {
            MetricsConfig config = MetricsConfig.getInstance();
            // Both flags must be on; when either is off, started stays false, so a later call can
            // still start once the config changes.
            if (!config.isSampleEnabled()) {
                return;
            }
            if (!config.isLogEnabled()) {
                return;
            }

            // Set only after the config checks pass, so a call that was blocked by config does not
            // count as the one allowed start.
            if (!started.compareAndSet(false, true)) {
                return;
            }
            try {
                crashMonitor.start(context.getApplicationContext());
                lifecycle.start(context.getApplicationContext());
            } catch (Throwable t) {
                MetricsLogger.logError(TAG + " start failed: " + t.getMessage());
                // Resets only this flag. If crashMonitor.start ran before the failure, its own
                // started flag stays true, and on a retry it returns without reinstalling
                // anything.
                started.set(false);
            }
        } catch (Throwable err) {
            ErrorReporter.report(err, new StringBuilder("monitor start exception "));
        }
    }

    public void stop() {
        if (!started.compareAndSet(true, false)) {
            return;
        }
        try {
            // The lifecycle is stopped first; if it throws, crashMonitor.stop is skipped and the
            // crash handler stays installed.
            lifecycle.stop();
            crashMonitor.stop();
        } catch (Throwable err) {
            ErrorReporter.report(err, new StringBuilder(TAG + " stop failed: "));
        }
    }
}
