/*
 * Declares a single predicate deciding whether a raw List matches.
 */
package io.bidmachine.rendering.internal.event;

import java.util.List;

public interface EventFilter {

    boolean matches(List obj);
}
