/*
 * Builds two shared statics once, at class load: a Handler on the main looper for posting work to
 * the UI thread, and a small background pool with 1 core thread, at most 2 threads and a queue of
 * 5.
 */
package app.concurrent;

import android.os.Handler;

public abstract class AsyncExecutors {
    public static final java.util.concurrent.ThreadPoolExecutor executor;
    public static final  Handler mainHandler;

    static {
        mainHandler = new Handler(android.os.Looper.getMainLooper());
        ConcurrencyThreadFactory threadFactory = new ConcurrencyThreadFactory();
        java.util.concurrent.RejectedExecutionHandler rejectionHandler = new DiscardingRejectionHandler();
        java.util.concurrent.LinkedBlockingQueue<Runnable> workQueue = new java.util.concurrent.LinkedBlockingQueue<>(5);
        // With 2 tasks running and 5 queued, an eighth task goes to DiscardingRejectionHandler and
        // is lost without an error.
        executor = new java.util.concurrent.ThreadPoolExecutor(1, 2, 30L, java.util.concurrent.TimeUnit.SECONDS, workQueue, threadFactory, rejectionHandler);
        // Lets even the core thread stop after 30 idle seconds, so an idle pool holds no threads.
        executor.allowCoreThreadTimeOut(true);
    }
}
