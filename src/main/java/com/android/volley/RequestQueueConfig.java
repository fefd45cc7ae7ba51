package com.android.volley;

/**
 * 请求队列的设置
 */
public class RequestQueueConfig {

    private int threadPoolSize = 4;

    public void setThreadPoolSize(int threadPoolSize) {
        this.threadPoolSize = threadPoolSize;
    }

    public int getThreadPoolSize() {
        return threadPoolSize;
    }
}
