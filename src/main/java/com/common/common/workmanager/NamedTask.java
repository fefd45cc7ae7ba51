/*
 * Base class for runnables that carry a name: run calls the subclass's execute and logs any
 * RuntimeException with that name instead of letting it reach the thread; Errors still propagate.
 */
package com.common.common.workmanager;

import com.common.common.utils.DebugFlags;

/**
 * 带名称的任务：名称用于日志与线程名
 */
public abstract class NamedTask implements Runnable {

    private final String name;

    public NamedTask(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    protected abstract void execute();

    @Override
    public void run() {
        try {
            execute();
        } catch (RuntimeException e) {
            DebugFlags.warn("COM-NamedTask", name + " failed: " + e);
        }
    }
}
