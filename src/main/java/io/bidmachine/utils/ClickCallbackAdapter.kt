/*
 * Turns an operation result into click notifications: on success, the MRAID onClick fires first,
 * then the listener's onAdClicked with the result's component.
 */
package io.bidmachine.utils

import io.bidmachine.iab.utils.MraidProperties
import io.bidmachine.unified.AdListener2
import io.bidmachine.util.CheckedConsumer
import io.bidmachine.util.OperationResult

class ClickCallbackAdapter(
    private val callback: AdListener2,
    private val iabClickCallback: MraidProperties
) : CheckedConsumer<OperationResult> {

    override fun onSuccess(input: OperationResult) {
        if (input.isSuccess) {
            iabClickCallback.onClick()
            callback.onAdClicked(input.component)
        }
        // Runs for failed results too, so every result ends with onClickFinished.
        iabClickCallback.onClickFinished()
    }
}
