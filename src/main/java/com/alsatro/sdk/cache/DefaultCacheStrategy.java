/*
 * Default CacheStrategy: accepts the four ad types CacheService has listeners for, applies one
 * delay rule, reports DEFAULT_LIMIT for every type and orders entries by bid price, then validity
 * time.
 */
package com.alsatro.sdk.cache;

import com.alsatro.sdk.ad3.AdType;
import com.alsatro.sdk.appopen.ErrorReporter;
import com.alsatro.sdk.config3.AppConstants;

import java.util.Comparator;

public class DefaultCacheStrategy implements CacheStrategy {

    public static final String STRATEGY_NAME = "DefaultCacheStrategy";

    public static final int DEFAULT_LIMIT = 10;

    @Override
    public boolean isCacheable(AdType type, Integer error) {
        return type == AdType.BANNER
                || type == AdType.REWARD_VIDEO
                || type == AdType.NATIVE
                || type == AdType.INTERACTION;
    }

    @Override
    public long getDelay(AdType type, Integer error) {
        // Only error code 4 delays; the value returned is AppConstants.retryLimit, which
        // scheduleCache treats as seconds. Null or any other code runs at once.
        if (error != null && error.intValue() == 4) {
            return AppConstants.retryLimit;
        }
        return 0;
    }

    @Override
    public int getCacheLimit(AdType type) {
        return DEFAULT_LIMIT;
    }

    @Override
    public Comparator<CacheEntry> getComparator(AdType type) {
        return new Comparator<CacheEntry>() {
            @Override
            public int compare(CacheEntry a, CacheEntry b) {
                // Sorts nulls last, higher bid first, then shorter validTime first. Example: bids
                // 2.0 and 1.5 give Double.compare(1.5, 2.0) = -1, so the 2.0 entry comes first;
                // equal bids with validTime 30000 and 60000 put the 30000 entry first.
                try {
                    if (a == null && b == null) return 0;
                    if (a == null) return 1;
                    if (b == null) return -1;
                    int c = Double.compare(b.getBidPrice(), a.getBidPrice());
                    if (c != 0) return c;
                    return Long.compare(a.getValidTime(), b.getValidTime());
                } catch (Throwable t) {
                    ErrorReporter.logThrowable(t, new StringBuilder("DefaultCacheStrategy getComparator compare 异常: "));
                    return 0;
                }
            }
        };
    }
}
