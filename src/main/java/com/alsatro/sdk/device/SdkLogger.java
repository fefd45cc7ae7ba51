/*
 * Prints developer-facing milestone lines (init, load, triggered operations, init failure) to
 * logcat under one TAG. Each method checks the volatile enabled flag first, so a disabled logger
 * builds no strings. Each Log call sits in a try/catch for Throwable, so logging never throws into
 * the caller. orDash puts "-" in place of null fields so the bracketed layout keeps its shape.
 */
package com.alsatro.sdk.device;

import android.util.Log;

/**
 * SdkLogger - 面向开发者的"关键节点"日志（Adapter 向）。
 *
 * 输出"调用/触发/成败"等高层摘要，受开关 {@link #enabled} 控制（默认关闭），
 * 日志直接走 android.util.Log。
 */
public final class SdkLogger {

    public static final String TAG = "BlueX-SDK-Dev";

    /** 开发者日志开关，默认关闭；可通过 setEnabled 修改。 */
    public static volatile boolean enabled;

    /**
     * The field is volatile, so a change made on one thread is seen by log calls on other threads.
     */
    public static void setEnabled(boolean enable) {
        try {
            enabled = enable;
        } catch (Throwable t) {
            // 日志工具绝不影响业务
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    // ===================== 初始化 =====================

    /** 开发者调用 init()（适配器入口）。 */
    public static void logDeveloperInit() {
        if (!enabled) return;
        try {
            Log.i(TAG, "[INIT] developer called init()");
        } catch (Throwable ignored) {
        }
    }

    /** 适配器内部触发 BlueX SDK 初始化 / 已初始化跳过。 */
    public static void logInit(boolean chose) {
        if (!enabled) return;
        try {
            // true gives the already-initialized skip message; false gives the message that init
            // is being triggered.
            Log.i(TAG, chose ? "[ADAPTER][INIT] BlueX SDK already initialized, skip"
                    : "[ADAPTER][INIT] triggering BlueX SDK init");
        } catch (Throwable ignored) {
        }
    }

    /** SDK 初始化流程失败（需输出 Stage + 原因）。 */
    public static void logInitFailure(String stage) {
        if (!enabled) return;
        try {
            Log.e(TAG, "[INIT][FAIL] " + orDash(stage));
        } catch (Throwable ignored) {
        }
    }

    // ===================== 加载 =====================

    /** 开发者调用 load（适配器入口）。 */
    public static void logLoad(String format, String adUnitId) {
        if (!enabled) return;
        try {
            // With format "banner" and a null unit id, this prints "[LOAD] [banner/-] developer
            // called load".
            Log.i(TAG, "[LOAD] [" + orDash(format) + "/" + orDash(adUnitId) + "] developer called load");
        } catch (Throwable ignored) {
        }
    }

    // ===================== 触发 =====================

    /** 适配器触发某一操作。 */
    public static void logTriggered(String operation, String format,
                                    String adUnitId) {
        if (!enabled) return;
        try {
            Log.i(TAG, "[ADAPTER][" + orDash(operation) + "] [" + orDash(format) + "/" + orDash(adUnitId) + "] triggered");
        } catch (Throwable ignored) {
        }
    }

    public static String orDash(String s) {
        // Only null is replaced; an empty string passes through unchanged and leaves an empty slot
        // in the line.
        return s == null ? "-" : s;
    }
}
