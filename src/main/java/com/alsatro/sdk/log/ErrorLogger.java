/*
 * Logs the message with the throwable's toString appended as one error entry.
 */
package com.alsatro.sdk.log;

import com.alsatro.sdk.device.AdLogger;

public final class ErrorLogger {
    public static void log(String message, Throwable t) { AdLogger.logError(new StringBuilder(message).append(t).toString());  }
}
