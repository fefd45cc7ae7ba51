/*
 * Collects tasks in four lists through chainable registration methods and runs them when
 * TaskBridge triggers each stage. Launch and game tasks run at most once per instance, guarded by
 * their flags, while resume and resume-before tasks run on every trigger. Tasks run in
 * registration order on the calling thread, and one that throws a RuntimeException is logged and
 * skipped so the rest still run.
 */
package com.common.common.task;

import android.os.Handler;
import android.os.Looper;

import com.common.common.utils.DebugFlags;
import com.common.route.task.TaskProvider;

import java.util.ArrayList;
import java.util.List;

import sdk.bridge.TaskBridge;

/**
 * 启动任务：应用登记的启动、游戏、恢复与恢复前任务，由 TaskBridge 按时机执行。
 * 恢复前任务全部执行后，在主线程通知回调（页面模板随后加载）。
 */
public class AppTaskProvider implements TaskProvider {

    private static final String TAG = "COM-AppTaskProvider";

    private final List<Runnable> launchTasks = new ArrayList<>();
    private final List<Runnable> gameTasks = new ArrayList<>();
    private final List<Runnable> resumeTasks = new ArrayList<>();
    private final List<Runnable> resumeBeforeTasks = new ArrayList<>();
    private boolean launched;
    private boolean gameStarted;

    public AppTaskProvider onLaunch(Runnable task) {
        launchTasks.add(task);
        return this;
    }

    public AppTaskProvider onGame(Runnable task) {
        gameTasks.add(task);
        return this;
    }

    public AppTaskProvider onResume(Runnable task) {
        resumeTasks.add(task);
        return this;
    }

    public AppTaskProvider onResumeBefore(Runnable task) {
        resumeBeforeTasks.add(task);
        return this;
    }

    @Override
    public void executeLaunch() {
        if (!launched) {
            // The flag is set before running, so a task that triggers launch again does not rerun
            // the list.
            launched = true;
            runAll("launch", launchTasks);
        }
    }

    @Override
    public void executeGame() {
        if (!gameStarted) {
            gameStarted = true;
            runAll("game", gameTasks);
        }
    }

    @Override
    public void executeResume() {
        runAll("resume", resumeTasks);
    }

    @Override
    public void executeResumeBefore(TaskBridge.FinishCallback callback) {
        runAll("resumeBefore", resumeBeforeTasks);
        if (callback != null) {
            // Posting to the main looper runs the finish callback on the main thread after the
            // current message, even when this method is already on that thread.
            new Handler(Looper.getMainLooper()).post(callback::onFinish);
        }
    }

    private static void runAll(String stage, List<Runnable> tasks) {
        for (Runnable task : tasks) {
            try {
                task.run();
            } catch (RuntimeException e) {
                DebugFlags.warn(TAG, stage + " task failed: " + e);
            }
        }
    }
}
