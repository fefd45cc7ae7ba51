package com.alsatro.sdk.stability;

import android.content.Context;

/** 稳定性监控的扩展启停点；默认由 {@link NoOpMonitorLifecycle} 空实现。 */
public interface MonitorLifecycle {
    /**
     * The coordinator passes the application context, after the crash monitor starts.
     */
    void start(Context context);

    void stop();
}
