/*
 * A Runnable whose string form is the name given to it; the constructor's two flags are not
 * stored.
 */
package com.common.tasker;

/**
 * 启动任务：有名字的 Runnable，由应用的启动流程执行
 */
public abstract class TaskBase implements Runnable {

    private final String name;

    public TaskBase(String name, boolean needWaitResult, boolean runEveryStart) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
