/*
 * A cancellable task base whose work runs as a suspend function through runSuspending. The plain
 * Runnable run is empty, so handing this task to an ordinary executor performs no work.
 */
package io.bidmachine.util.taskmanager

import io.bidmachine.util.Cancellable
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext

internal abstract class SuspendableTask : Runnable, Cancellable {

    private val cancelled = AtomicBoolean(false)

    override fun setCancelled(isCancel: Boolean) {
        cancelled.set(isCancel)
    }

    open fun isCancelled(): Boolean {
        return cancelled.get()
    }

    /**
     * Gets the coroutine context that the caller passes to runSuspending.
     */
    abstract suspend fun doSuspendWork(coroutineContext: CoroutineContext)

    // Work is done through runSuspending, not on the plain Runnable path
    final override fun run() {
    }

    suspend fun runSuspending(coroutineContext: CoroutineContext) {
        // Checked only before starting, so a cancel set later does not interrupt doSuspendWork.
        if (isCancelled()) return
        doSuspendWork(coroutineContext)
    }

}
