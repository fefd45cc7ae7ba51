/*
 * Joins a prefix and a message and logs the result through AdLogger.logInfo.
 */
package com.alsatro.sdk.logging;

import com.alsatro.sdk.device.AdLogger;

/**
 * 日志工具类
 */
public final class LogUtil {


    /**
     * 拼接前缀与消息后输出日志
     */
    public static void log(String prefix, String message) {
        // A null prefix throws here, because the StringBuilder constructor reads its length; a
        // null message is appended as "null".
        AdLogger.logInfo(new StringBuilder(prefix).append(message).toString());
    }
}
