/*
 * Thin logging wrappers forwarding debug and error messages to DebugFlags.
 */
package com.common.common.utils;

public class AdEventTracker {

    public static void logDebug(String tag, String msg) {
        DebugFlags.debug(tag, msg);
    }

    public static void logError(String tag, String msg) {
        DebugFlags.error(tag, msg);
    }
}
