/*
 * Consumer contract whose accept and onError callbacks may both throw any Throwable.
 */
package io.bidmachine.util

internal interface CheckedConsumer<T> : InputConsumer<T> {

    @Throws(Throwable::class)
    fun accept(input: T)

    @Throws(Throwable::class)
    fun onError(throwable: Throwable)

}
