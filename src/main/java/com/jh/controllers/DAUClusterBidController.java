/*
 * Runs one bidding round for an ad slot and decides whether a bid winner gets loaded. setBidConfig
 * reads the slot config and splits bid platforms into a directly requested list and, in explore
 * mode, floor-price groups handed to ClusterExploreBidManager; it must run before setRequestBid,
 * which relies on bidConfigs and platIdList. setRequestBid builds adapters, sorts them into S2S,
 * BKS and C2S maps, fires their requests on a thread pool and waits on a three-count latch bounded
 * by the timeout plus one second. Winners gather in bidSuccessAdapters, sorted by descending
 * price, and checkBiddingComplete loads the top one unless the waterfall pick beats it.
 * requestPlatIdAdapters and cacheAdapters are shared with the explore manager and decide which
 * platforms may be requested again.
 */
package com.jh.controllers;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.common.common.utils.DebugFlags;
import com.common.common.utils.PriceFormatter;
import com.synovan.adapters.BaseAdapter;
import com.jh.biddingkit.remote.RemoteBidListener;
import com.jh.biddingkit.remote.RemoteBidRequester;
import com.jh.controllers.bid.ClusterExploreBidManager;
import com.ads.utils.AdShowCounter;
import com.ads.utils.AdmobTierParser;
import com.ads.utils.AdsUtil;
import com.ads.utils.LogUtils;
import com.utils.AdsBidType;
import lorveno.AdPlatDistribConfig;
import lorveno.PlatformConfig;
import bidding.BidRequest;
import bidding.BidResult;
import app.bidding.ExplorePlat;
import app.bidding.PriceTier;
import threads.AppMainHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DAUClusterBidController extends BaseAdController {
    private static final String TAG = "DAUClusterBidController";
    /**
     * Platform id handled as AdMob bidding; ids of 1000 or more whose value divided by 100 equals
     * it also match, e.g. 33701.
     */
    private static final int ADMOB_BIDDING_PLAT_ID = 337;
    /**
     * Multiplier that packs the tier number above the platform id in a request key, so platform
     * ids must stay below it.
     */
    private static final int ADMOB_KV_REQUEST_KEY_STEP = 100000;

    /**
     * In normal mode, every bid config of the slot; in explore mode, only the configs with a zero
     * floor price.
     */
    private List<PlatformConfig> bidConfigs;
    /**
     * Ids of bidConfigs; a platform in this list reports to this controller, and any other
     * platform is routed to the explore manager.
     */
    private List<Integer> platIdList;
    private boolean isBidExplore;
    private boolean isBidCustomExplore;
    /**
     * Created per round with count 3, one per bid channel, and set back to null after the wait, so
     * callbacks arriving later find null and skip the countdown.
     */
    private CountDownLatch countDownLatch;
    protected double mExploratoryPrice;

    /**
     * Per-round adapter maps by bid channel, keyed by platform id and emptied by clearCache at the
     * start of each round.
     */
    ConcurrentHashMap<Integer, BaseAdapter> bkAdapters = new ConcurrentHashMap();
    ConcurrentHashMap<Integer, BaseAdapter> s2sAdapters = new ConcurrentHashMap();
    ConcurrentHashMap<Integer, BaseAdapter> c2sAdapters = new ConcurrentHashMap();
    /**
     * C2S adapters enter at creation and S2S ones when loaded as winners; canRequestBid skips any
     * platform found here.
     */
    protected ConcurrentHashMap<Integer, BaseAdapter> requestPlatIdAdapters = new ConcurrentHashMap();//请求中的竞价条目
    /**
     * Shared with the explore manager; an entry here survives clearCache, and canRequestBid either
     * skips it or drops it depending on Bidding_Retry.
     */
    protected ConcurrentHashMap<Integer, BaseAdapter> cacheAdapters = new ConcurrentHashMap();
    /**
     * Kept sorted by descending price by sortList, so index 0 is the round's best bid.
     */
    List<BaseAdapter> bidSuccessAdapters = Collections.synchronizedList(new ArrayList<BaseAdapter>());

    private ClusterExploreBidManager mExploreBidManager;
    /**
     * Keyed by platform id, or by id/100 when the id is 1000 or more; the previous map lets
     * groupingSamePlat carry explore state into the rebuilt groups.
     */
    private Map<Integer, ExplorePlat> mGroupedMap = new HashMap();        //重组后的分组
    /**
     * Price-raise multiplier handed to the explore manager; replaced from bid_up_explore only when
     * that value is at least 1.
     */
    private double mBidUpExplore = 1.1;

    /**
     * Overwritten by config.bidTimeOut in setBidConfig.
     */
    protected double mBidRequestOutTime = 10;//超时时间 秒
    /**
     * Guards against overlapping rounds: set in setRequestBid and cleared by checkBiddingComplete.
     */
    public volatile boolean isStartRequestBid = false;

    /**
     * Order matters: the explore flags decide how configurationGroup splits configs, and the
     * manager is then built or reset with the resulting mGroupedMap. With a null config only the
     * manager step runs, using the flags from the previous call.
     */
    public void setBidConfig() {
        if (config != null) {
            mBidRequestOutTime = config.bidTimeOut;
            getBidExploreParam();
            configurationGroup();
        }
        createExploreBidManager();
    }

    /**
     * 获取竞价探价参数
     */
    private void getBidExploreParam() {
        HashMap<String, String> kv = config.customParams;
        // Only a value that parses to 1 turns the flag on; a missing key falls back to 0.
        isBidCustomExplore = PriceFormatter.toInt(kv.get("bid_custom_explore"), 0) == 1;
        boolean isBidAdAdPriceExplore = PriceFormatter.toInt(kv.get("bid_explore"), 0) == 1;

        // Either flag alone is not enough; explore mode also needs reqOpzRule 777, otherwise the
        // slot runs in normal mode.
        isBidExplore = (isBidCustomExplore || isBidAdAdPriceExplore) && config.reqOpzRule == 777;

        double bidUpExplore = PriceFormatter.toDouble(kv.get("bid_up_explore"), 1.1);
        // A value below 1, e.g. 0.9, falls back to 1.1, so the multiplier stays at least 1.
        mBidUpExplore = bidUpExplore >= 1 ? bidUpExplore : 1.1;
        log("bid_explore " + isBidExplore + " isBidCustomExplore " + isBidCustomExplore + " mBidUpExplore " + mBidUpExplore);
    }

    /**
     * 配置分组
     */
    private void configurationGroup() {
        // Normal mode: bidConfigs refers to the config's own list, and every platform in it is
        // requested directly.
        if (!isBidExplore) {//普通模式
            bidConfigs = config.bidPlatVirIds;
            platIdList = Collections.synchronizedList(new ArrayList<Integer>());
            for (PlatformConfig p : bidConfigs) {
                platIdList.add(p.platformId);
            }
            log("普通模式bidding");
        } else {
            bidConfigs = Collections.synchronizedList(new ArrayList<PlatformConfig>());//非探价平台
            platIdList = Collections.synchronizedList(new ArrayList<Integer>());//非探价平台
            Map<Integer, ExplorePlat> groupedExplore = new HashMap();//探价平台
            List<PlatformConfig> cpmConfigs = new ArrayList<>();//探价组
            for (PlatformConfig p : config.bidPlatVirIds) {
                // A floor of 0 means the platform is bid directly; any nonzero floor sends it to
                // an explore group keyed by that floor.
                if (p.floorPrice == 0) {//非保底出价平台，加入非探价组
                    bidConfigs.add(p);
                    platIdList.add(p.platformId);
                } else {//加入出价平台组
                    cpmConfigs.add(p);
                }
            }

            // AdMob configs may expand here into one config per price tier, each with its own
            // floor.
            List<PlatformConfig> preparedConfigs = prepareAdmobKVExploreBidConfigs(cpmConfigs);

            for (PlatformConfig p : preparedConfigs) {
                groupingSamePlat(p, groupedExplore);
            }

            // Assigned only after grouping, because groupingSamePlat still reads the old
            // mGroupedMap to carry state over.
            mGroupedMap = groupedExplore;
            printAdmobBiddingExploreGroups(preparedConfigs);
            log("探价模式bidding AdmobKVExplore " + isAdmobKVExploreEnabled() + " 非探价平台 " + platIdList + " 探价组 " + mGroupedMap);
        }
    }

    private void log(String msg) {
    }

    /**
     * Variants of one platform share a group: ids of 1000 or more collapse to id/100, e.g. 33701
     * and 33702 both go to 337. A group that existed before takes the old group's state through
     * resetExplore, then the config is added under its floor price.
     */
    private void groupingSamePlat(PlatformConfig p, Map<Integer, ExplorePlat> groupedExplore) {
        int id = p.platformId;
        if (id >= 1000) {
            id = id / 100;
        }
        if (!groupedExplore.containsKey(id)) {
            groupedExplore.put(id, new ExplorePlat(id));
        }
        if (mGroupedMap.containsKey(id)) {
            groupedExplore.get(id).resetExplore(mGroupedMap.get(id));
        }
        groupedExplore.get(id).addPlatConfig(p.floorPrice, p);
        if (isBidCustomExplore) {
            groupedExplore.get(id).setSupportCustomFloor(isSupportCustomFloor(p));
        }
    }

    /**
     * S2S and BKS platforms support custom floors; other types only when the base id (id/100 for
     * ids of 1000 or more) is 235 or 859.
     */
    private boolean isSupportCustomFloor(PlatformConfig p) {
        AdsBidType type = getPlatIdBidType(p.platformId);
        if (type == AdsBidType.S2S || type == AdsBidType.BKS) {
            return true;
        }
        int id = p.platformId;
        if (id >= 1000) {
            id = id / 100;
        }
        return id == 235 || id == 859;
    }

    /**
     * An existing manager is reused and only reconfigured, so its state outlives config reloads;
     * leaving explore mode drops it, and the notify and start paths then skip it.
     */
    private void createExploreBidManager() {
        if (isBidExplore) {
            if (mExploreBidManager == null) {
                mExploreBidManager = new ClusterExploreBidManager(mGroupedMap, requestPlatIdAdapters, cacheAdapters, mBidRequestOutTime, this, AdType,
                        isBidCustomExplore, mBidUpExplore);
            } else {
                mExploreBidManager.resetConfig(mGroupedMap, mBidRequestOutTime, isBidCustomExplore, mBidUpExplore);
            }
        } else {
            mExploreBidManager = null;
        }
    }

    /**
     * Returns an empty list for null input and the input unchanged when AdmobKVExplore is off.
     * Otherwise null entries are dropped, non-AdMob configs pass through, and each AdMob config
     * whose tiers parse is replaced by one copy per tier, unless one of its tiers was already
     * claimed by an earlier config.
     */
    protected List<PlatformConfig> prepareAdmobKVExploreBidConfigs(List<PlatformConfig> cpmConfigs) {
        List<PlatformConfig> preparedConfigs = new ArrayList<>();
        Set<String> usedTiers = new HashSet<>();
        if (cpmConfigs == null) {
            return preparedConfigs;
        }
        if (!isAdmobKVExploreEnabled()) {
            return cpmConfigs;
        }

        for (PlatformConfig p : cpmConfigs) {
            if (p == null) {
                continue;
            }
            if (!isAdmobBiddingPlatId(p.platformId)) {
                preparedConfigs.add(p);
                continue;
            }

            List<PriceTier> admobTiers = AdmobTierParser.parse(p.customParams);
            // Each tier name is expanded at most once across all configs; a config overlapping an
            // earlier one is kept as a single unexpanded entry.
            if (admobTiers == null || containsUsedBiddingTier(admobTiers, usedTiers)) {
                preparedConfigs.add(p);
                continue;
            }

            // Null means some tier had no valid request key; the original config is then kept
            // whole.
            List<PlatformConfig> admobStandaloneConfigs = createAdmobKVExploreBidConfigs(p, admobTiers);
            if (admobStandaloneConfigs == null) {
                preparedConfigs.add(p);
                continue;
            }

            // Tiers are marked used only after a successful expansion, so a failed config claims
            // none.
            for (PriceTier tier : admobTiers) {
                usedTiers.add(tier.getTier());
            }
            preparedConfigs.addAll(admobStandaloneConfigs);
        }
        return preparedConfigs;
    }

    /**
     * Only the exact string "1" enables it.
     */
    protected boolean isAdmobKVExploreEnabled() {
        return config != null
                && config.customParams != null
                && "1".equals(config.customParams.get("AdmobKVExplore"));
    }

    private boolean isAdmobBiddingPlatId(int platformId) {
        return platformId == ADMOB_BIDDING_PLAT_ID
                || (platformId >= 1000 && platformId / 100 == ADMOB_BIDDING_PLAT_ID);
    }

    private boolean containsUsedBiddingTier(List<PriceTier> admobTiers, Set<String> usedTiers) {
        for (PriceTier tier : admobTiers) {
            if (usedTiers.contains(tier.getTier())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each copy takes the tier's price as its floor, so in groupingSamePlat every tier lands under
     * its own floor price in the AdMob group. The request key is also written onto the parsed tier
     * object.
     */
    private List<PlatformConfig> createAdmobKVExploreBidConfigs(PlatformConfig source, List<PriceTier> tiers) {
        List<PlatformConfig> configs = new ArrayList<>();
        for (PriceTier tier : tiers) {
            int requestKey = allocateAdmobKVRequestKey(source.platformId, tier.getTier());
            if (requestKey == 0) {
                // All or nothing: a single tier without a key discards copies already built.
                return null;
            }
            PlatformConfig p = copyBiddingConfig(source);
            tier.setRequestKey(requestKey);
            p.admobKVExploreConfig = tier;
            p.floorPrice = tier.getPrice();
            configs.add(p);
        }
        return configs;
    }

    /**
     * Field-by-field copy in which references such as adIdVals, platVirIds and customParams are
     * shared with the source; admobKVExploreConfig is not copied, and the caller sets it.
     */
    private PlatformConfig copyBiddingConfig(PlatformConfig source) {
        PlatformConfig p = new PlatformConfig();
        p.platformId = source.platformId;
        p.adzPlat = source.adzPlat;
        p.adIdVals = source.adIdVals;
        p.adzType = source.adzType;
        p.isVideoInter = source.isVideoInter;
        p.rate = source.rate;
        p.floorPrice = source.floorPrice;
        p.showTimeOut = source.showTimeOut;
        p.platVirIds = source.platVirIds;
        p.timesLimit = source.timesLimit;
        p.openRtb = source.openRtb;
        p.materialType = source.materialType;
        p.platType = source.platType;
        p.sharePercent = source.sharePercent;
        p.closeAutoRetry = source.closeAutoRetry;
        p.reqInter = source.reqInter;
        p.customParams = source.customParams;
        return p;
    }

    /**
     * Key is platformId plus the tier's digits after its first character times 100000, e.g.
     * platform 337 with tier suffix 12 gives 337 + 1200000 = 1200337, from which key % 100000
     * gives the platform back. Returns 0 for a platform id outside 1..99999, a null tier or a
     * non-numeric suffix.
     */
    protected int allocateAdmobKVRequestKey(int platformId, String tier) {
        if (platformId <= 0 || platformId >= ADMOB_KV_REQUEST_KEY_STEP || tier == null) {
            return 0;
        }
        try {
            long value = platformId + Long.parseLong(tier.substring(1)) * ADMOB_KV_REQUEST_KEY_STEP;
            // Computed in long so an overflow is caught: a suffix of 30000 gives over 3000000000,
            // above Integer.MAX_VALUE, and yields 0.
            return value > 0 && value <= Integer.MAX_VALUE ? (int) value : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Debug-only dump; TreeMap orders the AdMob groups by ascending floor price, and each entry
     * shows platform id, tier and execution key.
     */
    private void printAdmobBiddingExploreGroups(List<PlatformConfig> preparedConfigs) {
        if (!DebugFlags.isDebug || preparedConfigs == null || preparedConfigs.isEmpty()) {
            return;
        }

        Map<Double, List<PlatformConfig>> grouped = new TreeMap<>();
        for (PlatformConfig p : preparedConfigs) {
            if (p == null || !isAdmobBiddingPlatId(p.platformId)) {
                continue;
            }
            if (!grouped.containsKey(p.floorPrice)) {
                grouped.put(p.floorPrice, new ArrayList<PlatformConfig>());
            }
            grouped.get(p.floorPrice).add(p);
        }

        if (grouped.isEmpty()) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        for (Map.Entry<Double, List<PlatformConfig>> entry : grouped.entrySet()) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append("{price=").append(entry.getKey()).append(", configs=[");
            List<PlatformConfig> group = entry.getValue();
            for (int i = 0; i < group.size(); i++) {
                PlatformConfig p = group.get(i);
                PriceTier tier = p.admobKVExploreConfig;
                if (i > 0) {
                    builder.append(", ");
                }
                builder.append("{platId=").append(p.platformId)
                        .append(", tier=").append(tier == null ? "-" : tier.getTier())
                        .append(", requestKey=").append(AdsUtil.getAdmobKVExecutionKey(p))
                        .append('}');
            }
            builder.append("]}");
        }
        log("-AdMob bidding explore groups [" + builder + "]");
    }

    /**
     * 启动bidding探价
     */
    public void startBidExplore() {
        log("启动bidding探价 ");
        if (isBidExplore && mExploreBidManager != null) {
            mExploreBidManager.startBidExplore(mExploratoryPrice);
        }
    }

    /**
     * bidding 加载结果通知
     */
    public void notifyBidLoadComplete(BaseAdapter ad, boolean success) {
        // Directly bid platforms are dropped from the in-flight map here so they can be requested
        // again; explore-group platforms are left to the manager, which keeps its own bookkeeping.
        if (isBidExplore) {
            if (platIdList.contains(ad.getAdPlatId())) {
                requestPlatIdAdapters.remove(ad.getAdPlatId());
            } else if (mExploreBidManager != null) {
                mExploreBidManager.notifyRequestCompletion(ad, success);
            }
        } else {
            requestPlatIdAdapters.remove(ad.getAdPlatId());
        }
    }

    //--------------------------------------竞价请求模块-----------------------------------------------
    @Override
    public void setRequestBid() {
        // The flag is set on the caller's thread before work moves to the pool, so a second call
        // during a running round returns at once.
        if (isStartRequestBid || isNoBidConfig()) {
            return;
        }
        isStartRequestBid = true;
        // Must run before adapter creation, because it empties the channel maps that
        // addBidAdapters fills.
        clearCache();

        addBidAdapters(bidConfigs);

        AppMainHandler.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                // One count per channel: S2S, BKS and C2S. Each channel counts down once: here if
                // it has nothing to send, otherwise in its remote callback or, for C2S, when every
                // C2S adapter has reported success.
                countDownLatch = new CountDownLatch(3);

                ConcurrentHashMap<Integer, BidRequest> requestBidders = new ConcurrentHashMap<>();
                createRequestBidder(s2sAdapters, requestBidders);
                // handleBidder may return null, so a channel that has adapters but builds no
                // requests also counts down here.
                if (requestBidders.isEmpty() && countDownLatch != null) {
                    countDownLatch.countDown();
                }

                ConcurrentHashMap<Integer, BidRequest> bksBidders = new ConcurrentHashMap<>();
                createRequestBidder(bkAdapters, bksBidders);
                if (bksBidders.isEmpty() && countDownLatch != null) {
                    countDownLatch.countDown();
                }

                if (c2sAdapters.isEmpty()) {
                    if (countDownLatch != null) {
                        countDownLatch.countDown();
                    }
                } else {
                    startRequestC2SBid();
                }

                if (!requestBidders.isEmpty()) {
                    startS2SRemoteBid(requestBidders, AdsBidType.S2S);
                }

                if (!bksBidders.isEmpty()) {
                    startBKSRemoteBid(bksBidders, AdsBidType.BKS);
                }

                try {
                    // Converts seconds to milliseconds with one second of grace, e.g. 10 s gives
                    // 11000 ms, the same as the fallback.
                    double out = mBidRequestOutTime * 1000 + 1000;//时间处理为毫秒
                    countDownLatch.await(PriceFormatter.toLong(out, 11000), TimeUnit.MILLISECONDS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Nulled so callbacks arriving after the wait skip their countdown.
                countDownLatch = null;
                // Runs on the pool thread whether the latch reached zero or the wait timed out.
                checkBiddingComplete();
            }
        });
        // Runs right after the round is scheduled, not after bids return.
        reportBidderRequest();
    }

    /**
     * Last round's winners leave the list; those still held in cacheAdapters or
     * requestPlatIdAdapters are not finished, since those maps still refer to them.
     */
    private void clearCache() {
        s2sAdapters.clear();
        c2sAdapters.clear();
        bkAdapters.clear();
        synchronized (bidSuccessAdapters) {
            Iterator<BaseAdapter> it = bidSuccessAdapters.iterator();
            while (it.hasNext()) {
                BaseAdapter adapter = it.next();
                //仍在缓存或请求中的条目不结束
                if (adapter != null && !cacheAdapters.containsKey(adapter.getAdPlatId())
                        && !requestPlatIdAdapters.containsKey(adapter.getAdPlatId())) {
                    adapter.finish();
                }
                it.remove();
            }
        }
    }

    /**
     * 按配置创建竞价适配器
     */
    private void addBidAdapters(List<PlatformConfig> bidConfigs) {
        for (int i = 0; i < bidConfigs.size(); i++) {
            PlatformConfig p = bidConfigs.get(i);
            if (canRequestBid(p)) {
                addBidAdapters(p);
            }
        }
    }

    /**
     * @return 是否可进行请求
     */
    private boolean canRequestBid(PlatformConfig p) {
        // Checks run in order: platform in flight, request limits, then an already cached bid.
        if (requestPlatIdAdapters.containsKey(p.platformId)) {//缓存检查，是否有请求中的平台，不请求
            return false;
        }
        if (requestLimit(p)) {//获取当前ad，检查请求限制实现
            return false;
        }

        if (cacheAdapters.containsKey(p.platformId)) {//当次缓存竞价条目的检查
            // With Bidding_Retry "1" the cached bid is kept and no new request is made; any other
            // value drops the cache so the platform bids again.
            String bidding = p.customParams.get("Bidding_Retry");
            if (TextUtils.equals(bidding, "1")) {
                return false;
            } else {
                cacheAdapters.remove(p.platformId);
            }
        }
        return true;
    }

    /**
     * Only C2S adapters are marked in flight at creation; S2S and BKS enter requestPlatIdAdapters
     * only if loaded. An adapter of any other type is dropped.
     */
    private void addBidAdapters(PlatformConfig p) {
        BaseAdapter adapter = createBidAdapter(p);
        if (adapter != null) {
            AdsBidType bidType = adapter.getBiddingType();
            if (bidType.equals(AdsBidType.S2S)) {
                s2sAdapters.put(p.platformId, adapter);
            } else if (bidType.equals(AdsBidType.C2S)) {
                c2sAdapters.put(p.platformId, adapter);
                requestPlatIdAdapters.put(p.platformId, adapter);
            } else if (bidType.equals(AdsBidType.BKS)) {
                bkAdapters.put(p.platformId, adapter);
            }
        }
    }

    /**
     * Results are routed by platform id parsed from a string; ids that fail to parse or map to no
     * adapter are skipped. Every requested platform whose adapter still has no positive price is
     * then recorded as receiving nothing, which covers platforms absent from the response, before
     * the S2S count is released.
     */
    private void startS2SRemoteBid(final ConcurrentHashMap<Integer, BidRequest> requests, AdsBidType s2s) {
        RemoteBidRequester requester = new RemoteBidRequester(requests, s2s, mBidRequestOutTime);
        requester.startRemoteAction(new RemoteBidListener() {
            @Override
            public void onAuctionBack(List<BidResult> bidResultList) {
                List<Integer> list = new ArrayList<Integer>(requests.keySet());
                if (bidResultList != null) {
                    for (int i = 0; i < bidResultList.size(); i++) {
                        BidResult bidResult = bidResultList.get(i);
                        if (bidResult != null) {
                            int platId = PriceFormatter.toInt(bidResult.getPlatformId(), 0);
                            if (platId != 0) {
                                BaseAdapter adapter = s2sAdapters.get(platId);
                                if (adapter != null) {
                                    adapter.onBidResult(bidResult);
                                }
                            }
                        }
                    }
                }
                for (Integer platId : list) {
                    BaseAdapter adapter = s2sAdapters.get(platId);
                    if (adapter != null) {
                        double adPrice = adapter.getAdPrice();
                        if (adPrice <= 0) {
                            adapter.recordAdReqInterReceiveMessage(false);
                        }
                    }
                }

                if (countDownLatch != null) {
                    countDownLatch.countDown();
                }

            }
        });
    }

    /**
     * Same flow as startS2SRemoteBid, but over bkAdapters and startBKSRemoteAction, releasing the
     * BKS count.
     */
    private void startBKSRemoteBid(final ConcurrentHashMap<Integer, BidRequest> requests, AdsBidType bks) {
        RemoteBidRequester requester = new RemoteBidRequester(requests, bks, mBidRequestOutTime);
        requester.startBKSRemoteAction(new RemoteBidListener() {
            @Override
            public void onAuctionBack(List<BidResult> bidResultList) {
                List<Integer> list = new ArrayList<Integer>(requests.keySet());
                if (bidResultList != null) {
                    for (int i = 0; i < bidResultList.size(); i++) {
                        BidResult bidResult = bidResultList.get(i);
                        if (bidResult != null) {
                            int platId = PriceFormatter.toInt(bidResult.getPlatformId(), 0);
                            if (platId != 0) {
                                BaseAdapter adapter = bkAdapters.get(platId);
                                if (adapter != null) {
                                    adapter.onBidResult(bidResult);
                                }
                            }
                        }
                    }
                }
                for (Integer integer : list) {
                    BaseAdapter adapter = bkAdapters.get(integer);
                    if (adapter != null) {
                        double adPrice = adapter.getAdPrice();
                        if (adPrice <= 0) {
                            adapter.recordAdReqInterReceiveMessage(false);
                        }
                    }
                }
                if (countDownLatch != null) {
                    countDownLatch.countDown();
                }
            }
        });
    }

    private void startRequestC2SBid() {
        for (Map.Entry<Integer, BaseAdapter> entry : c2sAdapters.entrySet()) {
            BaseAdapter ad = entry.getValue();
            // An adapter still holding an instance from an earlier bid re-enters as a winner
            // priced 0, which counts toward the C2S quorum but cannot win checkBiddingComplete;
            // the others bid and report through notifyBidSuccess.
            if (ad.isRequestingC2SInstanceAds()) {//竞价一次后，再次请求
                ad.setBidAdPrice(0);
                notifyBidSuccess(ad);
            } else {
                ad.handleBidder();
            }
        }
    }

    /**
     * 创建请求的bidder
     */
    private void createRequestBidder(ConcurrentHashMap<Integer, BaseAdapter> adapters, ConcurrentHashMap<Integer, BidRequest> requestBidders) {
        for (Map.Entry<Integer, BaseAdapter> entry : adapters.entrySet()) {
            Integer platId = entry.getKey();
            BaseAdapter ad = entry.getValue();
            BidRequest request = ad.handleBidder();
            if (request != null) {
                requestBidders.put(platId, request);
            }
        }
    }

    /**
     * Same routing as notifyBidLoadComplete: directly bid platforms win here, while explore
     * platforms go to the manager.
     */
    public void notifyBidSuccess(BaseAdapter ad) {
        if (isBidExplore) {
            if (platIdList.contains(ad.getAdPlatId())) {
                onBidSuccess(ad);
            } else if (mExploreBidManager != null) {
                mExploreBidManager.notifyBidCompletion(ad);
            }
        } else {
            onBidSuccess(ad);
        }
    }

    /**
     * A duplicate add is ignored, and the list is re-sorted on each add. For C2S, once the C2S
     * winners reach the size of c2sAdapters, e.g. the third success out of three, the C2S count is
     * released.
     */
    public void onBidSuccess(BaseAdapter ad) {
        if (!bidSuccessAdapters.contains(ad)) {
            bidSuccessAdapters.add(ad);
            sortList(bidSuccessAdapters);
        }

        if (ad.getBiddingType() == AdsBidType.C2S) {
            requestPlatIdAdapters.remove(ad.getAdPlatId());
            int num = 0;
            for (int i = 0; i < bidSuccessAdapters.size(); i++) {
                if (bidSuccessAdapters.get(i).getBiddingType() == AdsBidType.C2S) {
                    num++;
                }
            }
            if (num >= c2sAdapters.size()) {
                if (countDownLatch != null) {
                    countDownLatch.countDown();
                }
            }
        }
    }

    /**
     * No winners, or a top price of 0 or less, ends the round without loading anything; only index
     * 0 is considered because the list is sorted by descending price.
     */
    private void checkBiddingComplete() {
        if (bidSuccessAdapters.size() == 0) {
            isStartRequestBid = false;
            return;
        }
        if (bidSuccessAdapters.get(0).getAdPrice() > 0) {
            BaseAdapter ad = bidSuccessAdapters.get(0);
            ad.notifyBidPriceHeigh();
            comparePrice(ad);
        }

        isStartRequestBid = false;
    }

    /**
     * 竞价结果
     */
    private void comparePrice(BaseAdapter ad) {
        BaseAdapter showWaterfall = selectAdapter();
        if (showWaterfall != null) {
            notifyBidResult(Math.max(ad.getAdPrice(), showWaterfall.getAdPrice()));
            if (ad.getAdPrice() >= showWaterfall.getAdPrice()) {
                loadAdapter(ad);
                removeBidCache();
            } else {
                if (!platIdList.contains(showWaterfall.getAdPlatId())) {
                    removeBidCache();
                }
                ad.receiveBidResult(false, showWaterfall.getAdPrice(), PriceFormatter.intToString(showWaterfall.getAdPlatId()), new HashMap<String, Object>());
            }
        } else {
            notifyBidResult(ad.getAdPrice());
            loadAdapter(ad);
        }
    }

    /**
     * Removes only directly bid platforms; cached entries of explore groups stay.
     */
    private void removeBidCache() {
        Iterator<BaseAdapter> it = cacheAdapters.values().iterator();
        while (it.hasNext()) {
            BaseAdapter a = it.next();
            if (a != null && platIdList.contains(a.getAdPlatId())) {
                it.remove();
            }
        }
    }

    @Override
    public boolean isNoBidConfig() {
        // In explore mode only zero-floor platforms fill bidConfigs, so a slot whose platforms all
        // have floors counts as having no bid config and setRequestBid returns early.
        return config == null || (bidConfigs == null || bidConfigs.size() == 0);
    }

    @Override
    public BaseAdapter selectAdapter() {
        return null;
    }

    /**
     * S2S winners are marked in flight while they load; C2S ones were marked at creation. The win
     * is reported at the adapter's own price before handle(0).
     */
    private void loadAdapter(BaseAdapter adapter) {
        if (adapter.getBiddingType() == AdsBidType.S2S) {
            requestPlatIdAdapters.put(adapter.getAdPlatId(), adapter);
        }
        adapter.receiveBidResult(true, adapter.getAdPrice(), "", null);
        adapter.handle(0);
    }

    /**
     * Records the shown price and resets nonApiShowCount to 0 after an API-platform show; other
     * shows add one unless the count is negative. The cache check runs when adzType is 4 with a
     * positive api_show_delay in seconds, or when api_show_interval or api_show_multiple is
     * positive; cached API-platform adapters are then dropped and marked failed.
     */
    public void checkApiParameter(@NonNull BaseAdapter adapter) {//广告展现后的检查
        showPrice = adapter.getAdPrice();
        if (AdsUtil.getInstance().isApiAdsPlat(adapter.getAdPlatId())) {
            nonApiShowCount = 0;
        } else {
            if (nonApiShowCount >= 0) {
                nonApiShowCount = nonApiShowCount + 1;
            }
        }

        boolean needCheckApi = config.adzType == 4 && PriceFormatter.toLong(PriceFormatter.toDouble(config.customParams.get("api_show_delay"), -1) * 1000, -1) > 0;
        if (!needCheckApi) {
            int interval = PriceFormatter.toInt(config.customParams.get("api_show_interval"), -1);
            double multiple = PriceFormatter.toDouble(config.customParams.get("api_show_multiple"), -1);
            needCheckApi = interval > 0 || multiple > 0;
        }
        if (!needCheckApi) {
            return;
        }
        Iterator<Map.Entry<Integer, BaseAdapter>> iterator = cacheAdapters.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, BaseAdapter> next = iterator.next();
            Integer key = next.getKey();
            BaseAdapter value = next.getValue();
            if (AdsUtil.getInstance().isApiAdsPlat(key)) {
                // Two-argument remove succeeds only if the key still maps to this adapter, so an
                // adapter put there in between is not failed.
                if (cacheAdapters.remove(key, value)) {
                    value.setLoadFail();
                    log(" cacheAdapters remove cache " + key);
                }
            }
        }
    }

    /**
     * bidding上报竞胜后的出价信息
     *
     */
    public void notifyBidResult(double hightbid) {
        if (bidSuccessAdapters.size() == 0) {
            return;
        }
        for (int i = 1; i < bidSuccessAdapters.size(); i++) {
            BaseAdapter adapter = bidSuccessAdapters.get(i);
            if (adapter.getAdPrice() <= 0) {
                continue;
            }
            adapter.receiveBidResult(false, hightbid, PriceFormatter.intToString(bidSuccessAdapters.get(i).getAdPlatId()), new HashMap<String, Object>());
        }
    }

    /**
     * 检查请求次数及请求间隔限制
     *
     */
    public boolean requestLimit(PlatformConfig p) {
        // True means the platform is skipped this round; both the count limit and the
        // request-interval limit are checked.
        if (!AdShowCounter.getInstance().canReqMaxNum(config, p.timesLimit, p.platformId)) {
            log(" 达到四类限制：" + p.platformId + " 跳过该平台");
            return true;
        }
        // The request interval is cast to int, dropping any fraction.
        if (!AdsUtil.getInstance().canReqInterAd(p.platformId, config.adzType, config.adzId, (int) p.reqInter)) {
            log("达到请求间隔限制，跳过该平台 " + p.platformId);
            return true;
        }
        return false;
    }

    /**
     * 启动bidding
     *
     * @param adapter 创建的ad实例
     */
    public void closeBid(BaseAdapter adapter) {
        if (adapter != null && adapter.isBidding()) {
            adapter.finish();
        }
        if (!LogUtils.getInstance().isStopRequestWithNoNet()) {
            setRequestBid();
            startBidExplore();
        }
    }

    /**
     * @param p 创建的竞价广告
     * @return 生产竞价广告
     */
    public BaseAdapter createBidAdapter(PlatformConfig p) {
        Class clazz = null;
        if (p.openRtb == 1) {
            clazz = getClassByOrtbMaterial(p.materialType, p.adzType);
        } else {
            clazz = getClassByBidAdPlatId(p.platformId);
        }
        if (clazz == null) {
            return null;
        }
        AdsBidType bidType = p.openRtb == 1 ? AdsBidType.S2S : getPlatIdBidType(p.platformId);
        AdPlatDistribConfig adPlatDistribConfig = new AdPlatDistribConfig();
        adPlatDistribConfig.platId = p.platformId;
        adPlatDistribConfig.rate = PriceFormatter.convertRate(p.rate);
        adPlatDistribConfig.adIdVals = p.adIdVals;
        adPlatDistribConfig.admobPlatVirIds = p.platVirIds;
        adPlatDistribConfig.timesLimit = p.timesLimit;
        adPlatDistribConfig.showOutTime = p.showTimeOut;
        adPlatDistribConfig.sharePercent = p.sharePercent;
        adPlatDistribConfig.closeAutoRetry = p.closeAutoRetry;
        adPlatDistribConfig.platType = p.platType;
        adPlatDistribConfig.reqInter = p.reqInter;
        adPlatDistribConfig.adzPlat = p.adzPlat;
        adPlatDistribConfig.customParams = p.customParams;
        adPlatDistribConfig.admobKVExploreConfig = p.admobKVExploreConfig;
        BaseAdapter adapter = newDAUAdsdapter(clazz, adPlatDistribConfig);
        if (adapter == null) {
            return null;
        }
        // Adapter timeout in milliseconds, e.g. 10 s gives 10000.
        adapter.setReqOutTime(PriceFormatter.doubleToInt(mBidRequestOutTime * 1000));
        adapter.setBiddingType(bidType);
        adapter.setFloorPrice(p.floorPrice);
        return adapter;
    }

    /**
     * Returns null in this class, so createBidAdapter yields null and no bid is made unless a
     * subclass overrides this.
     */
    protected BaseAdapter newDAUAdsdapter(Class<?> clazz, AdPlatDistribConfig adPlatDistribConfig) {
        return null;
    }

    /**
     * Sorts by descending price with equal prices ranked 0, e.g. 1.2, 3.5, 0 becomes 3.5, 1.2, 0;
     * any exception from the sort is swallowed.
     */
    private void sortList(List<BaseAdapter> adapters) {
        if (adapters.size() < 1) {
            return;
        }
        try {
            Collections.sort(adapters, new Comparator<BaseAdapter>() {
                @Override
                public int compare(BaseAdapter o, BaseAdapter n) {
                    return o.getAdPrice() - n.getAdPrice() > 0 ? -1 : (o.getAdPrice().doubleValue() == n.getAdPrice().doubleValue() ? 0 : 1);
                }
            });
        } catch (Exception e) {

        }
    }
}
