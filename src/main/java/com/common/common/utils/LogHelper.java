/*
 * Keeps named millisecond timestamps in a concurrent map for measuring intervals, and logs debug
 * and warning lines under its own tag.
 */
package com.common.common.utils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 时间点记录与日志
 */
public class LogHelper {

    private static final String TAG = "COM-LogHelper";

    private static final LogHelper instance = new LogHelper();

    private final ConcurrentHashMap<String, Long> timestamps = new ConcurrentHashMap<>();

    public static LogHelper getInstance() {
        return instance;
    }

    public void recordTimestamp(String key, long time) {
        // Recording a key again replaces the old time; ConcurrentHashMap rejects null keys, so a
        // null key throws.
        timestamps.put(key, time);
    }

    public Long getTimestamp(String key) {
        return timestamps.get(key);
    }

    /** 两个时间点之间的毫秒数，任一未记录时为 null */
    public Long getDuration(String from, String to) {
        Long a = timestamps.get(from);
        Long b = timestamps.get(to);
        // Computed as to minus from, so from at 100 and to at 350 give 250; the result is negative
        // when to was recorded earlier.
        return a == null || b == null ? null : b - a;
    }

    public void debug(String message) {
        DebugFlags.debug(TAG, message);
    }

    public void warn(String message) {
        DebugFlags.warn(TAG, message);
    }
}
