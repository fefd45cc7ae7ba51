/*
 * Runnable contract split into run, execute and onError. execute and onError may throw, and
 * overrides of run must call super.
 */
package io.bidmachine.util

import androidx.annotation.CallSuper

internal interface SafeRunnable2 : Runnable {

    @CallSuper
    override fun run()

    @Throws(Throwable::class)
    fun execute()

    @Throws(Throwable::class)
    fun onError(throwable: Throwable)

}
