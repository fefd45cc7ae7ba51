/*
 * Single-method callback that ifNotNull invokes only with a non-null value.
 */
package io.bidmachine.util

import androidx.annotation.NonNull

fun interface InputConsumer<I> {
    fun execute(
        @NonNull input: I,
    )
}
