package io.bidmachine.util.taskmanager

import io.bidmachine.util.Cancellable

internal abstract class TaskExecutor : TaskScheduler {

    /**
     * The cancel flag is set before cancelTask removes the scheduled run; failures in either step
     * are swallowed.
     */
    private fun dispatch(task: Runnable, isCancel: Boolean) {
        (task as? Cancellable)?.runCatching {
            setCancelled(isCancel)
        }
        runCatching {
            cancelTask(task)
        }
    }

    /**
     * Clears any earlier cancel flag before the task is scheduled again.
     */
    override fun schedule(runnable: Runnable, delayMs: Long) {
        (runnable as? Cancellable)?.runCatching { setCancelled(false) }
        scheduleTask(runnable, delayMs)
    }

    override fun cancel(runnable: Runnable) {
        dispatch(runnable, true)
    }

    protected abstract fun scheduleTask(runnable: Runnable, delayMs: Long)

    protected abstract fun cancelTask(task: Runnable)

}
