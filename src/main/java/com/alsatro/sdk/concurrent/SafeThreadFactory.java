/*
 * Creates executor threads with a numbered name, a daemon flag, a priority and one shared
 * uncaught-exception handler that reports failures to two loggers. Each setup step is wrapped on
 * its own, so a step that throws leaves that setting at the Thread default and the thread is still
 * returned.
 */
package com.alsatro.sdk.concurrent;

import androidx.annotation.NonNull;

import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.metrics3.MetricsLogger;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class SafeThreadFactory implements ThreadFactory {
    public static final String TAG = "SafeThreadFactory";
    public final String namePrefix;
    public final int priority;
    public final boolean daemon;
    /**
     * Shared by all threads of one factory and starting at 0, so incrementAndGet yields 1 first;
     * with prefix io, threads are named io-1, io-2 and so on.
     */
    public final AtomicInteger threadCounter = new AtomicInteger(0);

    public SafeThreadFactory(String namePrefix) {
        // Defaults are priority 5 (Thread.NORM_PRIORITY) and daemon threads, which do not keep the
        // JVM alive on their own.
        this(namePrefix, 5, true);
    }

    public SafeThreadFactory(String namePrefix, int priority, boolean daemon) {
        this.namePrefix = namePrefix == null || namePrefix.isEmpty() ? "bx-thread" : namePrefix;
        this.priority = priority;
        this.daemon = daemon;
    }

    @Override
    public Thread newThread(@NonNull Runnable runnable) {
        Thread t;
        try {
            t = new Thread(runnable, namePrefix + "-" + threadCounter.incrementAndGet());
        } catch (Throwable ignored) {
            // Fallback thread without the numbered name.
            t = new Thread(runnable);
        }
        try {
            t.setDaemon(daemon);
        } catch (Throwable ignored) { }
        try {
            t.setPriority(priority);
        } catch (Throwable ignored) { }
        try {
            t.setUncaughtExceptionHandler(UncaughtHandler.INSTANCE);
        } catch (Throwable ignored) { }
        return t;
    }

    public static final class UncaughtHandler implements Thread.UncaughtExceptionHandler {
        public static final UncaughtHandler INSTANCE = new UncaughtHandler();
        @Override
        public void uncaughtException(@NonNull Thread t, @NonNull Throwable e) {
            // Placeholders let the message build even for a null thread or throwable, and a null
            // message becomes empty.
            String threadName = t != null ? t.getName() : "unknown";
            String className = e != null ? e.getClass().getName() : "null";
            String message = e != null && e.getMessage() != null ? e.getMessage() : "";
            try {
                AdLogger.logError(TAG + " thread '" + threadName + "' uncaught: " + className + " " + message);
            } catch (Throwable ignored) { }
            try {
                MetricsLogger.logError(TAG + " thread '" + threadName + "' uncaught: " + className + " " + message);
            } catch (Throwable ignored) { }
        }
    }
}
