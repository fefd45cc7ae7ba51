package com.jh.controllers.bid;

import com.common.common.utils.TypeUtil;
import com.synovan.adapters.BidAdapter;
import com.jh.controllers.AdController;
import com.ads.utils.ExecutionKeyUtils;
import com.ads.utils.LogUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import configs.BidConfig;
import grouping.PlatformConfigGroup;
import threads.UiThreadHelper;

/**
 * Drives rounds of bid price exploration per platform group: each round sends bid configs, then
 * moves each platform up after success, down after failure, or to a custom floor, until no
 * platform is left to explore.
 */
public class ClusterExploreBidManager {

    private static final String TAG = "DAUClusterExploreBidManager";
    private BidRequester mBidRequester;

    //平台维度的配置
    private Map<Integer, PlatformConfigGroup> mGroupedMap;
    private double mBidRequestOutTime = 10.0d;

    private ConcurrentHashMap<Integer, BidAdapter> cacheAdapters;
    private ConcurrentHashMap<Integer, BidAdapter> requestPlatIdAdapters;

    private AdController mController;
    private volatile double mNextExploratoryPrice;
    private volatile boolean mHasPendingRequest;
    private volatile boolean mIsBidRequesting;
    private boolean mIsBidCustomExplore;
    private String adType = "";
    private static final String BID_UP_EXPLORE = "bid_up_explore";
    private double mBidUpExploreRate = 1.1d;

    public ClusterExploreBidManager(Map<Integer, PlatformConfigGroup> configMap, ConcurrentHashMap<Integer, BidAdapter> requestPlatIdAdapters,
                              ConcurrentHashMap<Integer, BidAdapter> cacheAdapters,
                              double mBidRequestOutTime, AdController controller, String adType,
                              boolean isBidCustomExplore, double bidUpExploreRate) {
        // A null config map becomes an empty map, so lookups return null rather than throwing.
        if (configMap != null){
            this.mGroupedMap = configMap;
        }else{
            this.mGroupedMap = new HashMap<>();
        }
        this.cacheAdapters = cacheAdapters;
        this.requestPlatIdAdapters = requestPlatIdAdapters;
        this.mBidRequestOutTime = mBidRequestOutTime;
        this.mController = controller;
        // A null adType becomes "", which keeps log tags and BidRequester free of null.
        if (adType == null){
            adType = "";
        }
        this.adType = adType;
        this.mIsBidCustomExplore = isBidCustomExplore;
        this.mBidUpExploreRate = bidUpExploreRate;
        mBidRequester = new BidRequester(controller, requestPlatIdAdapters, cacheAdapters, adType);
    }

    /**
     * Replaces the configuration only. The adapters, controller, requester and any running round
     * are left untouched.
     */
    public void resetConfig(Map<Integer, PlatformConfigGroup> configMap,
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
    public void startBidExplore(double cacheMaxPrice) {
        // Debounce: while a round is running, only the last requested price is kept, and it starts
        // the next round once the current round completes.
        if (!mIsBidRequesting) {
            mIsBidRequesting = true;
            startRotaRequest(cacheMaxPrice);
        } else {
            log("有正在请求的bidding 等待请求结束 " + cacheMaxPrice);
            mHasPendingRequest = true;
            mNextExploratoryPrice = cacheMaxPrice;
        }
    }

    private void log(String msg) {
        LogUtils.LogDByDebug(TAG + "-" + adType + "-" + msg);
    }

    public void notifyRequestCompletion(BidAdapter magicBidAdapter, boolean admobResult) {
        mBidRequester.notifyRequestCompletion(magicBidAdapter, admobResult);
    }

    public void notifyBidCompletion(BidAdapter magicBidAdapter){
        mBidRequester.notifyBidCompletion(magicBidAdapter);
    }

    private final BidRequester.BidCompleteListener mRequestListener = new BidRequester.BidCompleteListener() {
        @Override
        public void notifyBiddingComplete(List<BidAdapter> successList, List<BidAdapter> failList) {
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
    };

    private void dealBidResult(List<BidAdapter> successList, List<BidAdapter> failList) {
        log("开始本次后续探价");
        Set<Integer> failRequestPlats = new HashSet<>();
        Set<Integer> successRequestPlats = new HashSet<>();
        Set<Integer> failCustomPlats = new HashSet<>();
        Set<Integer> successCustomPlats = new HashSet<>();
        for (BidAdapter successList_ : successList) {
            int adPlatId = successList_.getAdPlatId();
            adPlatId = getRealPlatId(adPlatId);
            if (isCustomExploreAdapter(successList_)) {
                successCustomPlats.add(adPlatId);
            } else {
                PlatformConfigGroup group = mGroupedMap.get(adPlatId);
                if (group != null && group.isCurrentExplorePlat(successList_.getConfigAdPrice())) {
                    successRequestPlats.add(adPlatId);
                }
            }
        }

        for (BidAdapter failList_ : failList) {
            int adPlatId = failList_.getAdPlatId();
            adPlatId = getRealPlatId(adPlatId);
            if (isCustomExploreAdapter(failList_)) {
                // A platform that appears in both lists counts as a success, so its failure is
                // ignored.
                if (!successCustomPlats.contains(adPlatId)) {
                    failCustomPlats.add(adPlatId);
                }
            } else {
                if (!successRequestPlats.contains(adPlatId)) {
                    failRequestPlats.add(adPlatId);
                }
            }
        }
        // Exploration ends only when no platform failed, no platform went up, and no custom
        // explore succeeded.
        if (failRequestPlats.isEmpty()
                && successRequestPlats.isEmpty() && successCustomPlats.isEmpty()) {
            endExplore();
        } else {
            log("继续探价 上探 " + successRequestPlats + " 下探 " + failRequestPlats + " 自定义成功 " + successCustomPlats + " 自定义失败停止 " + failCustomPlats);
            keepBidExplore(failRequestPlats, successRequestPlats, successCustomPlats);
        }
    }

    private boolean isCustomExploreAdapter(BidAdapter magicBidAdapter) {
        if (magicBidAdapter == null) {
            return false;
        }
        PlatformConfigGroup group = mGroupedMap.get(getRealPlatId(magicBidAdapter.getAdPlatId()));
        return group != null && group.isCustomExplore();
    }

    private void endExplore() {
        log("无可以探价的平台 探价结束");
        mIsBidRequesting = false;
    }

    private void keepBidExplore(Set<Integer> failRequestPlats, Set<Integer> successRequestPlats, Set<Integer> successCustomPlats) {
        List<BidConfig> allParamsloadAdapters = new LinkedList<>();
        Map<Integer, PlatformConfigGroup.ExploreReportMeta> exploreMaxPriceIds = new HashMap<>();
        addExplorePlatByResult(allParamsloadAdapters, exploreMaxPriceIds, successRequestPlats, true);
        addExplorePlatByResult(allParamsloadAdapters, exploreMaxPriceIds, failRequestPlats, false);
        addCustomExplorePlatByResult(allParamsloadAdapters, exploreMaxPriceIds, successCustomPlats);
        startBidRequester(allParamsloadAdapters, exploreMaxPriceIds);
    }

    private void addCustomExplorePlatByResult(List<BidConfig> allParamsloadAdapters, Map<Integer, PlatformConfigGroup.ExploreReportMeta> exploreMaxPriceIds, Set<Integer> successPlats) {
        if (successPlats == null) {
            return;
        }
        for (Integer ids : successPlats) {
            PlatformConfigGroup configGroup = mGroupedMap.get(ids);
            if (configGroup != null) {
                addCustomExploreBidByMaxCache(allParamsloadAdapters, exploreMaxPriceIds, configGroup);
            }
        }
    }

    private void addExplorePlatByResult(List<BidConfig> allParamsloadAdapters, Map<Integer, PlatformConfigGroup.ExploreReportMeta> exploreMaxPriceIds, Set<Integer> platForms, boolean success) {
        if (platForms == null) {
            return;
        }
        for (Integer ids : platForms) {
            PlatformConfigGroup configGroup = mGroupedMap.get(ids);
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
    private void addExplorePlatBySuccessResult(List<BidConfig> allParamsloadAdapters, Map<Integer, PlatformConfigGroup.ExploreReportMeta> exploreMaxPriceIds, PlatformConfigGroup configGroup) {
        // A lower-explore group that succeeded does not move up. It switches to custom explore
        // based on its highest cached price.
        if (configGroup.isLowerExplore()) {
            addCustomExploreBidByMaxCache(allParamsloadAdapters, exploreMaxPriceIds, configGroup);
        } else {
            //上探的平台
            List<BidConfig> higherParams = locateHigherBidConfig(configGroup);
            if (higherParams != null && !higherParams.isEmpty()) {
                addLocatedBids(allParamsloadAdapters, higherParams, exploreMaxPriceIds, configGroup);
            } else {
                addCustomExploreBidByMaxCache(allParamsloadAdapters, exploreMaxPriceIds, configGroup);
            }
        }
    }

    /**
     * 失败的结果
     */
    private void addExplorePlatByFailResult(List<BidConfig> allParamsloadAdapters, Map<Integer, PlatformConfigGroup.ExploreReportMeta> exploreMaxPriceIds, PlatformConfigGroup configGroup) {
        // A higher-explore group that failed does not move down. It falls back to custom explore
        // from its cached price.
        if (configGroup.isHigherExplore()) {
            addCustomExploreBidByMaxCache(allParamsloadAdapters, exploreMaxPriceIds, configGroup);
        } else {
            List<BidConfig> lowerParams = locateLowerBidConfig(configGroup);
            addLocatedBids(allParamsloadAdapters, lowerParams, exploreMaxPriceIds, configGroup);
        }
    }

    private void addLocatedBids(List<BidConfig> allParamsloadAdapters, List<BidConfig> lowerParams,
                                Map<Integer, PlatformConfigGroup.ExploreReportMeta> exploreMaxPriceIds,
                                PlatformConfigGroup platFormType) {
        checkBidStatus(lowerParams, exploreMaxPriceIds, platFormType);
        log("平台类型 " + platFormType.getPlatId() + " plat " + lowerParams);
        addConfigs(allParamsloadAdapters, lowerParams);
    }

    private void continueLocateBids(List<BidConfig> finalParams,
                                      List<BidConfig> oldParams,
                                      Map<Integer, PlatformConfigGroup.ExploreReportMeta> exploreMaxPriceIds,
                                      PlatformConfigGroup platFormType) {
        if (finalParams == null || finalParams.isEmpty()) {
            return;
        }
        checkBidStatus(finalParams, exploreMaxPriceIds, platFormType);
        // For custom-explore groups, the newly located configs replace the list instead of being
        // appended to it.
        if (platFormType.isCustomExplore()){
            oldParams.clear();
        }
        oldParams.addAll(finalParams);
    }

    private void addConfigs(List<BidConfig> allConfig, List<BidConfig> params) {
        if (params != null && !params.isEmpty()) {
            allConfig.addAll(params);
        }
    }

    private void startRotaRequest(double exploreCacheMaxPrice) {
        //开始新的一轮bidding探价
        log("开始新一轮bidding探价 " + exploreCacheMaxPrice);
        Map<Integer, PlatformConfigGroup.ExploreReportMeta> exploreMaxPriceIds = new HashMap<>();
        List<BidConfig> allParamsloadAdapters = createExploreBids(exploreCacheMaxPrice, exploreMaxPriceIds);
        startBidRequester(allParamsloadAdapters, exploreMaxPriceIds);
    }

    private List<BidConfig> createExploreBids(double exploreCacheMaxPrice, Map<Integer, PlatformConfigGroup.ExploreReportMeta> exploreMaxPriceIds) {
        List<BidConfig> allConfig = new LinkedList<>();
        for (PlatformConfigGroup platFormType : mGroupedMap.values()) {
            List<BidConfig> floorParams = locateFloorBidConfig(platFormType, exploreCacheMaxPrice);
            // With no floor configs at this price, the platform tries custom explore starting from
            // the cache max price instead.
            if (floorParams == null || floorParams.isEmpty()) {
                addCustomExploreBidByStartPrice(allConfig, exploreMaxPriceIds, platFormType, exploreCacheMaxPrice);
                continue;
            }
            checkBidStatus(floorParams, exploreMaxPriceIds, platFormType);
            // Logged only when checkBidStatus did not already record a custom-explore meta under
            // this plat id.
            if (!exploreMaxPriceIds.containsKey(platFormType.getPlatId())) {
                log("平台类型 " + platFormType.getPlatId() + " plat " + floorParams);
            }
            addConfigs(allConfig, floorParams);
        }
        return allConfig;
    }

    private List<BidConfig> locateFloorBidConfig(PlatformConfigGroup platFormType, double exploreCacheMaxPrice) {
        return platFormType.getConfigsByFloorPrice(exploreCacheMaxPrice);
    }

    /**
     * 校验平台的状态
     */
    private void checkBidStatus(List<BidConfig> oldConfig,
                                Map<Integer, PlatformConfigGroup.ExploreReportMeta> exploreMaxPriceIds,
                                PlatformConfigGroup platFormType) {
        if (oldConfig == null || oldConfig.isEmpty()) {
            return;
        }
        // true only while every config so far was removed by the request limit
        boolean isAllRequesting = true;
        boolean isAdmobFilled = false;
        Iterator<BidConfig> iterator = oldConfig.iterator();
        while (iterator.hasNext()) {
            BidConfig param = iterator.next();
            //判断是否存在缓存
            if (cacheAdapters.containsKey(ExecutionKeyUtils.getAdmobKVExecutionKey(param))) {
                isAdmobFilled = true;
                iterator.remove();
                isAllRequesting = false;
                continue;
            }
            //判断是否在请求中
            if (mController.requestLimit(param)) {
                iterator.remove();
                continue;
            }
            isAllRequesting = false;
        }
        // A cached config means this price level already filled. Lower-explore groups switch to
        // custom explore from the highest cached price, and the others try the next higher configs
        // instead.
        if (isAdmobFilled) {
            if (platFormType.isLowerExplore()) {
                oldConfig.clear();
                addCustomExploreBidByMaxCache(oldConfig, exploreMaxPriceIds, platFormType);
                return;
            }
            log("已经存在缓存 需要往上探价");
            List<BidConfig> higherParams = locateHigherBidConfig(platFormType);
            if (higherParams == null || higherParams.isEmpty()) {
                oldConfig.clear();
                addCustomExploreBidByMaxCache(oldConfig, exploreMaxPriceIds, platFormType);
                return;
            }
            continueLocateBids(higherParams, oldConfig, exploreMaxPriceIds, platFormType);
        }

        // Never true together with isAdmobFilled, because a cache hit clears this flag, so at most
        // one of the two branches runs.
        if (isAllRequesting) {
            if (platFormType.isHigherExplore()) {
                addCustomExploreBidByMaxCache(oldConfig, exploreMaxPriceIds, platFormType);
                return;
            }
            log("四类限制失败 需要往下探价");
            List<BidConfig> lowerParams = locateLowerBidConfig(platFormType);
            continueLocateBids(lowerParams, oldConfig, exploreMaxPriceIds, platFormType);
        }
    }

    private List<BidConfig> locateLowerBidConfig(PlatformConfigGroup platFormType) {
        return platFormType.getConfigsByLowerPrice(cacheAdapters);
    }

    private List<BidConfig> locateHigherBidConfig(PlatformConfigGroup platFormType) {
        return platFormType.getConfigsByHigherPrice();
    }

    //自定义探价
    private boolean addCustomExploreBidByMaxCache(
            List<BidConfig> finalParams, Map<Integer, PlatformConfigGroup.ExploreReportMeta> exploreMaxPriceIds,
            PlatformConfigGroup platFormType) {
        // Returns 0 when nothing from this platform is cached, and in that case no custom explore
        // is added.
        double cacheMaxPrice = getMaxCachedPrice(platFormType);
        if (cacheMaxPrice > 0) {
            return addCustomExploreBidByBasePrice(finalParams, exploreMaxPriceIds, platFormType, cacheMaxPrice);
        }
        return false;
    }

    //仅在自定义广告的时候探价
    private boolean addCustomExploreBidByStartPrice(
            List<BidConfig> finalParams, Map<Integer, PlatformConfigGroup.ExploreReportMeta> exploreMaxPriceIds,
            PlatformConfigGroup platFormType, double exploreCacheMaxPrice) {
        return addCustomExploreBidByBasePrice(finalParams, exploreMaxPriceIds, platFormType,
                exploreCacheMaxPrice);
    }

    private boolean addCustomExploreBidByBasePrice(List<BidConfig> finalParams,
                                                Map<Integer, PlatformConfigGroup.ExploreReportMeta> exploreMaxPriceIds,
                                                PlatformConfigGroup platFormType, double basePrice) {
        // Custom explore requires the manager flag and a group that supports custom floors. A null
        // list or null map also adds nothing.
        if (!canStartCustomExplore(platFormType) || finalParams == null || exploreMaxPriceIds == null) {
            return false;
        }
        BidConfig lowestConfig = platFormType.getLowestAvailableConfig(cacheAdapters,
                requestPlatIdAdapters, mController);
        if (lowestConfig == null) {
            return false;
        }
        double exploreCacheMaxPrice = getBidUpExploreRate(lowestConfig) * basePrice;
        finalParams.add(lowestConfig);
        platFormType.markCustomExploreRequest();
        // Metas are keyed by the config's platformId, so a second custom explore for the same id
        // overwrites the first.
        exploreMaxPriceIds.put(lowestConfig.platformId, platFormType
                .createCustomExploreReportMeta(basePrice, exploreCacheMaxPrice));
        log("添加 自定义探价 " + lowestConfig.platformId + " 设置探价 " + exploreCacheMaxPrice);
        return true;
    }

    private boolean canStartCustomExplore(PlatformConfigGroup platFormType) {
        return mIsBidCustomExplore && platFormType != null && platFormType.isSupportCustomFloor();
    }

    private void startBidRequester(
            final List<BidConfig> finalParams,
            final Map<Integer, PlatformConfigGroup.ExploreReportMeta> exploreMaxPriceIds) {
        // The meta map is copied before posting to the UI thread, so later writes to the caller's
        // map do not reach the requester. The config list itself is passed as is.
        Map<Integer, PlatformConfigGroup.ExploreReportMeta> maxPriceIds = new HashMap<>();
        if (exploreMaxPriceIds != null){
            maxPriceIds.putAll(exploreMaxPriceIds);
        }
        UiThreadHelper.runOnUIThread(new Runnable() {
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

    private double getMaxCachedPrice(PlatformConfigGroup platFormType) {
        double cacheExplorePrice = 0;
        if (platFormType != null && cacheAdapters != null && !cacheAdapters.isEmpty()) {
            int platId = platFormType.getPlatId();
            for (BidAdapter cacheAdapter : this.cacheAdapters.values()) {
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

    /**
     * Folds sub-ids back onto their platform group key: ids of 1000 or more are divided by 100
     * (for example 1205 becomes 12), and smaller ids are returned unchanged.
     */
    private int getRealPlatId(int adPlatId) {
        if (adPlatId >= 1000) {
            adPlatId = adPlatId / 100;
        }
        return adPlatId;
    }

    private double getBidUpExploreRate(BidConfig param) {
        double max = mBidUpExploreRate;
        // Written as a negated comparison so that NaN also falls back to 1.1, along with any rate
        // below 1.
        if (!(max >= 1)){
            max = 1.1d;
        }
        // A per-config "bid_up_explore" value overrides the manager rate only when it is at least
        // 1. With base price 2.0 and rate 1.1, the explored price is 2.2.
        if (param != null && param.customParams != null) {
            double customRate = TypeUtil
                    .getDouble(param.customParams.get(BID_UP_EXPLORE), max);
            return customRate >= 1 ? customRate : max;
        }
        return max;
    }
}
