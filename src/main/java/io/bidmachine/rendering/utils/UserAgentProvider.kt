package io.bidmachine.rendering.utils

/**
 * Provides a User Agent string.
 */
public interface UserAgentProvider {

    /**
     * May be null, so callers must handle a missing User Agent.
     */
    public val userAgent: String?
}
