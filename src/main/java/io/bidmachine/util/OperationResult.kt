/*
 * Pairs a success flag with an optional SystemComponent. The shared success and failure instances
 * carry no component.
 */
package io.bidmachine.util

internal class OperationResult(
    val isSuccess: Boolean,
    val component: SystemComponent? = null
) {

    companion object {

        val success = OperationResult(true)

        val failure = OperationResult(false)

    }

}
