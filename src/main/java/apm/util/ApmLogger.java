/*
 * Sends APM log messages to the logger set in Apm's option config, and falls back to Android
 * logcat only when no logger is set and debug mode is on.
 */
package apm.util;

import android.util.Log;

import com.common.apm.Apm;
import com.common.apm.interfaces.ILogger;

public abstract class ApmLogger {

    public static void log(String tag, String msg, int level) {
        ILogger logger = Apm.getOptionConfig().getLogger();
        if (logger != null) {
            logger.log(tag, msg, level);
            return;
        }

        if (Apm.getOptionConfig().isDebugMode()) {
            Log.println(level, tag, msg);
        }
    }
}
