package io.bidmachine.util.taskmanager

internal interface TaskScheduler {

    // Returns false instead of throwing when scheduling fails
    fun trySchedule(runnable: Runnable, delayMs: Long): Boolean = kotlin.runCatching {
        schedule(runnable, delayMs)
    }.isSuccess

    fun schedule(runnable: Runnable, delayMs: Long)

    // Returns false instead of throwing when execution fails
    fun tryExecute(runnable: Runnable): Boolean = kotlin.runCatching {
        execute(runnable)
    }.isSuccess

    fun cancel(runnable: Runnable)

    /**
     * Zero delay sends this through schedule, so overrides of schedule apply here too.
     */
    fun execute(runnable: Runnable) {
        schedule(runnable, 0)
    }
}
