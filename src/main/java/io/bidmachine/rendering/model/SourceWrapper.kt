/*
 * Wraps a single RequestSource, exposed read-only through the source property.
 */
package io.bidmachine.rendering.model

internal class SourceWrapper(
    val source: RequestSource,
)
