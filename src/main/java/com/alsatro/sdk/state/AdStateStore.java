package com.alsatro.sdk.state;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-response flags shared by the formats and the click routing, keyed by responseId: whether the
 * ad was loaded, shown, and (native feed) clicked.
 */
public final class AdStateStore {
    public static final Map<String, Boolean> loadedById = new ConcurrentHashMap<>();
    public static final Map<String, Boolean> shownById = new ConcurrentHashMap<>();
    public static final Map<String, Boolean> clickFlags = new ConcurrentHashMap<>();
}
