/*
 * Holds one event payload and re-posts it to a fixed URL each time the scheduler runs it,
 * reporting the outcome to its listener. A failed request, whether thrown or reported by the HTTP
 * client, calls onRetryFailed so the listener can reschedule it; success calls stop(true), and
 * stop calls onRetryFinished unless the task is already stopped. The attempt count lives here and
 * drives both the backoff delay and the listener's limit check.
 */
package com.alsatro.sdk.retry;

import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.config2.ConfigSource;
import com.alsatro.sdk.http.HttpCallback;
import com.alsatro.sdk.http.HttpClient;
import com.alsatro.sdk.http.HttpClients;
import com.alsatro.sdk.metrics3.MetricsLogger;

import org.json.JSONObject;

/**
 * 自包含的重试任务类
 */
public class SelfContainedRetryTask implements HttpCallback {

    public final String taskId;
    public final JSONObject payload;
    public final String eventKey;
    public final String url;
    /**
     * Starts at 0 and is raised only by incrementAttempt.
     */
    public int attemptCount = 0;

    public final RetryCallback listener;

    public final long createTime;
    /**
     * Once true, execute does nothing, onError stops passing failures on and stop returns early.
     */
    public volatile boolean stopped = false;
    
    public static final String TAG = "SelfContainedRetryTask";

    public SelfContainedRetryTask(String taskId, JSONObject payload, String eventKey, String url, RetryCallback listener) {
        this.taskId = taskId;
        this.payload = payload;
        this.eventKey = eventKey;
        this.url = url;

        this.listener = listener;
        this.createTime = System.currentTimeMillis();
    }

    public void execute() {
        if (stopped) {
            return;
        }
        
        try {
            MetricsLogger.logDebug(TAG + " 执行重试请求 [TaskId: " + taskId + ", EventKey: " + eventKey + ", 第" + (attemptCount + 1) + "次]");
            // Posts the same JSON, including its original sendTs, every time; the task itself is
            // the callback, so the answer arrives in onSuccess or onError.
            HttpClient.InstanceHolder.getInstance().postJson(url, payload.toString(), true, this, HttpClients.ClientType.METRICS);
        } catch (Throwable e) {
            MetricsLogger.logError(TAG + " 重试请求执行异常: " + e.getMessage() + " [TaskId: " + taskId + ", EventKey: " + eventKey + "]");
            // A throw before the request reaches the client is handled like an HTTP failure, so it
            // counts as an attempt and may be rescheduled.
            if (listener != null) {
                listener.onRetryFailed(taskId, false);
            }
        }
    }

    /**
     * With getIntervalMs 5000: count 0 waits 5 s, 1 waits 10 s, 2 waits 20 s, and from count 6
     * (320 s) the 300 s cap applies; a null policy gives a flat 2 s.
     */
    public long computeDelay(ConfigSource policy) {
        if (policy == null) {
            return 2000L;
        }

        long baseDelay = policy.getIntervalMs();
        long exponential = (long) Math.pow(2, attemptCount) * baseDelay;
        long maxDelay = 300 * 1000; // 最大5分钟
        return Math.min(exponential, maxDelay);
    }

    @Override
    public void onSuccess(byte[] data) {
        MetricsLogger.logDebug(TAG + " 重试成功 [TaskId: " + taskId + ", EventKey: " + eventKey + "]");
        // stop(true) makes the listener drop the task from its map.
        stop(true);
    }

    @Override
    public void onError(InnerError error) {
        MetricsLogger.logError(TAG + " 重试失败 [TaskId: " + taskId + ", EventKey: " + eventKey + ", 错误码: " + error.getErrorCode() + ", 错误信息: " + error.getMessage() + "]");
        
        // A task stopped while its request was in flight may have been replaced under the same
        // task id, so its late failure is not passed on.
        if (listener != null && !stopped) {
            listener.onRetryFailed(taskId, false);
        }
    }

    /**
     * Reporting to the listener removes the task from the manager's map, whether the stop came
     * from success, cancellation or manager shutdown.
     */
    public void stop(boolean success) {
        if (stopped) {
            return;
        }
        
        stopped = true;
        MetricsLogger.logDebug(TAG + " 停止重试 [TaskId: " + taskId + ", EventKey: " + eventKey + ", 成功: " + success + ", 总重试次数: " + attemptCount + "]");
        
        if (listener != null) {
            listener.onRetryFinished(taskId, success, eventKey);
        }
    }

    /**
     * 获取任务存在时间
     */
    public long getAge() {
        // Milliseconds since construction by the wall clock, so it shifts if the device clock
        // changes.
        return System.currentTimeMillis() - createTime;
    }

    /**
     * 获取重试次数
     */
    public int getAttemptCount() {
        return attemptCount;
    }

    /**
     * 增加重试次数
     */
    public int incrementAttempt() {
        // Pre-increment returns the new count, so the first failure yields 1.
        return ++attemptCount;
    }

    /**
     * 检查任务是否已停止
     */
    public boolean isStopped() {
        return stopped;
    }

    @Override
    public String toString() {
        return "SelfContainedRetryTask{" +
                "taskId='" + taskId + '\'' +
                ", eventKey='" + eventKey + '\'' +
                ", createTime=" + createTime +
                ", age=" + getAge() +
                ", stopped=" + stopped +
                '}';
    }

}
