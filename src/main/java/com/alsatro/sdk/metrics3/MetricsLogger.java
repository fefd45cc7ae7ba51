/*
 * Sends SDK metrics messages through AdLogger, each prefixed with the "[METRICS]" tag. Every
 * method catches any Throwable, reports it to android.util.Log.e, and swallows a failure there
 * too, so logging never throws into the caller. The two structured helpers return silently on null
 * input. Chain-stage lines go out at error level, and event-created lines go out at debug level.
 */
package com.alsatro.sdk.metrics3;

import android.util.Log;

import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.chain.AdChainTracker;

import org.json.JSONObject;

/**
 * =====================================================================================
 * <p>
 * 全局日志管理工具类（统一封装AdLogger，对外提供记录日志的API）
 * <p>
 * =====================================================================================
 */

public class MetricsLogger {

    /**
     * 埋点 日志标签 （统一前缀）
     */
    public static final String TAG = "[METRICS]";

    /**
     * 记录DEBUG级别调试日志
     */
    public static void logDebug(String message) {
        try {
            // The tag is joined with no separator, so "start" is written as "[METRICS]start".
            AdLogger.logDebug(TAG + message);
        } catch (Throwable throwable) {
            try {
                // This fallback runs when AdLogger itself fails. The nested catch keeps even this
                // call from propagating.
                Log.e(TAG, "记录调试日志失败: " + throwable.getMessage());
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * 记录ERROR级别错误日志
     */
    public static void logError(String message) {
        try {
            AdLogger.logError(TAG + message);
        } catch (Throwable throwable) {
            try {
                Log.e(TAG, "记录错误日志失败: " + throwable.getMessage());
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * 记录INFO级别信息日志
     */
    public static void logInfo(String message) {
        try {
            AdLogger.logInfo(TAG + message);
        } catch (Throwable throwable) {
            try {
                Log.e(TAG, "记录信息日志失败: " + throwable.getMessage());
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * 记录WARNING级别警告日志
     * <p>
     * 使用DEBUG级别记录
     */
    public static void logWarning(String message) {
        try {
            AdLogger.logDebug(TAG + message);
        } catch (Throwable throwable) {
            try {
                Log.e(TAG, "记录警告日志失败: " + throwable.getMessage());
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * 输出包含关键信息的日志（LRID、chainKey等）
     */
    public static void logChainStage(AdChainTracker chain, String chainKey) {
        // A null tracker logs nothing. A null chainKey is still accepted and prints as "null".
        if (chain == null) {
            return;
        }

        try {
            // Example: chainKey "load" with LRID "abc" gives "【链路 chainKey:load】-| LRID: abc".
            String logMessage = String.format("【链路 chainKey:%s】-| LRID: %s", chainKey, chain.getLrid());

            // Written at error level, unlike the event line below, which uses debug.
            AdLogger.logError(TAG + logMessage);

        } catch (Throwable throwable) {
            try {
                Log.e(TAG, "记录链路阶段日志失败: " + throwable.getMessage());
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * 带LRID的日志
     */
    public static void logEventCreated(String eventKey, JSONObject extras) {

        // Null extras produce no output at all, not even the fallback line.
        if (extras == null) {
            return;
        }

        try {
            // 获取LRID用于标识
            Object lrid = null;

            // JSONObject.get throws JSONException when the "lrid" key is absent. The line then
            // goes only to the Log.e fallback, and nothing reaches AdLogger.
            lrid = extras.get("lrid");

            // 构建包含LRID的日志消息
            String logMessage = "LRID:" + lrid + " 事件Key:" + eventKey + " 详细数据:" + extras.toString();

            AdLogger.logDebug(TAG + logMessage);

        } catch (Throwable throwable) {
            try {
                Log.e(TAG, "记录事件创建日志失败: " + throwable.getMessage());
            } catch (Throwable ignore) {
            }
        }
    }

}
