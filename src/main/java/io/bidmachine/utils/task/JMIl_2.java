/*
 * Runs plain Runnables and delayed GUbRa tasks on one shared scheduled pool, and keeps each
 * delayed task's future so the task can be cancelled; every call swallows any Throwable.
 */
package io.bidmachine.utils.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class JMIl_2 implements WXNl_2 {

    private static final int WXNl = Runtime.getRuntime().availableProcessors();
    /**
     * Pool size stays between 2 and 4: 8 cores gives min(7, 4) = 4, while 2 cores gives max(2, 1)
     * = 2.
     */
    private static final int oe = Math.max(2, Math.min(WXNl - 1, 4));

    @NonNull
    private final ScheduledThreadPoolExecutor JMIl = new ScheduledThreadPoolExecutor(oe);
    // Pending futures keyed by the scheduled task
    @NonNull
    private final Map<Runnable, Future<?>> GUbRa = new ConcurrentHashMap<>();

    // Drops the task's future before running it
    private class JMIl_3 implements Runnable {

        private final Runnable WXNl;

        public JMIl_3(Runnable wrappedTask) {
            this.WXNl = wrappedTask;
        }

        @Override
        public void run() {
            // This takes the same lock as scheduling, so the removal cannot run before the future
            // returned by schedule is stored.
            synchronized (JMIl_2.this.GUbRa) {
                JMIl_2.this.WXNl(WXNl);
            }
            WXNl.run();
        }
    }


    @Nullable
    private Future<?> WXNl(@NonNull Runnable task) {
        try {
            return GUbRa.remove(task);
        } catch (Throwable ignored) {
            return null;
        }
    }

    public void GUbRa(@NonNull GUbRa task) {
        try {
            // The flag is set first, so a run whose wrapper has already removed the future still
            // skips oe.
            task.ntn(true);
            final Future<?> future = WXNl(task);
            if (future == null) {
                return;
            }
            // false lets a task already inside oe finish instead of interrupting it.
            future.cancel(false);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void execute(@NonNull Runnable command) {
        try {
            JMIl.execute(command);
        } catch (Throwable ignored) {
        }
    }

    public void oe(@NonNull GUbRa task, long delay, @NonNull TimeUnit unit) {
        try {
            // Clears any earlier cancellation so a task that was cancelled can be scheduled again.
            task.ntn(false);
            synchronized (GUbRa) {
                final Future<?> future = JMIl.schedule(new JMIl_3(task), delay, unit);
                GUbRa.put(task, future);
            }
        } catch (Throwable ignored) {
        }
    }
}
