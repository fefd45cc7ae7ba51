/*
 * Declares event tracking: track takes a type, data and optional tags, while trackWithCallback
 * adds a key, filters and a Function1.
 */
package io.bidmachine.rendering.internal.event;

import io.bidmachine.rendering.model.EventData;
import io.bidmachine.rendering.model.EventType;

import java.util.List;

import kotlin.jvm.functions.Function1;

public interface EventTracker {

    void track(EventType type, EventData data, Object... tags);

    void trackWithCallback(EventData data, EventType type, String key, List filters, Function1 filter);
}
