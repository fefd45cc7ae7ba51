package com.ads.utils;

import android.util.Log;

import com.common.common.utils.DebugFlags;

/**
 * Debug log of the mediation layer; debug lines only in debug builds, errors always.
 */
public class LogUtil {
    private static final String TAG = "DAU-Ads";

    public static void LogDByDebug(String msg) {
        DebugFlags.debug(TAG, msg);
    }

    public static void LogDByMaxDebug(String msg) {
        DebugFlags.debug(TAG + "-Max", msg);
    }

    public static void LogDByAdMobDebug(String msg) {
        DebugFlags.debug(TAG + "-AdMob", msg);
    }

    public static void LogDForConfig(String msg) {
        DebugFlags.debug(TAG + "-Config", msg);
    }

    public static void LogE(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
