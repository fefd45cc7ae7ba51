package com.alsatro.sdk.mraid;

import com.alsatro.sdk.device.AdLogger;

/**
 * Appends the given parts to a builder and logs the result as an error.
 */
public final class MraidLogger {

    /**
     * Logs a recoverable MRAID error with a shared prefix.
     */
    public static void logError(StringBuilder builder, String prefix, String suffix, Throwable throwable) {
        // Appends to the caller's builder, so any earlier content stays in the message. A null
        // throwable is appended as "null".
        builder.append(prefix);
        builder.append(suffix);
        builder.append(throwable);
        AdLogger.logError(builder.toString());
    }
}
