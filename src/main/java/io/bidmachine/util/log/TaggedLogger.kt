/*
 * Forwards each call to a delegate, by default UtilLog's shared logger, and substitutes its own
 * tag when the caller's sub-tag is null.
 */
package io.bidmachine.util.log

class TaggedLogger(
    private val tag: String,
    private val delegate: Logger2 = UtilLog.getLogger()
): Logger2
{

    // A non-null subTag wins, so the fixed tag is only a default.
    override fun logDebug(subTag: Any?, messageBuilder: () -> String) {
        delegate.logDebug(subTag = subTag ?: tag, messageBuilder)
    }

    override fun logInfo(subTag: Any?, messageBuilder: () -> String) {
        delegate.logInfo(subTag = subTag ?: tag, messageBuilder)
    }

    // logError is not overridden, so its default goes through this method and also gets the tag.
    override fun logWarning(subTag: Any?, messageBuilder: () -> String) {
        delegate.logWarning(subTag = subTag ?: tag, messageBuilder)
    }

}
