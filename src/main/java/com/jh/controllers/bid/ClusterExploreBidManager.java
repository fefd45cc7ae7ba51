/*
 * Runs rounds of bid price exploration across platform groups until no group has anything left to
 * request. startBidExplore either opens a round or, while one is running, keeps only the newest
 * price as a single pending request. A round picks each group's configs at the floor price and
 * filters them through checkBidStatus. It then posts them to BidRequester on the UI thread. The
 * completion listener either restarts from the pending price or feeds successes and failures into
 * the next round: successes step up, failures step down, custom groups re-explore above their
 * cached price. The flags mIsBidRequesting, mHasPendingRequest and mNextExploratoryPrice are
 * changed under this instance's monitor, and endExplore clears the running flag only when nothing
 * is pending.
 */
package com.jh.controllers.bid;

import com.common.common.utils.PriceFormatter;
import com.synovan.adapters.BaseAdapter;
import com.jh.controllers.DAUClusterBidController;
import com.ads.utils.AdsUtil;
import com.ads.utils.LogUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lorveno.PlatformConfig;
import app.bidding.ExplorePlat;
import threads.AppMainHandler;

public class ClusterExploreBidManager {

    /**
     * Prefix for every log line, followed by the ad type so logs from managers of different ad
     * types can be told apart.
     */
    private static final String TAG = "DAUClusterExploreBidManager";
    /**
     * Built once in the constructor; resetConfig does not rebuild it, so it keeps the adapter
     * maps, controller and adType passed at construction.
     */
    private BidRequester mBidRequester;

    //平台维度的配置
    private Map<Integer, ExplorePlat> mGroupedMap;
    /**
     * Timeout handed to every startBidRequest call; the constructor and resetConfig always
     * overwrite this default.
     */
    private double mBidRequestOutTime = 10.0d;

    /**
     * The same map instance is given to BidRequester; checkBidStatus tests its keys and
     * getMaxCachedPrice scans its values.
     */
    private ConcurrentHashMap<Integer, BaseAdapter> cacheAdapters;
    private ConcurrentHashMap<Integer, BaseAdapter> requestPlatIdAdapters;

    private DAUClusterBidController mController;
    /**
     * Only the latest price is kept, so several calls during one round collapse into one pending
     * round.
     */
    private volatile double mNextExploratoryPrice;
    /**
     * Set when a round is asked for while one is running; consumed by the listener or by
     * endExplore.
     */
    private volatile boolean mHasPendingRequest;
    /**
     * True from the start of a round until endExplore finds nothing pending.
     */
    private volatile boolean mIsBidRequesting;
    /**
     * Global switch checked by canStartCustomExplore; when false no custom explore config is ever
     * added.
     */
    private boolean mIsBidCustomExplore;
    private String adType = "";
    private static final String BID_UP_EXPLORE = "bid_up_explore";
    /**
     * Multiplier for the custom explore target price; getBidUpExploreRate ignores it when it is
     * below 1.
     */
    private double mBidUpExploreRate = 1.1d;

    public ClusterExploreBidManager(Map<Integer, ExplorePlat> configMap, ConcurrentHashMap<Integer, BaseAdapter> requestPlatIdAdapters,
                              ConcurrentHashMap<Integer, BaseAdapter> cacheAdapters,
                              double mBidRequestOutTime, DAUClusterBidController controller, String adType,
                              boolean isBidCustomExplore, double bidUpExploreRate) {
        // A null map becomes empty, so a round finds no groups, posts an empty list and ends at
        // once.
        if (configMap != null){
            this.mGroupedMap = configMap;
        }else{
            this.mGroupedMap = new HashMap<>();
        }
        this.cacheAdapters = cacheAdapters;
        this.requestPlatIdAdapters = requestPlatIdAdapters;
        this.mBidRequestOutTime = mBidRequestOutTime;
        this.mController = controller;
        if (adType == null){
            adType = "";
        }
        this.adType = adType;
        this.mIsBidCustomExplore = isBidCustomExplore;
        this.mBidUpExploreRate = bidUpExploreRate;
        mBidRequester = new BidRequester(controller, requestPlatIdAdapters, cacheAdapters, adType);
    }

    /**
     * Takes no lock, so a running round reads whichever map is set when it next looks a group up;
     * groups missing from the new map are skipped in later steps.
     */
    public void resetConfig(Map<Integer, ExplorePlat> configMap,
                            double mBidRequestOutTime, boolean isBidCustomExplore,
                            double bidUpExploreRate){
        if (configMap != null){
            this.mGroupedMap = configMap;
        }else{
            this.mGroupedMap = new HashMap<>();
        }
        this.mBidRequestOutTime = mBidRequestOutTime;
        this.mIsBidCustomExplore = isBidCustomExplore;
        this.mBidUpExploreRate = bidUpExploreRate;
    }

    //防抖的时间  用最后一个dau
    public synchronized void startBidExplore(double cacheMaxPrice) {
        // Example: calls with 0.5 and then 0.8 while a round is running leave one pending round at
        // 0.8 and drop 0.5.
        if (!mIsBidRequesting) {
            mIsBidRequesting = true;
            startRotaRequest(cacheMaxPrice);
        } else {
            log("有正在请求的bidding 等待请求结束 " + cacheMaxPrice);
            mNextExploratoryPrice = cacheMaxPrice;
            mHasPendingRequest = true;
        }
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(TAG + "-" + adType + "-" + msg);
    }

    /**
     * Forwarded to BidRequester, which tracks the adapters of the current round.
     */
    public void notifyRequestCompletion(BaseAdapter magicBidAdapter, boolean admobResult) {
        mBidRequester.notifyRequestCompletion(magicBidAdapter, admobResult);
    }

    public void notifyBidCompletion(BaseAdapter magicBidAdapter){
        mBidRequester.notifyBidCompletion(magicBidAdapter);
    }

    /**
     * Holds the same monitor as startBidExplore, so checking the pending flag and restarting
     * cannot interleave with a new request.
     */
    private final BidRequester.BiddingCompleteListener mRequestListener = new BidRequester.BiddingCompleteListener() {
        @Override
        public void notifyBiddingComplete(List<BaseAdapter> successList, List<BaseAdapter> failList) {
            synchronized (ClusterExploreBidManager.this) {
                //检测成功的列表
                log("本次探价完成 成功平台" + successList);
                //开始本次后续的探价
                if (mHasPendingRequest) {
                    log("有新探价请求，结束本次探价");
                    mHasPendingRequest = false;
                    startRotaRequest(mNextExploratoryPrice);
                } else {
                    dealBidResult(successList, failList);
                }
            }
        }
    };

    /**
     * Classifies each adapter by its real platform id; a group counts as a failure only when none
     * of its adapters succeeded.
     */
    private void dealBidResult(List<BaseAdapter> successList, List<BaseAdapter> failList) {
        log("开始本次后续探价");
        Set<Integer> failRequestPlats = new HashSet<>();
        Set<Integer> successRequestPlats = new HashSet<>();
        Set<Integer> failCustomPlats = new HashSet<>();
        Set<Integer> successCustomPlats = new HashSet<>();
        for (BaseAdapter successList_ : successList) {
            int adPlatId = successList_.getAdPlatId();
            adPlatId = getRealPlatId(adPlatId);
            if (isCustomExploreAdapter(successList_)) {
                successCustomPlats.add(adPlatId);
            } else {
                ExplorePlat group = mGroupedMap.get(adPlatId);
                // A non-custom success counts only when the group confirms the adapter's
                // configured price is the one it is currently exploring; other successes are
                // dropped.
                if (group != null && group.isCurrentExplorePlat(successList_.getConfigAdPrice())) {
                    successRequestPlats.add(adPlatId);
                }
            }
        }

        for (BaseAdapter failList_ : failList) {
            int adPlatId = failList_.getAdPlatId();
            adPlatId = getRealPlatId(adPlatId);
            // Failed custom groups are collected only for the log; they are not passed to
            // keepBidExplore, so their exploration stops.
            if (isCustomExploreAdapter(failList_)) {
                if (!successCustomPlats.contains(adPlatId)) {
                    failCustomPlats.add(adPlatId);
                }
            } else {
                if (!successRequestPlats.contains(adPlatId)) {
                    failRequestPlats.add(adPlatId);
                }
            }
        }
        // Custom failures are not checked here, so a round with only custom failures ends
        // exploration.
        if (failRequestPlats.isEmpty()
                && successRequestPlats.isEmpty() && successCustomPlats.isEmpty()) {
            endExplore();
        } else {
            log("继续探价 上探 " + successRequestPlats + " 下探 " + failRequestPlats + " 自定义成功 " + successCustomPlats + " 自定义失败停止 " + failCustomPlats);
            keepBidExplore(failRequestPlats, successRequestPlats, successCustomPlats);
        }
    }

    /**
     * The custom flag comes from the group configuration, not from the adapter itself.
     */
    private boolean isCustomExploreAdapter(BaseAdapter magicBidAdapter) {
        if (magicBidAdapter == null) {
            return false;
        }
        ExplorePlat group = mGroupedMap.get(getRealPlatId(magicBidAdapter.getAdPlatId()));
        return group != null && group.isCustomExplore();
    }

    /**
     * With a pending request, a new round starts and mIsBidRequesting stays true; only an idle
     * finish clears it.
     */
    private synchronized void endExplore() {
        if (mHasPendingRequest) {
            mHasPendingRequest = false;
            startRotaRequest(mNextExploratoryPrice);
            return;
        }
        log("无可以探价的平台 探价结束");
        mIsBidRequesting = false;
    }

    /**
     * Failure configs are added after success configs, then custom ones, into one shared meta map;
     * a later put for the same platformId replaces the earlier meta.
     */
    private void keepBidExplore(Set<Integer> failRequestPlats, Set<Integer> successRequestPlats, Set<Integer> successCustomPlats) {
        List<PlatformConfig> allParamsloadAdapters = new LinkedList<>();
        Map<Integer, ExplorePlat.ExploreReportMeta> exploreMaxPriceIds = new HashMap<>();
        addExplorePlatByResult(allParamsloadAdapters, exploreMaxPriceIds, successRequestPlats, true);
        addExplorePlatByResult(allParamsloadAdapters, exploreMaxPriceIds, failRequestPlats, false);
        addCustomExplorePlatByResult(allParamsloadAdapters, exploreMaxPriceIds, successCustomPlats);
        startBidRequester(allParamsloadAdapters, exploreMaxPriceIds);
    }

    /**
     * Each successful custom group is explored again from the highest price it now has cached.
     */
    private void addCustomExplorePlatByResult(List<PlatformConfig> allParamsloadAdapters, Map<Integer, ExplorePlat.ExploreReportMeta> exploreMaxPriceIds, Set<Integer> successPlats) {
        if (successPlats == null) {
            return;
        }
        for (Integer ids : successPlats) {
            ExplorePlat configGroup = mGroupedMap.get(ids);
            if (configGroup != null) {
                addCustomExploreBidByMaxCache(allParamsloadAdapters, exploreMaxPriceIds, configGroup);
            }
        }
    }

    /**
     * Ids with no group in the current map are skipped.
     */
    private void addExplorePlatByResult(List<PlatformConfig> allParamsloadAdapters, Map<Integer, ExplorePlat.ExploreReportMeta> exploreMaxPriceIds, Set<Integer> platForms, boolean success) {
        if (platForms == null) {
            return;
        }
        for (Integer ids : platForms) {
            ExplorePlat configGroup = mGroupedMap.get(ids);
            if (configGroup != null) {
                if (success) {
                    addExplorePlatBySuccessResult(allParamsloadAdapters, exploreMaxPriceIds, configGroup);
                } else {
                    addExplorePlatByFailResult(allParamsloadAdapters, exploreMaxPriceIds, configGroup);
                }
            }
        }
    }

    /**
     * 成功的结果
     */
    private void addExplorePlatBySuccessResult(List<PlatformConfig> allParamsloadAdapters, Map<Integer, ExplorePlat.ExploreReportMeta> exploreMaxPriceIds, ExplorePlat configGroup) {
        // A group that was exploring downward and succeeded switches to custom explore above its
        // cache instead of stepping up.
        if (configGroup.isLowerExplore()) {
            addCustomExploreBidByMaxCache(allParamsloadAdapters, exploreMaxPriceIds, configGroup);
        } else {
            //上探的平台
            List<PlatformConfig> higherParams = locateHigherBidConfig(configGroup);
            if (higherParams != null && !higherParams.isEmpty()) {
                addLocatedBids(allParamsloadAdapters, higherParams, exploreMaxPriceIds, configGroup);
            } else {
                // No higher config exists, so the custom explore above the cached price is the
                // only way left to go up.
                addCustomExploreBidByMaxCache(allParamsloadAdapters, exploreMaxPriceIds, configGroup);
            }
        }
    }

    /**
     * 失败的结果
     */
    private void addExplorePlatByFailResult(List<PlatformConfig> allParamsloadAdapters, Map<Integer, ExplorePlat.ExploreReportMeta> exploreMaxPriceIds, ExplorePlat configGroup) {
        // A group that was exploring upward and failed falls back to custom explore instead of
        // stepping down.
        if (configGroup.isHigherExplore()) {
            addCustomExploreBidByMaxCache(allParamsloadAdapters, exploreMaxPriceIds, configGroup);
        } else {
            List<PlatformConfig> lowerParams = locateLowerBidConfig(configGroup);
            // A null or empty lower list passes through checkBidStatus and addConfigs without
            // adding anything.
            addLocatedBids(allParamsloadAdapters, lowerParams, exploreMaxPriceIds, configGroup);
        }
    }

    /**
     * The list is filtered in place by checkBidStatus, which may also replace or extend it, before
     * its survivors are appended to the round.
     */
    private void addLocatedBids(List<PlatformConfig> allParamsloadAdapters, List<PlatformConfig> lowerParams,
                                Map<Integer, ExplorePlat.ExploreReportMeta> exploreMaxPriceIds,
                                ExplorePlat platFormType) {
        checkBidStatus(lowerParams, exploreMaxPriceIds, platFormType);
        log("平台类型 " + platFormType.getPlatId() + " plat " + lowerParams);
        addConfigs(allParamsloadAdapters, lowerParams);
    }

    /**
     * checkBidStatus runs again on the newly located list, so a cache hit or a full request limit
     * there can step the group further.
     */
    private void continueLocateBids(List<PlatformConfig> finalParams,
                                      List<PlatformConfig> oldParams,
                                      Map<Integer, ExplorePlat.ExploreReportMeta> exploreMaxPriceIds,
                                      ExplorePlat platFormType) {
        if (finalParams == null || finalParams.isEmpty()) {
            return;
        }
        checkBidStatus(finalParams, exploreMaxPriceIds, platFormType);
        if (platFormType.isCustomExplore()){
            // For custom explore groups the located configs replace the old list instead of
            // joining it.
            oldParams.clear();
        }
        oldParams.addAll(finalParams);
    }

    private void addConfigs(List<PlatformConfig> allConfig, List<PlatformConfig> params) {
        if (params != null && !params.isEmpty()) {
            allConfig.addAll(params);
        }
    }

    /**
     * All callers hold the instance monitor: startBidExplore, the listener and endExplore are
     * synchronized.
     */
    private void startRotaRequest(double exploreCacheMaxPrice) {
        //开始新的一轮bidding探价
        log("开始新一轮bidding探价 " + exploreCacheMaxPrice);
        Map<Integer, ExplorePlat.ExploreReportMeta> exploreMaxPriceIds = new HashMap<>();
        List<PlatformConfig> allParamsloadAdapters = createExploreBids(exploreCacheMaxPrice, exploreMaxPriceIds);
        startBidRequester(allParamsloadAdapters, exploreMaxPriceIds);
    }

    /**
     * Each group gets its floor configs for the given price; when it has none, custom explore is
     * tried with that price as the base.
     */
    private List<PlatformConfig> createExploreBids(double exploreCacheMaxPrice, Map<Integer, ExplorePlat.ExploreReportMeta> exploreMaxPriceIds) {
        List<PlatformConfig> allConfig = new LinkedList<>();
        for (ExplorePlat platFormType : mGroupedMap.values()) {
            List<PlatformConfig> floorParams = locateFloorBidConfig(platFormType, exploreCacheMaxPrice);
            if (floorParams == null || floorParams.isEmpty()) {
                addCustomExploreBidByStartPrice(allConfig, exploreMaxPriceIds, platFormType, exploreCacheMaxPrice);
                continue;
            }
            checkBidStatus(floorParams, exploreMaxPriceIds, platFormType);
            // Logs the group only when no report meta is stored under the group's own plat id.
            if (!exploreMaxPriceIds.containsKey(platFormType.getPlatId())) {
                log("平台类型 " + platFormType.getPlatId() + " plat " + floorParams);
            }
            addConfigs(allConfig, floorParams);
        }
        return allConfig;
    }

    private List<PlatformConfig> locateFloorBidConfig(ExplorePlat platFormType, double exploreCacheMaxPrice) {
        return platFormType.getConfigsByFloorPrice(exploreCacheMaxPrice);
    }

    /**
     * 校验平台的状态
     */
    private void checkBidStatus(List<PlatformConfig> oldConfig,
                                Map<Integer, ExplorePlat.ExploreReportMeta> exploreMaxPriceIds,
                                ExplorePlat platFormType) {
        // Example: for [A, B, C], where A is cached and B is over the request limit, the list
        // becomes [C] and higher configs are then appended. For [B1, B2], both over the limit, the
        // list empties and a lower step is tried. An empty input returns before the flags are
        // used.
        if (oldConfig == null || oldConfig.isEmpty()) {
            return;
        }
        // true only while every config so far was removed by the request limit
        boolean isAllRequesting = true;
        // True when any config's key is already in the cache map, meaning that price level is
        // already held.
        boolean isAdmobFilled = false;
        Iterator<PlatformConfig> iterator = oldConfig.iterator();
        while (iterator.hasNext()) {
            PlatformConfig param = iterator.next();
            //判断是否存在缓存
            if (cacheAdapters.containsKey(AdsUtil.getAdmobKVExecutionKey(param))) {
                // A cache hit clears isAllRequesting, so at most one of the two blocks below runs.
                isAdmobFilled = true;
                iterator.remove();
                isAllRequesting = false;
                continue;
            }
            //判断是否在请求中
            if (mController.requestLimit(param)) {
                // Over-limit configs are dropped without clearing isAllRequesting.
                iterator.remove();
                continue;
            }
            isAllRequesting = false;
        }
        if (isAdmobFilled) {
            // A downward-exploring group with a cache hit gives up its list and tries one custom
            // explore config above the cache.
            if (platFormType.isLowerExplore()) {
                oldConfig.clear();
                addCustomExploreBidByMaxCache(oldConfig, exploreMaxPriceIds, platFormType);
                return;
            }
            log("已经存在缓存 需要往上探价");
            List<PlatformConfig> higherParams = locateHigherBidConfig(platFormType);
            if (higherParams == null || higherParams.isEmpty()) {
                oldConfig.clear();
                addCustomExploreBidByMaxCache(oldConfig, exploreMaxPriceIds, platFormType);
                return;
            }
            // Higher configs are filtered the same way and then joined to the remaining list, or
            // replace it for custom groups.
            continueLocateBids(higherParams, oldConfig, exploreMaxPriceIds, platFormType);
        }

        if (isAllRequesting) {
            // The list is empty here; custom explore adds at most one config, and none when
            // nothing is cached.
            if (platFormType.isHigherExplore()) {
                addCustomExploreBidByMaxCache(oldConfig, exploreMaxPriceIds, platFormType);
                return;
            }
            log("四类限制失败 需要往下探价");
            List<PlatformConfig> lowerParams = locateLowerBidConfig(platFormType);
            continueLocateBids(lowerParams, oldConfig, exploreMaxPriceIds, platFormType);
        }
    }

    /**
     * Only the downward lookup is given the cache map; the upward one relies on the group's own
     * state.
     */
    private List<PlatformConfig> locateLowerBidConfig(ExplorePlat platFormType) {
        return platFormType.getConfigsByLowerPrice(cacheAdapters);
    }

    private List<PlatformConfig> locateHigherBidConfig(ExplorePlat platFormType) {
        return platFormType.getConfigsByHigherPrice();
    }

    //自定义探价
    private boolean addCustomExploreBidByMaxCache(
            List<PlatformConfig> finalParams, Map<Integer, ExplorePlat.ExploreReportMeta> exploreMaxPriceIds,
            ExplorePlat platFormType) {
        // A group with nothing cached gets no custom explore, because the price is 0.
        double cacheMaxPrice = getMaxCachedPrice(platFormType);
        if (cacheMaxPrice > 0) {
            return addCustomExploreBidByBasePrice(finalParams, exploreMaxPriceIds, platFormType, cacheMaxPrice);
        }
        return false;
    }

    //仅在自定义广告的时候探价
    private boolean addCustomExploreBidByStartPrice(
            List<PlatformConfig> finalParams, Map<Integer, ExplorePlat.ExploreReportMeta> exploreMaxPriceIds,
            ExplorePlat platFormType, double exploreCacheMaxPrice) {
        // Uses the round's own price as the base, not a cached price, for groups with no floor
        // configs.
        return addCustomExploreBidByBasePrice(finalParams, exploreMaxPriceIds, platFormType,
                exploreCacheMaxPrice);
    }

    private boolean addCustomExploreBidByBasePrice(List<PlatformConfig> finalParams,
                                                Map<Integer, ExplorePlat.ExploreReportMeta> exploreMaxPriceIds,
                                                ExplorePlat platFormType, double basePrice) {
        // Requires the global switch and group support; a null list or map also adds nothing.
        if (!canStartCustomExplore(platFormType) || finalParams == null || exploreMaxPriceIds == null) {
            return false;
        }
        // The group picks its lowest usable config given what is cached, what is in flight and the
        // controller's limits; null means nothing is usable.
        PlatformConfig lowestConfig = platFormType.getLowestAvailableConfig(cacheAdapters,
                requestPlatIdAdapters, mController);
        if (lowestConfig == null) {
            return false;
        }
        // Example: rate 1.1 and base 2.0 give a target of 2.2; the meta keeps both numbers under
        // the config's platformId.
        double exploreCacheMaxPrice = getBidUpExploreRate(lowestConfig) * basePrice;
        finalParams.add(lowestConfig);
        platFormType.markCustomExploreRequest();
        exploreMaxPriceIds.put(lowestConfig.platformId, platFormType
                .createCustomExploreReportMeta(basePrice, exploreCacheMaxPrice));
        log("添加 自定义探价 " + lowestConfig.platformId + " 设置探价 " + exploreCacheMaxPrice);
        return true;
    }

    private boolean canStartCustomExplore(ExplorePlat platFormType) {
        return mIsBidCustomExplore && platFormType != null && platFormType.isSupportCustomFloor();
    }

    private void startBidRequester(
            final List<PlatformConfig> finalParams,
            final Map<Integer, ExplorePlat.ExploreReportMeta> exploreMaxPriceIds) {
        // The meta map is copied on the calling thread before posting; the config list itself is
        // handed over as it is.
        Map<Integer, ExplorePlat.ExploreReportMeta> maxPriceIds = new HashMap<>();
        if (exploreMaxPriceIds != null){
            maxPriceIds.putAll(exploreMaxPriceIds);
        }
        // The request starts on the UI thread; an empty list goes to endExplore, which either
        // restarts a pending round or ends exploration.
        AppMainHandler.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                //开始bidding请求
                if (!finalParams.isEmpty()) {
                    mBidRequester.startBidRequest(finalParams, mBidRequestOutTime, maxPriceIds, mRequestListener);
                } else {
                    endExplore();
                }
            }
        });
    }

    /**
     * Highest ad price among cached adapters whose real plat id matches the group; 0 when none
     * match or the map is null or empty.
     */
    private double getMaxCachedPrice(ExplorePlat platFormType) {
        double cacheExplorePrice = 0;
        if (platFormType != null && cacheAdapters != null && !cacheAdapters.isEmpty()) {
            int platId = platFormType.getPlatId();
            for (BaseAdapter cacheAdapter : this.cacheAdapters.values()) {
                if (cacheAdapter == null) {
                    continue;
                }
                int realId = getRealPlatId(cacheAdapter.getAdPlatId());
                if (realId == platId) {
                    cacheExplorePrice = Math.max(cacheExplorePrice, cacheAdapter.getAdPrice());
                }
            }
        }
        return cacheExplorePrice;
    }

    private int getRealPlatId(int adPlatId) {
        // Example: 12345 becomes 123 and 1000 becomes 10; ids below 1000 are returned unchanged.
        if (adPlatId >= 1000) {
            adPlatId = adPlatId / 100;
        }
        return adPlatId;
    }

    private double getBidUpExploreRate(PlatformConfig param) {
        double max = mBidUpExploreRate;
        // The negated test also catches NaN, so a NaN or sub-1 rate becomes 1.1.
        if (!(max >= 1)){
            max = 1.1d;
        }
        if (param != null && param.customParams != null) {
            // A per-config bid_up_explore value is parsed with the instance rate as the default;
            // it wins only when at least 1. Example: 1.3 is used, 0.9 falls back.
            double customRate = PriceFormatter
                    .toDouble(param.customParams.get(BID_UP_EXPLORE), max);
            return customRate >= 1 ? customRate : max;
        }
        return max;
    }
}
