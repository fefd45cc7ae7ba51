/*
 * Runs or queues tasks for the main thread through one shared handler bound to the main looper.
 */
package com.common.common.utils;

import android.os.Handler;
import android.os.Looper;

import com.common.common.workmanager.NamedTask;
import com.common.common.workmanager.TaskScheduler;

public class MainThreadUtil {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runOnMainThread(NamedTask task) {
        // On the main looper the task runs synchronously on the caller's stack; from any other
        // thread it is handed to TaskScheduler.post.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            TaskScheduler.post(task);
        }
    }

    /**
     * Always queues, even from the main thread, so the task runs after the current message
     * finishes.
     */
    public static void post(NamedTask task) {
        mainHandler.post(task);
    }
}
