/*
 * Declares the event reporting contract: lifecycle calls to clear, flush, pause and reset events,
 * plus logging methods keyed by a string that carry typed values such as strings, Integers, long
 * durations, boolean flags or a progress, duration and float triple. Separate reports cover
 * verification click areas, privacy sheet parameters and system components. trackEvent also takes
 * requirements, a filter List and a Kotlin Function1 callback.
 */
package io.bidmachine.rendering.internal.event;

import io.bidmachine.iab.utils.ClickAreaFactory;
import io.bidmachine.rendering.model.EventType;
import io.bidmachine.rendering.model.PrivacySheetParams;
import io.bidmachine.util.SystemComponent;

import java.util.List;

import kotlin.jvm.functions.Function1;

public interface EventReporter {

    void clearEvents();

    void logVerification(String key, final ClickAreaFactory instance);

    void trackEvent(String key, EventType type, String requirements, List filter, String value, Function1 callback);

    void logEventName(String name);

    void logEventKeyValue(String key, String value);

    void logEventWithValue(String key, String value);

    void logEvent(String key);

    void logEventKey(String key);

    void logIntValue(String key, Integer value);

    void logIntTotal(String key, Integer total);

    void logIntRate(String key, Integer rate);

    void logIntCount(String key, Integer count);

    void logEventPair(String key, String value);

    void logEventDuration(String key, long value);

    void logEventFlag(String key, boolean value);

    void logProgress(String key, long progress, long duration, float value);

    void logEventError(String key);

    void flushEvents();

    void pauseEvents();

    void resetEvents();

    void logPrivacySheet(PrivacySheetParams params);

    void reportComponent(SystemComponent component);
}
