/*
 * Turns retry tasks into delayed one-shot runs on a shared ScheduledExecutorService and keeps the
 * future for each task id so it can be cancelled. Each run waits the delay the task computes from
 * its own attempt count and the policy, and executes only if the scheduler is still started when
 * the timer fires. A run does not remove its own entry, so a periodic job started by start()
 * clears finished and cancelled futures every minute. Before start and after stop, schedule only
 * logs a warning.
 */
package com.alsatro.sdk.retry;

import com.alsatro.sdk.config2.ConfigSource;
import com.alsatro.sdk.monitor.ErrorReporter;
import com.alsatro.sdk.metrics3.MetricsLogger;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class RetryScheduler {

    public final ScheduledExecutorService executor;
    public ConfigSource policy;
    /**
     * One entry per task id; scheduling the same id again overwrites the reference without
     * cancelling the earlier future.
     */
    public final ConcurrentHashMap<String, ScheduledFuture<?>> futures = new ConcurrentHashMap<>();
    public final AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Kept so a repeat scheduleCleanup replaces rather than duplicates the periodic job; stop()
     * leaves it scheduled, and its body does nothing while stopped.
     */
    private volatile ScheduledFuture<?> cleanupFuture;
    public static final String TAG = "RetryScheduler";

    public RetryScheduler(ScheduledExecutorService executor) {
        this.executor = executor;
    }

    /**
     * 启动重试调度器，开始定期清理已结束的调度任务
     */
    public void start(ConfigSource cfg) {
        try {
            if (started.compareAndSet(false, true)) {
                // 初始化配置
                this.policy = cfg;
                scheduleCleanup();
                MetricsLogger.logDebug("RetryScheduler 重试调度器已启动");
            }
        } catch (Throwable t) {
            MetricsLogger.logDebug("RetryScheduler 重试调度器已启动异常" + t.getMessage());
        }
    }

    /**
     * The delay comes from the task's own attempt count through computeDelay, so the first run
     * waits the base interval and each later run doubles it.
     */
    public void schedule(SelfContainedRetryTask task, int attempt) {
        if (!started.get() || policy == null) {
            MetricsLogger.logWarning("RetryScheduler 重试调度器未启动或配置不完整");
            return;
        }
        
        try {
            // 计算本次重试的延迟时间
            long delay = task.computeDelay(policy);
            
            // 调度执行
            java.util.concurrent.ScheduledFuture<?> future = executor.schedule(new Runnable() {
                @Override
                public void run() {
                    // Checked when the timer fires as well as at scheduling time, so a run whose
                    // future escaped cancellation in stop() does not post after the scheduler has
                    // stopped.
                    if (started.get()) {
                        task.execute();
                    }
                }
            }, delay, TimeUnit.MILLISECONDS);
            
            // 保存任务引用
            futures.put(task.taskId, future);
            
        } catch (Throwable e) {
            MetricsLogger.logWarning("RetryScheduler 执行调度 异常" + e.getMessage());
        }
    }

    /**
     * cancel(false) lets a run already in progress finish its request, and that request's outcome
     * still reaches the task's callbacks.
     */
    public void stop() {
        try {
            if (started.compareAndSet(true, false)) {
                MetricsLogger.logDebug("RetryScheduler 停止重试调度器");
                
                // 取消所有待执行的任务
                for (ScheduledFuture<?> future : futures.values()) {
                    future.cancel(false);
                }
                futures.clear();
            }
        } catch (Throwable e) {
            MetricsLogger.logDebug("RetryScheduler 停止重试调度器异常" + e.getMessage());
        }
    }

    public int getPendingCount() {
        return futures.size();
    }

    /**
     * 取消指定任务的调度（用于取消重试任务）
     */
    public void cancel(String taskId) {
        try {
            ScheduledFuture<?> future = futures.remove(taskId);
            if (future != null) {
                future.cancel(false);
                MetricsLogger.logDebug("RetryScheduler 取消调度任务 [TaskId: " + taskId + "]");
            }
        } catch (Throwable e) {
            MetricsLogger.logDebug("RetryScheduler 取消调度任务异常 " + e.getMessage());
        }
    }

    /**
     * 检查是否存在指定任务的调度
     */
    public boolean hasTask(String taskId) {
        return futures.containsKey(taskId);
    }

    /**
     * 定期清理过期的future引用
     */
    public void scheduleCleanup() {
        // The first cleanup runs after one minute, then one minute after each run ends.
        try {
            // 每1分钟清理一次过期的future引用
            if (cleanupFuture != null) {
                cleanupFuture.cancel(false);
            }
            cleanupFuture = executor.scheduleWithFixedDelay(() -> {
                if (started.get()) {
                    cleanupExpired();
                }
            }, 60 * 1000L, 60 * 1000L, TimeUnit.MILLISECONDS);
        } catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder("RetryScheduler 启动清理任务异常 "));
        }
    }

    /**
     * 清理已完成或已取消的任务引用
     */
    public void cleanupExpired() {
        try {
            // 清理已完成的任务引用
            Iterator<Map.Entry<String, ScheduledFuture<?>>> iterator = futures.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, ScheduledFuture<?>> entry = iterator.next();
                ScheduledFuture<?> future = entry.getValue();

                // 检查future是否已完成或已取消
                if (future != null && (future.isDone() || future.isCancelled())) {
                    iterator.remove();
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder("RetryScheduler 清理过期任务异常: "));
        }
    }
}
