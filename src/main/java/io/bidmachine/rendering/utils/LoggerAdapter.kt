/*
 * Adapts Logger2 onto ErrorReporter2: debug and warning calls go to its debug output, and info
 * calls go to its info output. Each path checks ErrorReporter2.isLoggingEnabled first and only
 * then invokes messageBuilder, so no message text is built while logging is off. A non-null subTag
 * selects the tagged variant of each call.
 */
package io.bidmachine.rendering.utils

import io.bidmachine.rendering.internal.ErrorReporter2
import io.bidmachine.util.log.Logger2

internal class LoggerAdapter : Logger2 {

    private fun logToSink(subTag: Any?, messageBuilder: () -> String) {
        if (!ErrorReporter2.isLoggingEnabled()) {
            return
        }
        if (subTag != null) {
            ErrorReporter2.infoWithTag(subTag, messageBuilder.invoke())
        } else {
            ErrorReporter2.info(messageBuilder.invoke())
        }
    }

    private fun logToAltSink(subTag: Any?, messageBuilder: () -> String) {
        if (!ErrorReporter2.isLoggingEnabled()) {
            return
        }
        if (subTag != null) {
            ErrorReporter2.debugWithTag(subTag, messageBuilder.invoke())
        } else {
            ErrorReporter2.debug(messageBuilder.invoke())
        }
    }

    override fun logDebug(subTag: Any?, messageBuilder: () -> String) {
        logToAltSink(subTag, messageBuilder)
    }

    override fun logInfo(subTag: Any?, messageBuilder: () -> String) {
        logToSink(subTag, messageBuilder)
    }

    /**
     * Warnings are written at debug level through the same path as logDebug, not at a separate
     * warning level.
     */
    override fun logWarning(subTag: Any?, messageBuilder: () -> String) {
        logToAltSink(subTag, messageBuilder)
    }
}
