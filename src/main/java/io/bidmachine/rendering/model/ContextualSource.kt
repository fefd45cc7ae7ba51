/*
 * Pairs a ContentSourceType with an isContextBased flag that defaults to false.
 */
package io.bidmachine.rendering.model

internal class ContextualSource(
    val source: ContentSourceType,
    val isContextBased: Boolean = false
)
