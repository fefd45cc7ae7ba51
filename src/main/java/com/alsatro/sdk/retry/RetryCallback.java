package com.alsatro.sdk.retry;

/**
 * 重试事件回调接口
 */
public interface RetryCallback {
    /**
     * 重试完成回调
     */
    void onRetryFinished(String taskId, boolean success, String eventKey);

    /**
     * 重试失败回调，用于重新调度
     */
    void onRetryFailed(String taskId, boolean wasActuallyRetrying);
}
