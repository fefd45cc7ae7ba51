/*
 * Static helpers that run a Runnable on the main thread, or on one shared cached thread pool.
 */
package threads;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on the main thread or on a shared background pool.
 */
public class AppMainHandler {
    public static final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool reuses idle threads and makes new ones when all are busy.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static void runOnUIThread(Runnable runnable) {
        // On the main thread the task runs at once, so it may run before tasks posted earlier.
        // Other threads queue it on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    public static void runOnThreadPool(Runnable runnable) {
        POOL.execute(runnable);
    }
}
