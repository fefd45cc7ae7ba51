/*
 * Logs a caught throwable's full stack trace as a warning under one fixed tag.
 */
package f;

import android.util.Log;

import com.common.common.utils.DebugFlags;

/**
 * 记录捕获到的异常
 */
public class ExceptionLogger {

    public static void logException(Throwable e) {
        DebugFlags.warn("COM-Exception", Log.getStackTraceString(e));
    }
}
