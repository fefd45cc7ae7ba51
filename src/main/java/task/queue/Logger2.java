/*
 * Defines a two-method logging contract. LoggerFactory returns the platform logger when
 * PlatformSupport is available and otherwise returns a DefaultLogger, which prints to System.out.
 */
package task.queue;

import java.io.PrintStream;
import java.util.logging.Level;

/**
 * 内置了 DefaultLogger 输出日志，在某些情况下可能需考虑自定义实现
 */
public interface Logger2 {

    void log(Level level, String msg, Throwable e);

    void log(Level level, String logMsg);

    class LoggerFactory {
        public static Logger2 getLogger() {
            // A new DefaultLogger is created on each call when the platform is unavailable.
            return platform.PlatformSupport.isAvailable() ? platform.PlatformSupport.get().logger : new DefaultLogger();
        }
    }

    class DefaultLogger implements Logger2 {

        @Override
        public void log(Level level, String msg, Throwable e) {
            PrintStream out = System.out;
            out.println("[" + level + "] " + msg);
            // The stack trace goes to the same stream, right after the message line.
            e.printStackTrace(out);
        }

        @Override
        public void log(Level level, String logMsg) {
            System.out.println("[" + level + "] " + logMsg);
        }

    }

}
