/*
 * Static accessors that return a MonitorConfig's maxEvents, timeoutMs and intervalMs fields
 * unchanged.
 */
package reader;

import com.alsatro.sdk.config2.MonitorConfig;

/**
 * The limits a MonitorConfig holds.
 */
public final class ConfigReader {
    public static int readMaxEvents(MonitorConfig config) {
        return config.maxEvents;
    }

    public static long readTimeoutMs(MonitorConfig config) {
        return config.timeoutMs;
    }

    public static long readIntervalMs(MonitorConfig config) {
        return config.intervalMs;
    }
}
