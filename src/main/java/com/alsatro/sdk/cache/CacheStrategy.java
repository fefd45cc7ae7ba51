/*
 * Per-ad-type cache policy: whether to refill, the refill delay, the entry limit and entry
 * ordering.
 */
package com.alsatro.sdk.cache;

import com.alsatro.sdk.ad3.AdType;

import java.util.Comparator;

public interface CacheStrategy {

    boolean isCacheable(AdType type, Integer error);

    long getDelay(AdType type, Integer error);

    int getCacheLimit(AdType type);

    Comparator<CacheEntry> getComparator(AdType type);
}
