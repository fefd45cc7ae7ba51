/*
 * Runnable that executes the task held by its TaskWrapper when run.
 */
package app.task;

/**
 * 自定义Runnable
 */
public final class OwnerTaskRunnable implements Runnable {

    public final TaskWrapper owner;

    public OwnerTaskRunnable(TaskWrapper wrapper) {

        owner = wrapper;
    }

    @Override
    public final void run() {

        owner.task.execute();
    }
}
