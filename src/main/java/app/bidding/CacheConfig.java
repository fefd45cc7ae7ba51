/*
 * Holds per-platform caching limits read once from an ad-platform distribution config's custom
 * parameters, plus runtime state: the current cache count and whether an ad was shown. The
 * constructor parses each parameter with a default and clamps it. resetConfig copies only the
 * runtime state from another instance, so the limits stay as parsed from this instance's own
 * config.
 */
package app.bidding;

import com.common.common.utils.NumberFormatter;

import lorveno.AdPlatDistribConfig;

public class CacheConfig {
    private boolean hasAdShow;
    private int maxReqFailTimes;
    private int currentCacheCount;
    private int maxCacheCount;
    private int platId;
    private double upExploreRate;
    private double downExploreRate;
    private AdPlatDistribConfig config;

    public CacheConfig(AdPlatDistribConfig config, int cacheMode) {
        this.config = config;
        platId = config.platId;
        // Mode 1 reads "id_cache_number" with a default of 1 and a floor of 1, so 0 or -2 becomes
        // 1. Any other mode fixes the maximum at 1.
        if (cacheMode == 1) { // id cache
            maxCacheCount = NumberFormatter.toInt(config.customParams.get("id_cache_number"), 1);
            maxCacheCount = Math.max(maxCacheCount, 1);
        } else {
            maxCacheCount = 1;
        }
        // Defaults to 2 and is clamped to non-negative, so -3 becomes 0.
        maxReqFailTimes = NumberFormatter.toInt(config.customParams.get("reqfail_round"), 2);
        maxReqFailTimes = Math.max(maxReqFailTimes, 0);
        upExploreRate = NumberFormatter.toDouble(config.customParams.get("up_explore"), 1.1);
        // A rate below 1 falls back to the 1.1 default, while exactly 1 is kept.
        if (upExploreRate < 1) {
            upExploreRate = 1.1;
        }
        downExploreRate = NumberFormatter.toDouble(config.customParams.get("down_explore"), 0.9);
        // Must lie within [0, 1]. For example, 1.2 or -0.1 reverts to 0.9.
        if (downExploreRate > 1 || downExploreRate < 0) {
            downExploreRate = 0.9;
        }
    }

    public AdPlatDistribConfig getConfig() {
        return config;
    }

    public int getCurrentCacheCount() {
        return currentCacheCount;
    }

    public double getDownExploreRate() {
        return downExploreRate;
    }

    public int getMaxCacheCount() {
        return maxCacheCount;
    }

    public int getMaxReqFailTimes() {
        return maxReqFailTimes;
    }

    public int getPlatId() {
        return platId;
    }

    public double getUpExploreRate() {
        return upExploreRate;
    }

    public boolean hasAdShow() {
        return hasAdShow;
    }

    public void resetConfig(CacheConfig other) {
        currentCacheCount = other.getCurrentCacheCount();
        hasAdShow = other.hasAdShow();
    }

    public void setHasAdShow(boolean hasAdShow) {
        this.hasAdShow = hasAdShow;
    }

    public void updateCurrentCacheCount(int currentCacheCount) {
        this.currentCacheCount = currentCacheCount;
    }
}
