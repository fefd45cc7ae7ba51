/*
 * Groups one platform's configs by price in a sorted concurrent map and walks that price ladder. A
 * floor lookup starts a round at the highest price not above the floor. The round can then step
 * one key up or one key down, but not both, and not after a custom request. mLastExplorePrice and
 * mExploreType carry the position and direction between calls, so getConfigsByFloorPrice must run
 * before either step method. resetExplore copies that state from another instance but keeps this
 * instance's own price map. getLowestAvailableConfig scans prices from lowest upward for the first
 * usable config.
 */
package app.bidding;

import com.synovan.adapters.BaseAdapter;
import com.jh.controllers.DAUClusterBidController;
import com.ads.utils.AdsUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

import lorveno.PlatformConfig;

public class ExplorePlat {
   /**
    * Maps each price key to the configs at that price. Ascending key order drives the floor,
    * higher and lower lookups and the lowest-first scan.
    */
   private ConcurrentSkipListMap<Double, List<PlatformConfig>> platConfigs = new ConcurrentSkipListMap<>();
   private int platId;
    private int mExploreType;
    /**
     * The key last returned by getConfigsByPrice. While it is still 0, no round has started and
     * both step methods return null.
     */
    private double mLastExplorePrice;
    private int mCustomExploreRequestCount;
    public static final int EXPLORE_TYPE_LOWER = -1;
    public static final int EXPLORE_TYPE_NORMAL = 0;
    public static final int EXPLORE_TYPE_HIGHER = 1;
    public static final int EXPLORE_TYPE_CUSTOM = 2;
    private boolean supportCustomFloor;


    public ExplorePlat(int id) {
        platId = id;
    }

    /**
     * Returns false when there is no lower key and true when no cache map is given. Otherwise it
     * refuses if any cached adapter for any of this platform's configs, at any price, has an ad
     * price above the candidate. For example, a candidate of 2.0 with a cached adapter priced 3.5
     * gives false.
     */
    private boolean canExploreLow(Double price, ConcurrentHashMap<Integer, BaseAdapter> map) {
        if (price == null) return false;
        if (map == null) return true;
        for (List<PlatformConfig> configList : platConfigs.values()) {
            for (PlatformConfig config : configList) {
                int id = AdsUtil.getAdmobKVExecutionKey(config);
                if (map.containsKey(id)) {
                    BaseAdapter adapter = map.get(id);
                    if (adapter.getAdPrice() > price) { // 缓存有更高价格
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private List<PlatformConfig> getConfigsByPrice(Double price) {
        if (price == null) return null;
        // The position is recorded before copying, so the next step moves from this key. A null
        // key returns early and leaves the position unchanged.
        mLastExplorePrice = price;
        List<PlatformConfig> configs = new LinkedList<>();
        // Returns a new list, so callers can change it without touching the bucket in the map.
        configs.addAll(platConfigs.get(price));
        return configs;
    }

    /**
     * Creates the bucket the first time a price is seen. A repeated config is appended again.
     */
    public void addPlatConfig(double price, PlatformConfig config) {
        if (!platConfigs.containsKey(price)) {
            platConfigs.put(price, new LinkedList<PlatformConfig>());
        }
        platConfigs.get(price).add(config);
    }

    public ExploreReportMeta createCustomExploreReportMeta(double originalPrice, double customFloor) {
        return new ExploreReportMeta(originalPrice, customFloor, mCustomExploreRequestCount);
    }

    /**
     * Starts a new round by resetting the direction and the custom count, then takes the greatest
     * key at or below floorPrice. With keys 1.0, 2.0 and 5.0, a floor of 3.0 gives 2.0; a floor of
     * 0.5 gives null.
     */
    public List<PlatformConfig> getConfigsByFloorPrice(double floorPrice) {
        mExploreType = ExplorePlat.EXPLORE_TYPE_NORMAL;
        mCustomExploreRequestCount = 0;
        Double key = platConfigs.floorKey(floorPrice);
        return getConfigsByPrice(key);
    }

    public List<PlatformConfig> getConfigsByHigherPrice() {
        if (mLastExplorePrice <= 0) return null;
        if (mExploreType == EXPLORE_TYPE_CUSTOM) return null;
        if (mExploreType == EXPLORE_TYPE_LOWER) return null;
        // The direction is set before the lookup. At the top key, higherKey is null and the call
        // returns null, but later lower steps stay blocked.
        mExploreType = EXPLORE_TYPE_HIGHER;

        Double key = platConfigs.higherKey(mLastExplorePrice);
        return getConfigsByPrice(key);
    }

    public List<PlatformConfig> getConfigsByLowerPrice(ConcurrentHashMap<Integer, BaseAdapter> map) {
        if (mLastExplorePrice <= 0) return null;
        if (mExploreType == EXPLORE_TYPE_CUSTOM) return null;
        if (mExploreType == EXPLORE_TYPE_HIGHER) return null;
        // The direction is set before canExploreLow runs, so a refused step still blocks any later
        // higher step in this round.
        mExploreType = EXPLORE_TYPE_LOWER;
        Double key = platConfigs.lowerKey(mLastExplorePrice);
        if (!canExploreLow(key, map)) return null;
        return getConfigsByPrice(key);
    }

    public int getCustomExploreRequestCount() {
        return mCustomExploreRequestCount;
    }

    public PlatformConfig getLowestAvailableConfig(ConcurrentHashMap<Integer, BaseAdapter> map,
                                                   ConcurrentHashMap<Integer, BaseAdapter> loadFailAdapterMap) {
        // Passing no controller skips the request-limit check.
        return getLowestAvailableConfig(map, loadFailAdapterMap, null);
    }

    public int getPlatId() {
        return platId;
    }

    public boolean isCurrentExplorePlat(double price) {
        // Uses exact double equality against the last selected key.
        return mLastExplorePrice == price;
    }

    public boolean isCustomExplore() {
        return mExploreType == EXPLORE_TYPE_CUSTOM;
    }

    public boolean isHigherExplore() {
        return mExploreType == EXPLORE_TYPE_HIGHER;
    }

    public boolean isLowerExplore() {
        return mExploreType == EXPLORE_TYPE_LOWER;
    }

    public boolean isSupportCustomFloor() {
        return supportCustomFloor;
    }

    /**
     * Custom mode blocks both step methods until the next floor lookup resets the type and zeroes
     * the count.
     */
    public void markCustomExploreRequest() {
        mExploreType = EXPLORE_TYPE_CUSTOM;
        mCustomExploreRequestCount++;
    }

    /**
     * Copies only the exploration state; platConfigs and platId stay this instance's own.
     */
    public void resetExplore(ExplorePlat other) {
        mLastExplorePrice = other.mLastExplorePrice;
        mExploreType = other.mExploreType;
        mCustomExploreRequestCount = other.mCustomExploreRequestCount;
        supportCustomFloor = other.supportCustomFloor;
    }

    public void setSupportCustomFloor(boolean supportCustomFloor) {
        this.supportCustomFloor = supportCustomFloor;
    }

    @Override
    public String toString() {
        return "DAUClusterBidExplorePlat{" +
                "platConfigs=" + platConfigs +
                ", platId=" + platId +
                '}';
    }

    public PlatformConfig getLowestAvailableConfig(ConcurrentHashMap<Integer, BaseAdapter> map,
                                                   ConcurrentHashMap<Integer, BaseAdapter> loadFailAdapterMap,
                                                   DAUClusterBidController controller) {
        // Prices are visited in ascending order and configs within a price in insertion order, so
        // the first match is the cheapest. A config qualifies only if it has no cached adapter, no
        // load failure and no request limit, and null entries are skipped.
        for (List<PlatformConfig> configList : platConfigs.values()) {
            for (PlatformConfig config : configList) {
                if (config == null) continue;
                int id = AdsUtil.getAdmobKVExecutionKey(config);
                //无缓存，无加载失败，无请求限制
                if ((map == null || !map.containsKey(id)) && (loadFailAdapterMap == null || !loadFailAdapterMap.containsKey(id))
                        && (controller == null || !controller.requestLimit(config))) {
                    return config;
                }
            }
        }

        return null;
    }

    /**
     * An immutable snapshot of a custom exploration: the original price, the custom floor and the
     * request count at the time it was created.
     */
    public static class ExploreReportMeta {
        private final double originalPrice;
        private final double customFloor;
        private final int requestCount;

        public ExploreReportMeta(double originalPrice, double customFloor, int requestCount) {
            this.originalPrice = originalPrice;
            this.customFloor = customFloor;
            this.requestCount = requestCount;
        }

        public double getCustomFloor() {
            return customFloor;
        }

        public double getOriginalPrice() {
            return originalPrice;
        }

        public int getRequestCount() {
            return requestCount;
        }
    }
}
