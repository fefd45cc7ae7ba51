/*
 * Scheduler backed by a ScheduledExecutorService, by default a fixed pool sized from the processor
 * count. An immediate run is a zero-delay schedule, and a failed submission is logged and returned
 * as false rather than thrown.
 */
package io.bidmachine.ads.networks.gam_dynamic;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import io.bidmachine.core.ErrorReporter;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class ThreadPoolScheduler implements Scheduler {

    /**
     * Processor count minus one, clamped to 2 through 4: 1 or 3 processors give 2 threads, 4 give
     * 3, and 6 give 4.
     */
    private static final int threadCount = Math.max(2, Math.min(Runtime.getRuntime().availableProcessors() - 1, 4));

    @VisibleForTesting
    @NonNull
    final ScheduledExecutorService executor;

    public ThreadPoolScheduler() {
        this(Executors.newScheduledThreadPool(threadCount));
    }

    public ThreadPoolScheduler(@NonNull ScheduledExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public boolean scheduleDelayed(@NonNull Runnable r, long delayMillis) {
        try {
            executor.schedule(r, delayMillis, TimeUnit.MILLISECONDS);
            return true;
        } catch (Throwable t) {
            ErrorReporter.log(t);
            return false;
        }
    }

    @Override
    public boolean execute(@NonNull Runnable runnable) {
        // Going through scheduleDelayed lets immediate tasks share its catch and logging path.
        return scheduleDelayed(runnable, 0L);
    }

}
