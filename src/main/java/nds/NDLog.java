/*
 * Wraps android.util.Log with a process-wide debug switch that each debug call reads.
 */
package nds;

import android.util.Log;

/**
 * 统计模块的日志：警告与错误总是输出，调试级别大于 0 时也输出调试日志
 */
public class NDLog {

    /**
     * volatile so a mode set on one thread is seen by loggers on others; zero or a negative value
     * turns debug output off.
     */
    private static volatile int debugMode;

    public static void setDebugMode(int mode) {
        debugMode = mode;
    }

    public static boolean isDebug() {
        return debugMode > 0;
    }

    public static void debug(String tag, String msg) {
        if (isDebug()) {
            Log.d(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
