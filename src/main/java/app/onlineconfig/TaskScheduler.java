/*
 * Runs a `SyncTask` repeatedly on its own `HandlerThread`, driven by three message codes: 1 runs
 * the task, 2 counts a failure and retries, 3 handles a success. A success schedules the next run
 * 30 minutes later. A failure retries after 5 seconds until 10 consecutive failures, then waits 30
 * minutes and starts a new round. The `running` flag gates every message, and `stop` clears the
 * queue.
 */
package app.onlineconfig;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * 任务调度管理器
 */
class TaskScheduler {
    private final HandlerThread thread;
    private Handler handler;
    private final SyncTask task;
    private TaskListener listener;
    /**
     * Counts consecutive failures within the current round. It is reset by `start`, by success and
     * by giving up.
     */
    private int failCount = 0;
    private boolean running = false;
    /**
     * True only while `task.run` is executing on the handler thread.
     */
    private boolean executing = false;
    
    public interface SyncTask {
        AdRequest2 run() throws Exception;
    }
    
    public interface TaskListener {
        void onStart();
        void onSuccess(AdRequest2 result);
        void onRetry(int retryCount);
        void onGiveUp();
    }
    
    public TaskScheduler(SyncTask task) {
        this.task = task;
        this.thread = new HandlerThread("OCTaskScheduler");
        this.thread.start();
        // All messages, and therefore the task and most listener callbacks, run on this background
        // looper. `onStart` is the exception: it runs on the thread that calls `start`.
        this.handler = new TaskHandler(thread.getLooper());
    }
    
    /**
     * 启动定时任务
     */
    public void start() {
        // A second `start` while running does nothing. After `stop`, or after the scheduler stops
        // itself, `start` can begin again.
        if (running) return;
        running = true;
        failCount = 0;
        if (listener != null) {
            listener.onStart();
        }
        handler.sendEmptyMessage(1);
    }
    
    /**
     * 停止定时任务
     */
    public void stop() {
        running = false;
        // Clears all pending runs and retries. Messages sent after this by a task that is still in
        // progress are ignored by the `running` check.
        handler.removeCallbacksAndMessages(null);
    }
    
    /**
     * 设置监听器
     */
    public void setListener(TaskListener listener) {
        this.listener = listener;
    }
    
    public int getFailCount() {
        return failCount;
    }
    
    public boolean isExecuting() {
        return executing;
    }
    
    // 任务处理器；消息 1: 执行任务，2: 重试，3: 成功
    private class TaskHandler extends Handler {
        public TaskHandler(Looper looper) {
            super(looper);
        }
        
        @Override
        public void handleMessage(Message msg) {
            if (!running) return;
            
            switch (msg.what) {
                case 1:
                    // 执行任务
                    runTask();
                    break;
                    
                case 2:
                    // With an initial failed run, retries go out with counts 1 through 9. The 10th
                    // failure, after 10 runs in all, reaches the give-up branch.
                    failCount++;
                    if (failCount >= 10) {
                        // 重试次数用尽
                        if (listener != null) {
                            listener.onGiveUp();
                        }
                        // 重置失败计数，30分钟后开始下一轮
                        failCount = 0;
                        // Removes any queued run first, so only one run is ever pending.
                        removeMessages(1);
                        sendEmptyMessageDelayed(1, 1800000L);
                    } else {
                        // 继续重试
                        if (listener != null) {
                            listener.onRetry(failCount);
                        }
                        runTask();
                    }
                    break;
                    
                case 3:
                    failCount = 0; // 重置失败计数
                    if (listener != null) {
                        AdRequest2 result = null;
                        // Messages from `runTask` always carry an `AdRequest2`. Any other object
                        // is passed on as null.
                        if (msg.obj instanceof AdRequest2) {
                            result = (AdRequest2) msg.obj;
                        }
                        listener.onSuccess(result);
                    }
                    // 30分钟后调度下一次执行
                    removeMessages(1);
                    sendEmptyMessageDelayed(1, 1800000L);
                    break;
            }
        }
        
        /**
         * 执行同步任务
         */
        private void runTask() {
            try {
                executing = true;
                AdRequest2 result = task.run();
                
                // A null result throws a NullPointerException, which falls through to the generic
                // catch and stops the scheduler.
                if (result.success) {
                    // 成功，发送成功消息
                    Message msg = new Message();
                    msg.obj = result;
                    msg.what = 3;
                    sendMessage(msg);
                } else {
                    // 失败，5秒后重试
                    removeMessages(2);
                    sendEmptyMessageDelayed(2, 5000L);
                }
            } catch (InterruptedException | TimeoutException | ExecutionException e) {
                handleError(e);
            } catch (Exception e) {
                ConfigUtils.logParams("同步程序异常，err:" + e.getMessage());
                // Any other exception ends the schedule completely until `start` is called again.
                stop();
            } finally {
                executing = false;
            }
        }
        
        /**
         * Uses the same single-pending-retry rule and 5-second delay as an unsuccessful result.
         */
        private void handleError(Exception e) {
            removeMessages(2);
            
            ConfigUtils.logParams("任务执行异常，准备重试, error:" + e.getMessage());
            sendEmptyMessageDelayed(2, 5000L);
        }
    }
}
