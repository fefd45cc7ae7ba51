/*
 * Logging contract with lazily built messages, so formatting happens only when an implementation
 * invokes the builder.
 */
package io.bidmachine.util.log

import io.bidmachine.util.MessageHolder

interface Logger2 {
    fun logDebug(subTag: Any?, messageBuilder: () -> String)
    fun logInfo(subTag: Any?, messageBuilder: () -> String)
    fun logWarning(subTag: Any?, messageBuilder: () -> String)
    /**
     * Errors default to warnings that carry the holder's toString.
     */
    fun logError(subTag: Any?, error: MessageHolder) {
        logWarning(subTag) { error.toString() }
    }
}
