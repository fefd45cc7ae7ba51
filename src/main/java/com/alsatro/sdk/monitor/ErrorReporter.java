/*
 * Appends the throwable's message to the given prefix and logs the combined text as an error.
 */
package com.alsatro.sdk.monitor;

import com.alsatro.sdk.metrics3.MetricsLogger;

/**
 * 监控埋点上报逻辑失败时记录失败日志
 */
public final class ErrorReporter {

    public static void report(Throwable throwable, StringBuilder sb) {
        sb.append(throwable.getMessage());
        MetricsLogger.logError(sb.toString());
    }
}
