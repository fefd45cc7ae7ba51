/*
 * Writes Android log lines under a tag prefixed with "TTSDK-", filtered by the configured level.
 * When arguments are given, messages are formatted with String.format.
 */
package app.tiktok.util;

import android.util.Log;

import com.tiktok.TikTokBusinessSdk;

public class SdkLogger {
    public final TikTokBusinessSdk.LogLevel level;

    public SdkLogger(String tag, TikTokBusinessSdk.LogLevel level) {
        this.tag = tagged(tag);
        this.level = level;
    }

    public void info(String content, Object... args) {
        if (isEnabled(TikTokBusinessSdk.LogLevel.INFO)) {
            String msg = format(content, args);
            // Messages longer than 1000 characters are split: the first 1000 are logged, and the
            // rest goes back through info with no arguments, so it is not formatted again. A
            // 2500-character message gives lines of 1000, 1000 and 500.
            if (msg.length() > 1000) {
                Log.i(tag, msg.substring(0, 1000));
                info(msg.substring(1000));
                return;
            }

            Log.i(tag, msg);
        }
    }

    public void error(Throwable t, String content, Object... args) {
        // Errors are gated on the INFO level, the same check info uses.
        if (isEnabled(TikTokBusinessSdk.LogLevel.INFO)) {
            Log.e(tag, format(content, args), t);
        }
    }

    private String format(String content, Object... args) {
        if (content == null) {
            return "null";
        }

        if (args.length == 0) {
            return content;
        }

        return String.format(content, args);
    }

    private String tagged(String tag)
    {
        return "TTSDK-" + (tag == null ? "" : tag);
    }
    private boolean isEnabled(TikTokBusinessSdk.LogLevel level) {
        // Logging is enabled when the configured level's ordinal is at least the requested
        // level's, so the enum's declaration order decides which levels pass.
        return this.level.ordinal() >= level.ordinal();
    }

    private final String tag;
}
