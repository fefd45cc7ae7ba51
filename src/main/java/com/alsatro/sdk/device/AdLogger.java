/*
 * Wraps android.util.Log under the shared TAG or a tag the caller gives. Every method catches any
 * Throwable, so logging cannot fail the calling code. Most methods write only when
 * ConfigImpl.getInstance().isAdPersonalized() returns true, but the two Always variants and
 * logInfoLong write regardless.
 */
package com.alsatro.sdk.device;

import android.util.Log;

import com.alsatro.sdk.config4.ConfigImpl;

public class AdLogger {
    /**
     * Used as the tag by every method except the WithTag variants.
     */
    public static final String TAG = "BX_SDK_ADS";

    /**
     * 输出日志
     */
    public static void logDebug(String msg) {
        try {
            if (ConfigImpl.getInstance().isAdPersonalized()) {
                Log.d(TAG, msg);
            }
        } catch (Throwable th) {
        }
    }

    public static void logError(String msg) {
        try {
            if (ConfigImpl.getInstance().isAdPersonalized()) {
                Log.e(TAG, msg);
            }
        } catch (Throwable th) {
        }
    }

    public static void logErrorAlways(String message) {
        try {
            Log.e(TAG, message);
        } catch (Throwable th) {
        }
    }

    public static void logInfo(String msg) {
        try {
            if (ConfigImpl.getInstance().isAdPersonalized()) {
                Log.i(TAG, msg);
            }
        } catch (Throwable th) {
        }
    }

    public static void logInfoAlways(String message) {
        try {
            Log.i(TAG, message);
        } catch (Throwable th) {
        }
    }

    public static void logInfoWithTag(String tag, String msg) {
        try {
            if (ConfigImpl.getInstance().isAdPersonalized()) {
                Log.i(tag, msg);
            }
        } catch (Throwable th) {
        }
    }

    public static void logDebugWithTag(String tag, String msg) {
        try {
            if (ConfigImpl.getInstance().isAdPersonalized()) {
                Log.d(tag, msg);
            }
        } catch (Throwable th) {
        }
    }

    public static void logErrorWithTag(String tag, String msg) {
        try {
            if (ConfigImpl.getInstance().isAdPersonalized()) {
                Log.e(tag, msg);
            }
        } catch (Throwable th) {
        }
    }

    /**
     * AndroidStudio输出长文本 输出太长 会被截断
     */
    public static void logInfoLong(String tag, String msg) {
        try {
            // Splits the message by recursion into 4000-character pieces, each prefixed with tag
            // and written through Log.d under TAG. A 9000-character message goes out as 4000, 4000
            // and 1000 characters over three calls.
            if (msg.length() > 4000) {
                Log.d(TAG, tag + msg.substring(0, 4000));
                logInfoLong(tag, msg.substring(4000));
            } else {
                Log.d(TAG, tag + msg);
            }
        } catch (Throwable e) {
        }
    }
}
