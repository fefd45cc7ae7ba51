/*
 * Central log switch: debug, info and verbose output print only while enabled is true, whereas
 * warn and error always print. The many alias methods all funnel into debug, info or error, and
 * every is... query returns the same enabled field.
 */
package com.common.common.utils;

import android.util.Log;

import com.common.common.MarketChannels;

/**
 * 调试开关与日志：调试包输出调试日志，警告与错误总是输出。
 */
public class DebugFlags {

    private static final String TAG = "COM-Debug";

    /**
     * Read from MarketChannels once at class load; the two fields below copy this value only at
     * that moment, so changing enabled later does not update them.
     */
    public static boolean enabled = MarketChannels.enabledFlag;
    public static boolean debugEnabled = enabled;
    public static boolean isDebug = enabled;
    /** 测试模式标记文件的目录前缀，空则用默认目录 */
    public static String testDirectory = "";

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isDebug() {
        return enabled;
    }

    public static boolean isDebugEnabled() {
        return enabled;
    }

    public static boolean isLogEnabled() {
        return enabled;
    }

    public static boolean isVerbose() {
        return enabled;
    }

    public static void log(String msg) {
        debug(TAG, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            // String.valueOf turns a null message into the text "null" instead of passing null to
            // Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void logDebug(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logWithTag(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logMessage(String msg) {
        debug(TAG, msg);
    }

    public static void logVerbose(String msg) {
        if (enabled) {
            Log.v(TAG, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void logInfo(String msg) {
        info(TAG, msg);
    }

    public static void logInfo(String tag, String msg) {
        info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        error(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logError(String tag, String msg) {
        error(tag, msg);
    }
}
