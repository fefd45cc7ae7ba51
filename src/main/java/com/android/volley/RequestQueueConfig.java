/*
 * Settings VolleySingleton.newRequestQueue reads for a queue: the number of network threads and an
 * optional thread priority.
 */
package com.android.volley;

/**
 * 请求队列的设置
 */
public class RequestQueueConfig {

    /**
     * Read once when the queue is built, as the network thread count; changing it later leaves
     * that queue as it is.
     */
    private int threadPoolSize = 4;
    /**
     * Read on every network dispatch, so a later set applies to requests dispatched after it; null
     * leaves Volley's priority alone.
     */
    private ThreadPriorityEnum threadPriority;

    public void setThreadPoolSize(int threadPoolSize) {
        this.threadPoolSize = threadPoolSize;
    }

    /** 网络线程的优先级（不设时为 Volley 默认的后台优先级） */
    public void setThreadPriority(ThreadPriorityEnum threadPriority) {
        this.threadPriority = threadPriority;
    }

    public ThreadPriorityEnum getThreadPriority() {
        return threadPriority;
    }

    public int getThreadPoolSize() {
        return threadPoolSize;
    }
}
