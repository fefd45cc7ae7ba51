/*
 * Drops every message without calling its builder. The inherited logError also ends here, and
 * instance is one shared object.
 */
package io.bidmachine.util.log

open class NoOpLogger : Logger2 {

    override fun logDebug(subTag: Any?, messageBuilder: () -> String) = Unit

    override fun logInfo(subTag: Any?, messageBuilder: () -> String) = Unit

    override fun logWarning(subTag: Any?, messageBuilder: () -> String) = Unit

    companion object {
        val instance: Logger2 = NoOpLogger()
    }

}
