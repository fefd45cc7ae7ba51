/*
 * Appends a throwable's message to a caller-built prefix and logs it at error level.
 */
package com.alsatro.sdk.appopen;

import com.alsatro.sdk.device.AdLogger;

public final class ErrorReporter {

    /**
     * 追加异常信息后以错误级别输出日志
     */
    public static void logThrowable(Throwable e, StringBuilder sb) {
        sb.append(e.getMessage());
        AdLogger.logError(sb.toString());
    }
}
