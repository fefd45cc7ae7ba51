/*
 * Static facade that forwards d and log unchanged to DebugFlags with the same tag and message.
 */
package com.common.pay;

import com.common.common.utils.DebugFlags;

/**
 * 支付模块日志
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        DebugFlags.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        DebugFlags.log(tag, msg);
    }
}
