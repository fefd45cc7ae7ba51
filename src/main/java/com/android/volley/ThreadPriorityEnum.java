/*
 * Thread priorities that RequestQueueConfig can apply to network threads.
 */
package com.android.volley;

import android.os.Process;

/**
 * 请求线程的优先级
 */
public enum ThreadPriorityEnum {
    /**
     * THREAD_PRIORITY_BACKGROUND is 10 and THREAD_PRIORITY_MORE_FAVORABLE is -1, giving 9, one
     * step above Volley's background priority.
     */
    SLIGHT_HIGH(Process.THREAD_PRIORITY_BACKGROUND + Process.THREAD_PRIORITY_MORE_FAVORABLE);

    public final int priority;

    ThreadPriorityEnum(int priority) {
        this.priority = priority;
    }
}
