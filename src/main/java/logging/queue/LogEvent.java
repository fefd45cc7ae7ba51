/*
 * Holds the fields of one logging call, which QueueLogger fills in before putting the event on its
 * queue. The fields are package-visible, and only the delegate logger has a getter.
 */
package logging.queue;

import org.slf4j.Marker;
import org.slf4j.event.Level;

public class LogEvent implements Loggable {
    Marker marker;
    Level level;
    Object[] arguments;
    String loggerName;
    long timestamp;
    String threadName;
    /**
     * The delegate is passed in by QueueLogger.buildAndEnqueue; it is the only field other classes
     * outside the package can read.
     */
    org.slf4j.helpers.WXNl_2 logger;
    String message;
    Throwable throwable;

    public void setArguments(Object[] arguments) {
        this.arguments = arguments;
    }

    public org.slf4j.helpers.WXNl_2 getLogger() {
        return logger;
    }

    public void setMessage(String msg) {
        this.message = msg;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public void setLoggerName(String name) {
        this.loggerName = name;
    }

    public void setLogger(org.slf4j.helpers.WXNl_2 delegate) {
        this.logger = delegate;
    }

    public void setTimestamp(long currentTimeMillis) {
        this.timestamp = currentTimeMillis;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }
}
