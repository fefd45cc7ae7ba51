/*
 * Keeps at most one retry task per task id and drives its attempts through a RetryScheduler.
 * scheduleRetry cancels any existing task with that id, registers a new one and schedules it. When
 * an attempt fails, the task calls onRetryFailed, which raises the attempt count and reschedules
 * until it reaches the policy's getMaxEvents. onRetryFinished removes the task on success,
 * cancellation or exhaustion. start must run first: it sets the policy and URL, tasks copy the URL
 * when created, and the scheduler refuses work until started.
 */
package com.alsatro.sdk.retry;

import com.alsatro.sdk.config2.ConfigSource;
import com.alsatro.sdk.monitor.ErrorReporter;
import com.alsatro.sdk.metrics3.MetricsLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 重试管理器
 */
public class  RetryManager implements RetryCallback {
    public static final String TAG = "RetryManager";
    /**
     * For a non-empty event key the id is event_ plus the key, so a later failure with the same
     * key replaces the earlier task.
     */
    public final Map<String, SelfContainedRetryTask> tasks = new ConcurrentHashMap<>();
    public final RetryScheduler scheduler;
    public final AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Null until the first start, which makes onRetryFailed return without rescheduling.
     */
    public ConfigSource policy;
    public String url;

    public RetryManager(ScheduledExecutorService executor) {
        this.scheduler = new RetryScheduler(executor);
    }

    /**
     * The pending timer is cancelled before the task is stopped; stop(false) calls back
     * onRetryFinished, which finds the id already removed here.
     */
    public void cancelTask(String taskId) {
        if (taskId == null || taskId.isEmpty()) {
            return;
        }
        try {
            scheduler.cancel(taskId);
            SelfContainedRetryTask task = tasks.remove(taskId);
            if (task != null) {
                task.stop(false); // 标记为非成功完成
                MetricsLogger.logDebug("RetryManager 取消重试任务 [TaskId: " + taskId + "]");
            }
        } catch (Throwable e) {
            MetricsLogger.logDebug("RetryManager 重试 任务取消" + e.getMessage());
        }
    }

    /**
     * For key "click" the id is event_click; a null or empty key gets an id built from the current
     * millisecond and thread, so such retries are not tied to one another by key.
     */
    public String generateTaskId(String eventKey) {
        if (eventKey != null && !eventKey.isEmpty()) {
            return "event_" + eventKey;
        }

        return "retry_" + System.currentTimeMillis() + "_" + System.identityHashCode(Thread.currentThread());
    }

    /**
     * 获取任务信息（用于调试和监控）
     */
    public SelfContainedRetryTask getTask(String taskId) {
        return tasks.get(taskId);
    }

    /**
     * 检查是否存在指定事件Key的重试任务
     */
    public boolean hasTask(String eventKey) {
        String taskId = generateTaskId(eventKey);
        return tasks.containsKey(taskId);
    }

    @Override
    public void onRetryFinished(String taskId, boolean ok, String eventKey) {
        // Only the map entry is removed; the scheduler's future for this id stays until
        // cleanupExpired or a later cancel removes it.
        Map<String, SelfContainedRetryTask> tasks = this.tasks;
        if (tasks != null) {
            tasks.remove(taskId);
        }
    }

    @Override
    public void onRetryFailed(String taskId, boolean wasActuallyRetrying) {
        if (!started.get() || policy == null) {
            MetricsLogger.logWarning("RetryManager 重试管理器未启动或配置不完整");
            return;
        }
        SelfContainedRetryTask task = tasks.get(taskId);
        if (task == null) {
            MetricsLogger.logWarning("RetryManager 尝试重新调度不存在的重试任务: " + taskId);
            return;
        }
        try {
            int maxCount = policy.getMaxEvents();
            // Worked case with getMaxEvents 3: the count starts at 0, and the first three failures
            // make it 1, 2 (both rescheduled) and 3 (given up), so three retry requests are sent;
            // with a limit of 1 or 0 only one retry request is sent.
            int attempt = task.incrementAttempt();
            if (attempt < maxCount) {
                scheduler.schedule(task, attempt);
                MetricsLogger.logDebug("RetryManager 重新调度重试任务 [TaskId: " + taskId + 
                    ", EventKey: " + task.eventKey + ", 第" + attempt + "次]");
            } else {
                MetricsLogger.logError("RetryManager 重试任务达到最大重试次数，停止重试 [TaskId: " + taskId + 
                    ", EventKey: " + task.eventKey + ", 总次数: " + attempt + "]");
                onRetryFinished(taskId, false, task.eventKey); // 从任务列表中移除
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder("RetryManager 调度重试任务异常: "));
        }
    }

    /**
     * Replacing first keeps one task per id: the old task is cancelled and stopped, so a late
     * failure from its in-flight request is ignored and cannot reschedule the new one. If the
     * manager is not started, the task is still stored but the scheduler declines it, and it stays
     * in the map until stop() or a later replacement.
     */
    public void scheduleRetry(JSONObject originalPayload, String eventKey) {
        try {
            String taskId = generateTaskId(eventKey);
            cancelTask(taskId);
            SelfContainedRetryTask task = new SelfContainedRetryTask(taskId, originalPayload, eventKey, url, this);
            tasks.put(taskId, task);
            scheduler.schedule(task, 1);
            MetricsLogger.logDebug("RetryManager 创建重试任务 [TaskId: " + taskId + ", EventKey: " + eventKey + "]");
        } catch (Throwable e) {
            MetricsLogger.logDebug("RetryManager 重试 任务" + e.getMessage());
        }
    }

    /**
     * The first call wins; later calls keep the first policy and URL.
     */
    public void start(ConfigSource cfg, String url) {
        try {
            if (started.compareAndSet(false, true)) {
                this.policy = cfg;
                this.url = url;
                scheduler.start(cfg);
                MetricsLogger.logDebug("RetryManager 重试管理器已启动");
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder("RetryManager重试 启动 异常"));
        }
    }

    /**
     * The scheduler is stopped first so no more timers fire; each task.stop(false) calls back
     * onRetryFinished, which removes entries from the concurrent map during the loop, and clear()
     * removes any left.
     */
    public void stop() {
        try {
            if (started.compareAndSet(true, false)) {
                MetricsLogger.logDebug("RetryManager 停止重试管理器");
                scheduler.stop();
                
                // 停止所有活跃的任务
                for (SelfContainedRetryTask task : tasks.values()) {
                    task.stop(false);
                }
                tasks.clear();
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder("RetryManager重试 停止 异常"));
        }
    }

    /**
     * 获取当前活跃任务数量
     */
    public int getTaskCount() {
        return tasks.size();
    }

    /**
     * 获取调度器待执行任务数量
     */
    public int getPendingCount() {
        return scheduler.getPendingCount();
    }
}
