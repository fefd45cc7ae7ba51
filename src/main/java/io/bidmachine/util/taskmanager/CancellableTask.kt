/*
 * A Runnable base whose run calls doWork only while its atomic cancel flag is unset, so another
 * thread can skip a pending run.
 */
package io.bidmachine.util.taskmanager

import io.bidmachine.util.Cancellable
import java.util.concurrent.atomic.AtomicBoolean

internal abstract class CancellableTask : Runnable, Cancellable {

    private val cancelled = AtomicBoolean(false)

    override fun setCancelled(isCancel: Boolean) {
        cancelled.set(isCancel)
    }

    open fun isCancelled(): Boolean {
        return cancelled.get()
    }

    abstract fun doWork()

    override fun run() {
        // The flag is read once before starting, so a cancel during doWork does not stop it.
        if (isCancelled()) return
        doWork()
    }
}
