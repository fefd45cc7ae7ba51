/*
 * Runs an ad element's processing as a task, reporting any failure to the error reporter instead
 * of letting it escape execute.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.AdElement
import io.bidmachine.rendering.internal.ErrorReporter2
import io.bidmachine.rendering.utils.taskmanager.BaseTask

class AdElementTask(private val adElement: AdElement) : BaseTask() {

    override fun execute() {
        // runCatching catches any Throwable, not only Exception.
        runCatching { adElement.process() }
            .onFailure(ErrorReporter2::report)
    }
}
