/*
 * Logs nothing directly. Each call is recorded as a LogEvent with level, message, throwable,
 * timestamp and thread name, then added to a queue the caller supplies and owns. Every event also
 * carries the delegate and its cached name.
 */
package logging.queue;

import java.util.Queue;

import org.slf4j.Marker;
import org.slf4j.event.Level;

import logapi.AppLogger;

public class QueueLogger implements AppLogger {
    org.slf4j.helpers.WXNl_2 delegate;
    String name;
    Queue<LogEvent> queue;

    public
    QueueLogger(org.slf4j.helpers.WXNl_2 delegate, Queue<LogEvent> queue) {
        this.delegate = delegate;
        // Read once here; the same string is stamped as loggerName on every event.
        this.name = delegate.WXNl();
        this.queue = queue;
    }

    private void logThrowable(Level level, Marker marker, String msg, Throwable t) {
        buildAndEnqueue(level, marker, msg, null, t);
    }

    /**
     * Timestamp and thread name are captured at call time, on the calling thread. queue.add
     * follows the Queue contract, so a full capacity-bounded queue throws instead of dropping the
     * event.
     */
    private void buildAndEnqueue(Level level, Marker marker, String msg, Object[] params, Throwable t) {
        LogEvent e = new LogEvent();
        e.setTimestamp(System.currentTimeMillis());
        e.setLevel(level);
        e.setLogger(delegate);
        e.setLoggerName(name);
        e.setMarker(marker);
        e.setMessage(msg);
        e.setThreadName(Thread.currentThread().getName());
        e.setArguments(params);
        e.setThrowable(t);
        queue.add(e);
    }

    @Override
    public void debug(String msg, Throwable throwable) {
        logThrowable(Level.DEBUG, null, msg, throwable);
    }

    @Override
    public boolean isTraceEnabled() {
        // Always true, so callers never skip building trace messages.
        return true;
    }

    @Override
    public void trace(String msg) {
        logThrowable(Level.TRACE, null, msg, null);
    }

    @Override
    public void warn(String msg) {
        logThrowable(Level.WARN, null, msg, null);
    }
}
