/*
 * Runs NamedTask work on one lazily built shared pool or on executors made per call, and posts
 * tasks to the main thread through a Handler. The four methods schedule, submit, enqueue and
 * runTask all run the task right away on the shared pool; none delays or orders it. Every thread
 * comes from factory, which makes numbered daemon threads. start only passes its arguments on to
 * CmWorkManager.init.
 */
package com.common.common.workmanager;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import app.sampling.CmWorkManager;
import app.sampling.WorkManagerCallback;

/**
 * 后台任务：共用线程池、按名称新建的线程池，以及投递到主线程。
 */
public class TaskScheduler {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile is needed by the double-checked lock in getExecutor, so a thread that skips the
     * lock still sees a fully built pool.
     */
    private static volatile ExecutorService executor;

    /** 启动任务管理（采样率与日志、上报回调） */
    public static void start(boolean enabled, String samplingRate, WorkManagerCallback callback) {
        CmWorkManager.init(enabled, samplingRate, callback);
    }

    public static ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (TaskScheduler.class) {
                if (executor == null) {
                    // A cached pool reuses idle threads and makes new ones on demand, named
                    // cmwm-pool-1, cmwm-pool-2 and so on.
                    executor = Executors.newCachedThreadPool(factory("cmwm-pool"));
                }
            }
        }
        return executor;
    }

    public static ScheduledExecutorService createExecutor(String name) {
        // Every call makes a new single-thread executor that the caller owns; it is not kept here.
        return Executors.newSingleThreadScheduledExecutor(factory(name));
    }

    public static ScheduledExecutorService newScheduledExecutor(String name) {
        return createExecutor(name);
    }

    public static ExecutorService newExecutor() {
        return Executors.newSingleThreadExecutor(factory("cmwm-single"));
    }

    public static void schedule(NamedTask task) {
        getExecutor().execute(task);
    }

    public static void submit(NamedTask task) {
        getExecutor().execute(task);
    }

    public static void enqueue(NamedTask task) {
        getExecutor().execute(task);
    }

    public static void runTask(NamedTask task) {
        getExecutor().execute(task);
    }

    /** 投递到主线程执行 */
    public static void post(NamedTask task) {
        // Runs on the main looper; NamedTask.run still catches a RuntimeException there.
        mainHandler.post(task);
    }

    private static ThreadFactory factory(String name) {
        AtomicInteger count = new AtomicInteger();
        return r -> {
            // A null or empty name becomes "cmwm"; each factory has its own counter, so numbering
            // starts at 1 for every new executor.
            Thread t = new Thread(r, (name == null || name.isEmpty() ? "cmwm" : name) + "-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
    }
}
