/*
 * Do-nothing MonitorLifecycle used as the coordinator's default; start and stop are ignored.
 */
package com.alsatro.sdk.stability;

import android.content.Context;

/** 默认空实现：不启动任何轮询，也不埋点。 */
public final class NoOpMonitorLifecycle implements MonitorLifecycle {
    @Override
    public void start(Context context) {
    }

    @Override
    public void stop() {
    }
}
