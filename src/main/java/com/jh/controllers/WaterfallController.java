/*
 * Manages one ad slot's waterfall: it turns plat configs into adapters, ranks the main adapters by
 * configured price, loads them in staged groups, caches the ones that load, and picks the one to
 * show by quality-weighted eCPM. setRequestAdAdapter rebuilds platAdapters, the out-plat maps and
 * the pricedAdapters tiers; load() then requestAdapters() start a timed task that opens
 * exploration from mExploratoryPrice. requestAdaptersByPrice picks tiers and posts a
 * GroupLoadRunnable on the main-looper handler. The load, fail, close and show callbacks then move
 * the waterfall up (keepExplore) or down (conservativeRequest). The shared state is cacheAdapters,
 * mShowAdapter and mExploratoryPrice, which is persisted in SharedPreferences under AdType plus a
 * fixed suffix.
 */
package com.jh.controllers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.common.common.utils.DebugFlags;
import com.common.common.utils.PriceFormatter;
import com.common.common.utils.SharedPreferencesUtil;
import com.synovan.adapters.BaseAdapter;
import com.jh.adquality.AdCandidate;
import com.jh.adquality.AdQualityCalculator;
import com.jh.adquality.HighestAdContext;
import com.jh.sdk.AdzManager;
import com.jh.sdk.DauShowAdsManager;
import com.ads.utils.AdmobTierParser;
import com.ads.utils.AdsUtil;
import com.ads.utils.LogUtils;
import com.utils.AdsBidType;
import lorveno.AdPlatDistribConfig;
import lorveno.AdzBaseConfig;
import app.bidding.PriceTier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class WaterfallController extends DAUClusterBidController {

    String logTag = "DAUClusterController";

    /**
     * Matches plat 108 itself, and any plat id of 10000 or more whose value divided by 100 is 108
     * (10800 to 10899); such configs may be split into price tiers by
     * prepareAdmobKVExploreWfConfigs.
     */
    private static final int ADMOB_WATERFALL_PLAT_ID = 108;
    /**
     * Suffix of the SharedPreferences key; the AdType prefix gives each ad type its own stored
     * exploratory price.
     */
    private String EXPLORATORY_PRICE_NAME = "new_exploratory_price";
    /**
     * The latest group loader; requestAdaptersByPrice replaces it and removes the old one from the
     * handler only if it has not started running.
     */
    private GroupLoadRunnable mGroupLoadRunable;
    /**
     * Keyed by execution key (getConfigExecutionKey), not raw plat id, so each tier clone of one
     * plat gets its own adapter.
     */
    HashMap<Integer, BaseAdapter> platAdapters = new HashMap<>();
    /**
     * Adapters chosen for the current request round; cleared at the start of each
     * requestAdaptersByPrice, and a load result for a member triggers checkRequestComplete.
     */
    Map<Integer, BaseAdapter> requestingAdapters = new ConcurrentHashMap<>();
    /**
     * Waterfall tiers in ascending config price, walked with floorKey, higherKey and lowerKey;
     * adapters with equal config price share one key, so only the last one put remains a tier.
     */
    TreeMap<Double, BaseAdapter> pricedAdapters = new TreeMap<>();
    /**
     * Plat ids requested while a rota round is open; a load from one of them can close the round
     * as a success.
     */
    List<Integer> rotaReportPlatIds = new ArrayList<>();
    /**
     * Online out plats whose config has floorBidGroup == 1, rebuilt on every addOutPlatAdapter;
     * used by checkPlatSuccess for start and low rounds.
     */
    List<Integer> floorPlatIds = new ArrayList<>();
    /**
     * The tier last chosen as baseline; conservativeRequest steps strictly below it after a
     * failure.
     */
    private double mConservativePrice;
    /**
     * Lowest price among newly created adapters with initBidGroup == 1; zero means none, which
     * disables startDefaultExplore.
     */
    private double mDefaultPrice;
    /**
     * Set by load(); until then reSetConfig does not re-request out plats.
     */
    private boolean isRequestAds;
    private boolean rotaReporting;
    private int rotaReportType;
    /**
     * Cap on cached explore-plat adapters, from cache_number; mExploreCacheCount is the running
     * count kept by countCache.
     */
    private int maxCacheCount;
    private int mExploreCacheCount;
    private static final int ROTA_START_REPORT = 1;
    private static final int ROTA_LOW_EXPLORE_REPORT = 2;
    private static final int ROTA_HIGH_EXPLORE_REPORT = 3;
    /**
     * These four flags come from customParams in getCustomParam and shape how exploration and
     * retries behave.
     */
    private boolean mSingleExplore;
    private boolean mRelaunchReq;
    private boolean mReqAfterFail;
    private boolean isCacheExploratoryPrice;

    /**
     * Main-looper handler, so group loads and the default-explore timer run on the UI thread.
     */
    public Handler mHandler;
    /**
     * Show timeout in milliseconds used by getShowOutTime when no adapter is showing.
     */
    int showOutTime = 4000;
    int reqOutTime;
    /**
     * Out-plat maps are keyed by raw platId; isOfflineAdPlatDistribConfig decides which of the two
     * maps a config goes to.
     */
    HashMap<Integer, BaseAdapter> outPlatAdapters = new HashMap<>();
    HashMap<Integer, BaseAdapter> offlineOutPlatAdapters = new HashMap<>();
    private boolean mSkipReq;

    /**
     * On a show timeout, notifies the showing adapter and clears mShowAdapter so the request
     * paths, which skip the showing adapter, can use it again.
     */
    protected Runnable TimeShowRunnable = new Runnable() {
        @Override
        public void run() {
            if (mShowAdapter != null) {
                mShowAdapter.getAdPlatId();
                mShowAdapter.notifyShowTimeOut();
                mShowAdapter = null;
            }
        }
    };

    /**
     * super.init must come first, because initAd reads config.skipOutTime.
     */
    @Override
    public void init(Context context) {
        super.init(context);
        initAd(context);
    }

    /**
     * Swaps the config and reconciles all adapter maps; out plats are re-requested only after
     * load() has run and when RelaunchReq is off, since with it on conservativeRequest requests
     * them once the lower tiers run out.
     */
    @Override
    public void reSetConfig(AdzBaseConfig config) {

        this.config = config;
        setRequestAdAdapter();

        if (isRequestAds) {
            if (!mRelaunchReq) {
                requestAdaptersOutPlat();
                requestOfflineAdaptersOutPlat();
            }
        }

    }

    private void initAd(Context context) {
        // skipOutTime is in seconds; for example 20 gives 20000 ms, which is below 30000 and so
        // becomes 60000, while 45 stays 45000.
        reqOutTime = new Double(config.skipOutTime * 1000.0).intValue();
        if (reqOutTime < 30000)
            reqOutTime = 30000 * 2;

        mHandler = new Handler(Looper.getMainLooper());
        // A missing stored value reads as "0", so exploration from a stored price does not start
        // until some price has been saved.
        mExploratoryPrice = (PriceFormatter.toDouble(SharedPreferencesUtil.getInstance().getString(AdType + EXPLORATORY_PRICE_NAME, "0"), 0.0));
    }

    private void log(String log) {
        // Intentionally a no-op.
    }

    /**
     * Picks the highest getAdPrice among eligible cached adapters. On a tie, lower priority wins,
     * then, between two non-bidding adapters of equal priority, the lower show share. Because
     * maxPrice starts at 0, an adapter priced 0 wins only when nothing was chosen yet, and a
     * negative price never wins.
     */
    @Override
    public BaseAdapter selectAdapter() {
        BaseAdapter bestAdapter = null;
        double maxPrice = 0;
        for (BaseAdapter adapter : cacheAdapters.values()) {
            // An offline-config adapter is skipped only when all three hold: it is offline,
            // getNetStatus is true, and offline control is switched on for this adz type.
            if (!isOfflineAdPlatDistribConfig(adapter.getAdPlatConfig()) || !LogUtils.getInstance().getNetStatus() || !isOfflineControl()) {
                double price = adapter.getAdPrice();

                if (price > maxPrice ||
                        (price == maxPrice && (null == bestAdapter ||
                                adapter.getAdPriority() < bestAdapter.getAdPriority() ||
                                (!adapter.isBidding() && !bestAdapter.isBidding() && adapter.getAdPriority() == bestAdapter.getAdPriority()
                                        && adapter.getShowNumPercent() < bestAdapter.getShowNumPercent()
                                )))) {

                    bestAdapter = adapter;
                    maxPrice = price;
                }
            }
        }

        return bestAdapter;
    }

    protected void setVideoStateCallBack() {

    }


    /**
     * Only adzType 1 and 4 have a switch key, and its value must be exactly "1"; every other type
     * returns false, so offline adapters stay eligible there.
     */
    private boolean isOfflineControl() {
        String field = "";
        if (config.adzType == 1) {
            field = "int_api_offline_control";
        } else if (config.adzType == 4) {
            field = "rv_api_offline_control";
        }
        if (TextUtils.isEmpty(field)) {
            return false;
        } else {
            String isClose = config.customParams.get(field);
            if (TextUtils.isEmpty(isClose) || !isClose.equals("1")) {
                return false;
            }
            return true;
        }
    }


    /**
     * Debug-only price dump; an isMaxPlat adapter with a success-plat list prints each map on its
     * own line instead of a single price.
     */
    private void printPriceList() {
        if (!DebugFlags.debugEnabled) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (BaseAdapter adapter : cacheAdapters.values()) {
            if (null == adapter) {
                continue;
            }
            if (adapter.isMaxPlat()) {
                List<HashMap<String, Object>> mapList = adapter.getMaxPriceSuccessPlat();
                if (mapList == null) {
                    sb.append(adapter.getAdPlatId());
                    sb.append("=");
                    sb.append(adapter.getAdPrice());
                    sb.append(" ");
                } else {
                    StringBuilder msb = new StringBuilder();
                    for (HashMap<String, Object> map : mapList) {
                        if (null != map) {
                            msb.append(map);
                            msb.append(" ");
                        }
                    }
                    sb.append("\n");
                    sb.append(adapter.getAdPlatId());
                    sb.append("==");
                    sb.append(msb);
                    sb.append("\n");
                }
            } else {
                sb.append(adapter.getAdPlatId());
                sb.append("=");
                sb.append(adapter.getAdPrice());
                sb.append(" ");
            }
        }
        log(" price " + sb);
    }

    /**
     * A null input gives a new empty list, and when exploration is off the same list is returned
     * as is. Otherwise a new list is built: null entries are dropped, matching plats are replaced
     * by one clone per tier, and a plat whose tiers cannot be built keeps its original config.
     */
    protected List<AdPlatDistribConfig> prepareAdmobKVExploreWfConfigs(List<AdPlatDistribConfig> platConfigs) {
        List<AdPlatDistribConfig> result = new ArrayList<>();
        if (platConfigs == null) {
            return result;
        }

        if (!isAdmobKVExploreEnabled()) {
            return platConfigs;
        }

        for (AdPlatDistribConfig platConfig : platConfigs) {
            if (platConfig == null) {
                continue;
            }

            if (!isAdmobWaterfallPlatId(platConfig.platId)) {
                result.add(platConfig);
                continue;
            }

            List<AdPlatDistribConfig> tierConfigs = createAdmobKVExploreWfConfigs(platConfig);
            if (tierConfigs == null) {
                result.add(platConfig);
                continue;
            }

            result.addAll(tierConfigs);
        }

        return result;
    }

    private boolean isAdmobWaterfallPlatId(int platId) {
        // For example 10801 / 100 = 108 matches, while 1080 / 100 is 10 and is below 10000 anyway,
        // so it does not.
        return platId == ADMOB_WATERFALL_PLAT_ID
                || (platId >= 10000 && platId / 100 == ADMOB_WATERFALL_PLAT_ID);
    }

    /**
     * All or nothing: a null parse result or any zero request key returns null, so the caller
     * keeps the single original config. Each clone takes its tier's price, so the tiers sit at
     * separate keys in pricedAdapters.
     */
    private List<AdPlatDistribConfig> createAdmobKVExploreWfConfigs(AdPlatDistribConfig platConfig) {
        List<PriceTier> tiers = AdmobTierParser.parse(platConfig.customParams);
        if (tiers == null) {
            return null;
        }

        List<AdPlatDistribConfig> result = new ArrayList<>();
        for (PriceTier tier : tiers) {
            int requestKey = allocateAdmobKVRequestKey(platConfig.platId, tier.getTier());
            if (requestKey == 0) {
                return null;
            }

            AdPlatDistribConfig cfg = platConfig.deepClone();
            tier.setRequestKey(requestKey);
            cfg.admobKVExploreConfig = tier;
            cfg.price = tier.getPrice();
            result.add(cfg);
        }
        return result;
    }

    /**
     * Returns the chosen candidate's weighted eCPM, not its raw price, and drops stale entries
     * along the way through getBestCacheAdapterPrice.
     */
    public Double getBestCachePrice() {
        printPriceList();
        AdCandidate candidate = selectShowAdapterResult();
        BaseAdapter bestAdapter = candidate == null ? null : candidate.adapter;
        return getBestCacheAdapterPrice(bestAdapter, candidate);
    }

    /**
     * Raw eCPM of the same candidate, or 0 when nothing is eligible; it does not check whether
     * that adapter is still loaded.
     */
    public Double getBestCacheRealPrice() {
        AdCandidate candidate = selectShowAdapterResult();
        return candidate == null ? 0d : candidate.selectedRealEcpm;
    }

    /**
     * When the chosen adapter no longer reports loaded, it is removed from the cache and from the
     * explore count, a waterfall adapter is requested again, and the selection is recomputed. Each
     * pass removes the stale entry first, so an empty cache ends with 0.
     */
    private Double getBestCacheAdapterPrice(BaseAdapter bestAdapter, AdCandidate candidate) {

        if (bestAdapter == null) {
            return 0d;
        }

        if (!bestAdapter.isLoaded()) {
            cacheAdapters.remove(getAdapterExecutionKey(bestAdapter));
            countCache(bestAdapter, false);
            if (cacheAdapters.isEmpty()) {
                setVideoStateCallBack();
            }
            if (bestAdapter.getBiddingType() == AdsBidType.WTF) {
                startAdapterReq(bestAdapter, false, false);
            }
            return getBestCachePrice();
        }

        return candidate.weightedEcpm;
    }

    /**
     * True as soon as anything is cached; stale entries are only found and dropped when a price is
     * read or show runs.
     */
    public boolean isLoaded() {
        return !cacheAdapters.isEmpty();
    }

    /**
     * isRequestAds is set first so later reSetConfig calls re-request out plats, and
     * getCustomParam must run before requestAdapters because it sets mRelaunchReq.
     */
    public void load() {
        isRequestAds = true;
        setRequestAdAdapter();
        getCustomParam();
        requestAdapters();

    }

    private void getCustomParam() {
        if (null != config) {
            // A missing or unparsable cache_number gives 999, and a value of zero or less is also
            // turned into 999.
            int number = PriceFormatter.toInt(config.customParams.get("cache_number"), 999);
            maxCacheCount = number;
            maxCacheCount = maxCacheCount > 0 ? maxCacheCount : 999;
            mSingleExplore = "1".equals(config.customParams.get("load_group_num"));
            // RelaunchReq takes effect only when a stored exploratory price above 0 already
            // exists.
            mRelaunchReq = "1".equals(config.customParams.get("RelaunchReq")) && mExploratoryPrice > 0;
            // Inverted flag: reloads after failure are allowed unless ReqAfterFail is "1".
            mReqAfterFail = !"1".equals(config.customParams.get("ReqAfterFail"));
            mSkipReq = "1".equals(config.customParams.get("SkipReq"));
        }
    }

    /**
     * Copies the config lists before use, expands the main list into tiers, and reconciles each
     * map with stop-then-add. Only the main list is tier-expanded; out plats are matched by raw
     * plat id.
     */
    private void setRequestAdAdapter() {

        List<AdPlatDistribConfig> needReqConfigs = new ArrayList<>();
        List<AdPlatDistribConfig> needReqOutPlatConfigs = new ArrayList<>();
        if (null != config) {
            needReqConfigs = Collections.synchronizedList(new ArrayList<>(config.adPlatDistribConfigs));
            needReqOutPlatConfigs = Collections.synchronizedList(new ArrayList<>(config.outAdPlatDistribConfigs));
        }
        needReqConfigs = prepareAdmobKVExploreWfConfigs(needReqConfigs);
        log("AdmobKVExplore " + isAdmobKVExploreEnabled());
        stopOldPlatAdapter(needReqConfigs);
        addNewPlatAdapter(needReqConfigs);
        stopOldOutPlatAdapter(needReqOutPlatConfigs);
        stopOldOfflineOutPlatAdapter(needReqOutPlatConfigs);
        addOutPlatAdapter(needReqOutPlatConfigs);
        addOfflineOutPlatAdapter(needReqOutPlatConfigs);
        setBidConfig();

    }

    /**
     * Stops and drops adapters whose config is no longer present.
     */
    private void stopOldPlatAdapter(List<AdPlatDistribConfig> adapters) {

        // Matching by execution key means a tier clone survives only while its own tier is still
        // configured.
        Iterator<Map.Entry<Integer, BaseAdapter>> iterator = platAdapters.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, BaseAdapter> entry = iterator.next();
            int platId = entry.getKey();
            boolean isExit = false;
            for (int i = 0; i < adapters.size(); i++) {
                if (platId == getConfigExecutionKey(adapters.get(i))) {
                    isExit = true;
                    break;
                }
            }
            if (!isExit) {
                entry.getValue().stopLoad();
                iterator.remove();
            }
        }
    }

    /**
     * An adapter stays while its platId appears anywhere in the out list, whether that entry is
     * marked offline or not.
     */
    private void stopOldOutPlatAdapter(List<AdPlatDistribConfig> adapters) {

        Iterator<Map.Entry<Integer, BaseAdapter>> iterator = outPlatAdapters.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, BaseAdapter> entry = iterator.next();
            int platId = entry.getKey();
            boolean isExit = false;
            for (int i = 0; i < adapters.size(); i++) {
                if (platId == adapters.get(i).platId) {
                    isExit = true;
                    break;
                }
            }
            if (!isExit) {
                entry.getValue().stopLoad();
                iterator.remove();
            }
        }
    }

    private void stopOldOfflineOutPlatAdapter(List<AdPlatDistribConfig> adapters) {

        Iterator<Map.Entry<Integer, BaseAdapter>> iterator = offlineOutPlatAdapters.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, BaseAdapter> entry = iterator.next();
            int platId = entry.getKey();
            boolean isExit = false;
            for (int i = 0; i < adapters.size(); i++) {
                if (platId == adapters.get(i).platId) {
                    isExit = true;
                    break;
                }
            }
            if (!isExit) {
                entry.getValue().stopLoad();
                iterator.remove();
            }
        }
    }

    /**
     * Existing adapters get the new config, and new ones get reqOutTime. mDefaultPrice only ever
     * moves down and is only touched for new adapters: initBidGroup prices 3.0 then 1.5 give 3.0
     * and then 1.5. The tier map is then rebuilt from every main adapter.
     */
    private void addNewPlatAdapter(List<AdPlatDistribConfig> list) {
        for (int i = 0; i < list.size(); i++) {

            AdPlatDistribConfig adzConfig = list.get(i);
            Class classObj = getAdapterClass(adzConfig.platId);
            if (null != classObj) {
                int adapterKey = getConfigExecutionKey(adzConfig);
                if (platAdapters.containsKey(adapterKey)) {
                    BaseAdapter adapter = platAdapters.get(adapterKey);
                    adapter.reSetConfig(config, adzConfig);
                    platAdapters.put(adapterKey, adapter);
                } else {

                    BaseAdapter adapter = newDAUAdsdapter(classObj, adzConfig);

                    if (null != adapter) {
                        adapter.setReqOutTime(reqOutTime);
                        if (adzConfig.initBidGroup == 1) {
                            mDefaultPrice = (0 >= mDefaultPrice) ? adzConfig.price : Math.min(mDefaultPrice, adzConfig.price);
                        }
                        platAdapters.put(adapterKey, adapter);
                    }

                }

            }

        }

        sortAdaptersByPrice(platAdapters);
        printWfExploreGroups();
    }

    private void addOfflineOutPlatAdapter(List<AdPlatDistribConfig> list) {
        // An empty out list clears the map outright; the stop pass has already stopped these
        // adapters.
        if (list.size() == 0) {
            offlineOutPlatAdapters.clear();
        }
        for (int i = 0; i < list.size(); i++) {

            AdPlatDistribConfig adzConfig = list.get(i);
            Class classObj = getAdapterClass(adzConfig.platId);
            if (null != classObj && isOfflineAdPlatDistribConfig(adzConfig)) {
                if (offlineOutPlatAdapters.containsKey(adzConfig.platId)) {
                    BaseAdapter adapter = offlineOutPlatAdapters.get(adzConfig.platId);
                    adapter.reSetConfig(config, adzConfig);
                    offlineOutPlatAdapters.put(adzConfig.platId, adapter);
                } else {
                    BaseAdapter adapter = newDAUAdsdapter(classObj, adzConfig);
                    if (null != adapter) {
                        adapter.setReqOutTime(reqOutTime);
                        offlineOutPlatAdapters.put(adzConfig.platId, adapter);
                    }

                }

            }

        }
    }

    private void addOutPlatAdapter(List<AdPlatDistribConfig> list) {
        if (list.size() == 0) {
            outPlatAdapters.clear();
        }
        // Rebuilt from scratch because putOutPlat only adds ids.
        floorPlatIds.clear();
        for (int i = 0; i < list.size(); i++) {

            AdPlatDistribConfig adzConfig = list.get(i);
            Class classObj = getAdapterClass(adzConfig.platId);
            if (null != classObj && !isOfflineAdPlatDistribConfig(adzConfig)) {
                if (outPlatAdapters.containsKey(adzConfig.platId)) {
                    BaseAdapter adapter = outPlatAdapters.get(adzConfig.platId);
                    adapter.reSetConfig(config, adzConfig);
                    putOutPlat(adzConfig, adapter);
                } else {
                    BaseAdapter adapter = newDAUAdsdapter(classObj, adzConfig);
                    if (null != adapter) {
                        adapter.setReqOutTime(reqOutTime);
                        putOutPlat(adzConfig, adapter);
                    }

                }

            }
        }
    }

    private void putOutPlat(AdPlatDistribConfig adzConfig, BaseAdapter adapter) {
        if (adzConfig.floorBidGroup == 1) {
            floorPlatIds.add(adzConfig.platId);
        }
        outPlatAdapters.put(adzConfig.platId, adapter);
    }

    /**
     * Clears and refills the tiers on each call, so any tier change requires this rebuild.
     */
    private void sortAdaptersByPrice(HashMap<Integer, BaseAdapter> adapters) {
        BaseAdapter adapter;
        double price;
        pricedAdapters.clear();
        for (Iterator iterator = adapters.values().iterator(); iterator.hasNext(); ) {
            adapter = (BaseAdapter) iterator.next();
            price = getConfigPrice(adapter);
            pricedAdapters.put(price, adapter);
        }
    }

    private void printWfExploreGroups() {
        if (!DebugFlags.debugEnabled || pricedAdapters.isEmpty()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Double, BaseAdapter> entry : pricedAdapters.entrySet()) {
            BaseAdapter adapter = entry.getValue();
            if (adapter == null || adapter.getAdPlatConfig() == null) {
                continue;
            }
            AdPlatDistribConfig platConfig = adapter.getAdPlatConfig();
            PriceTier tier = platConfig.admobKVExploreConfig;
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append("{price=");
            sb.append(entry.getKey());
            sb.append(", platId=");
            sb.append(platConfig.platId);
            sb.append(", tier=");
            sb.append(tier == null ? "-" : tier.getTier());
            sb.append(", requestKey=");
            sb.append(getAdapterExecutionKey(adapter));
            sb.append('}');
        }
        log("-WF explore groups [" + sb + "]");
    }

    private double getConfigPrice(BaseAdapter adapter) {
        // A pending new config takes precedence, so its price decides the tier; keepExplore
        // compares this value against the tier key.
        AdPlatDistribConfig cfg = adapter.getNewAdPlatConfig() == null ? adapter.getAdPlatConfig() : adapter.getNewAdPlatConfig();
        return cfg.price;
    }

    private int getAdapterExecutionKey(BaseAdapter adapter) {
        return AdsUtil.getAdmobKVExecutionKey(adapter);
    }

    private int getConfigExecutionKey(AdPlatDistribConfig config) {
        return AdsUtil.getAdmobKVExecutionKey(config);
    }

    /**
     * Offline out plats start at once unless RelaunchReq is on. Everything else waits for the
     * LogUtils time task registered under this.toString(), which opens a start-type rota round,
     * explores from the stored price if there is one, requests out plats, arms the default explore
     * and starts bidding.
     */
    public void requestAdapters() {

        if (!mRelaunchReq) {
            requestOfflineAdaptersOutPlat();
        }
        LogUtils.getInstance().addTimeTask(this.toString(), new LogUtils.TimeDownListener() {
            @Override
            public void taskTimeDown() {
                rotaRequest(true);
                if (mExploratoryPrice > 0) {
                    isCacheExploratoryPrice = true;
                    startFirstRequest();
                }
                if (!mRelaunchReq) {
                    requestAdaptersOutPlat();
                }
                startDefaultExplore();
                setRequestBid();
            }
        });

    }

    /**
     * Runs only if no stored price started exploration and a default price exists. After 7000 ms,
     * unless something such as a floor ensure load has started exploration meanwhile, it saves the
     * default price when it is higher, then explores. For example stored 0 and default 1.2 saves
     * 1.2 and starts from the tier at or below 1.2.
     */
    private void startDefaultExplore() {
        if (!isCacheExploratoryPrice && null != mHandler && mDefaultPrice > 0) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isCacheExploratoryPrice) {
                        isCacheExploratoryPrice = true;
                        if (mDefaultPrice > mExploratoryPrice) {
                            saveExploratoryPrice(mDefaultPrice);
                        }

                        startFirstRequest();
                    }
                }
            }, 7000L);
        }
    }

    private void startFirstRequest() {
        requestAdaptersByPrice(true);
        startBidExplore();
    }


    /**
     * Starts its adapters one at a time. Each run handles the next one, skipping those already
     * requesting or loaded, then reposts itself 3000 ms later until the list is used up. Two
     * adapters posted at delay 0 start at 0 s and 3 s, and a last run at 6 s ends the chain.
     */
    private class GroupLoadRunnable implements Runnable {
        private int count = 0;
        /**
         * Set on the first run; a started loader is not cancelled by a newer one and keeps walking
         * its own list.
         */
        private boolean start = false;

        List<BaseAdapter> adapters = new ArrayList<>();

        public void addAdapter(BaseAdapter adapter) {
            adapters.add(adapter);
        }

        public boolean isStart() {
            return start;
        }

        @Override
        public void run() {
            start = true;
            if (count < adapters.size()) {
                BaseAdapter adapter = adapters.get(count);
                count++;
                if (null != adapter && !adapter.getStateRequest() && !adapter.getStateSuccess()) {

                    adapter.handle(0);
                }
                mHandler.postDelayed(this, 3000);
            }
        }
    }

    /**
     * requestingAdapters is cleared before the cap check, so once the cap is reached no round is
     * pending and checkRequestComplete does nothing. Explore rounds post with no delay, and
     * conservative rounds may wait 30 s. checkPlatSuccess runs before posting, so a round can be
     * closed by an ad already cached.
     */
    private void requestAdaptersByPrice(boolean explore) {
        if (null == pricedAdapters || pricedAdapters.isEmpty()) {
            return;
        }

        if (null != mGroupLoadRunable && !mGroupLoadRunable.start) {
            mHandler.removeCallbacks(mGroupLoadRunable);
        }

        requestingAdapters.clear();
        if (exceedMaxCache()) {
            return;
        }
        long delayTime = 0;
        mGroupLoadRunable = new GroupLoadRunnable();
        if (explore) {
            exploratoryRequest(mGroupLoadRunable, mExploratoryPrice);
        } else {
            delayTime = conservativeRequest(mGroupLoadRunable, mConservativePrice);
        }
        checkPlatSuccess();
        if (mHandler != null && !requestingAdapters.isEmpty() && !mGroupLoadRunable.adapters.isEmpty()) {
            mHandler.postDelayed(mGroupLoadRunable, delayTime);
        }
    }

    /**
     * Takes the tier strictly below the baseline; with tiers 1, 2, 4 and baseline 4 it requests 2,
     * then 1. Below the lowest tier, RelaunchReq requests the out plats; otherwise the lowest tier
     * is retried after 30000 ms.
     */
    private long conservativeRequest(GroupLoadRunnable runnable, double price) {

        long delayTime = 0;
        Double tierKey = pricedAdapters.lowerKey(price);
        if (null != tierKey) {
            mConservativePrice = tierKey;
            addAdapterRequest(runnable, tierKey, false, false);
        } else {
            if (mRelaunchReq) {
                requestAdaptersOutPlat();
                requestOfflineAdaptersOutPlat();
            } else {
                delayTime = 30000;
                addAdapterRequest(runnable, pricedAdapters.firstKey(), false, false);
            }
        }

        return delayTime;
    }

    /**
     * Starts from the highest tier at or below the stored price: with tiers 1, 2, 4 and price 3
     * that is 2, which also becomes the conservative baseline. A price below every tier requests
     * nothing. That tier may climb on load only in single-explore or SkipReq mode and only if it
     * is not the top tier.
     */
    private void exploratoryRequest(GroupLoadRunnable runnable, double price) {
        double nextKey;
        Double tierKey = pricedAdapters.floorKey(price);
        if (null != tierKey) {
            nextKey = tierKey;
            mConservativePrice = nextKey;
            boolean canExplore = (mSingleExplore || mSkipReq) && nextKey < pricedAdapters.lastKey() ? true : false;
            addAdapterRequest(runnable, nextKey, true, canExplore);
            if (!mSingleExplore) {
                extraExplore(runnable, nextKey);
            }
        }
    }

    /**
     * Adds a neighbour tier: the next one above with climbing on, or, when already at the top, the
     * one below, which also lowers the baseline. With tiers 1, 2, 4, key 2 adds 4, and key 4 adds
     * 2.
     */
    private void extraExplore(GroupLoadRunnable runnable, double nextKey) {
        if (nextKey < pricedAdapters.lastKey()) {
            Double tierKey = pricedAdapters.higherKey(nextKey);
            if (null != tierKey) {
                addAdapterRequest(runnable, tierKey, true, true);
            }
        } else {
            Double tierKey = pricedAdapters.lowerKey(nextKey);
            if (null != tierKey) {
                mConservativePrice = tierKey;
                addAdapterRequest(runnable, tierKey, true, false);
            }
        }
    }

    /**
     * Counts only cached explore plats, so bidding and ensure adapters never fill the cap.
     */
    private boolean exceedMaxCache() {
        return mExploreCacheCount >= maxCacheCount;
    }

    /**
     * Resets the retry counter, and allows reload only when both the caller and ReqAfterFail
     * permit it. Only idle adapters that are not showing are queued, but every found adapter joins
     * requestingAdapters, so its later result still triggers checkRequestComplete. An explore
     * adapter already loaded climbs at once, from its loaded price with SkipReq or else from its
     * config price.
     */
    private void addAdapterRequest(GroupLoadRunnable runnable, double price, boolean reload, boolean explore) {
        BaseAdapter adapter = pricedAdapters.get(price);
        if (null != adapter) {
            adapter.reLoadTime = 0;
            setAdapterReqType(adapter, reload && mReqAfterFail, explore);
            if (!adapter.getStateRequest() && !adapter.getStateSuccess() && adapter != mShowAdapter) {
                adapter.setStateStart();
                runnable.addAdapter(adapter);
            }
            if (explore && adapter.getStateSuccess()) {
                if (mSkipReq) {
                    keepExplore(adapter.getAdPrice(), false);
                } else {
                    keepExplore(adapter.getAdPlatConfig().price);
                }
            }
            if (rotaReporting) {
                rotaReportPlatIds.add(adapter.getAdPlatId());
            }
            requestingAdapters.put(getAdapterExecutionKey(adapter), adapter);
        }
    }

    private void setAdapterReqType(BaseAdapter adapter, boolean canReload, boolean explore) {
        adapter.setCanReload(canReload);
        adapter.setCanExplore(explore);
    }

    private void keepExplore(double price) {
        keepExplore(price, true);
    }

    /**
     * toHigh looks for the strictly higher tier; otherwise it looks for the tier at or below a
     * loaded price. A loaded tier recurses onward, and an idle tier is started. With SkipReq and
     * tiers 1, 2, 4, a tier-2 ad loaded at 4.5 leads to tier 4; one loaded at 2.3 maps back to
     * tier 2 and then climbs to 4. The walk ends past the top tier or at a tier that is requesting
     * or showing.
     */
    private void keepExplore(double price, boolean toHigh) {
        Double tierKey;
        if (toHigh) {
            tierKey = pricedAdapters.higherKey(price);
        } else {
            tierKey = pricedAdapters.floorKey(price);
        }
        if (null != tierKey) {
            BaseAdapter adapter = pricedAdapters.get(tierKey);
            if (adapter.getStateSuccess()) {
                if (mSkipReq && getConfigPrice(adapter) != tierKey) {
                    keepExplore(adapter.getAdPrice(), false);
                } else {
                    keepExplore(tierKey);
                }
            } else {
                if (!adapter.getStateRequest() && adapter != mShowAdapter && !adapter.getStateRequest()) {
                    startAdapterReq(adapter, false, true);
                }
            }
        }
    }

    /**
     * Once the cap is reached, only ensure == 1 adapters still start; for any other adapter the
     * call does nothing.
     */
    private void startAdapterReq(BaseAdapter adapter, boolean canReload, boolean canExplore) {
        if (!exceedMaxCache() || adapter.getAdPlatConfig().ensure == 1) {
            setAdapterReqType(adapter, canReload, canExplore);
            adapter.handle(0);
        }
    }

    /**
     * Caches by execution key and raises the stored price when beaten; for example stored 2.0 and
     * a load at 2.6 persist 2.6, so the next explore starts from the tier at or below 2.6. For
     * waterfall adapters, a floor ensure load starts the first exploration if it has not begun and
     * can close a low round, while an explore adapter keeps climbing. Bidding results go to
     * notifyBidLoadComplete.
     */
    public void onAdLoaded(BaseAdapter adapter) {
        cacheAdapters.put(getAdapterExecutionKey(adapter), adapter);
        countCache(adapter, true);
        if (adapter.getAdPrice() > mExploratoryPrice) {
            saveExploratoryPrice(adapter.getAdPrice());
        }
        if (adapter.getBiddingType() == AdsBidType.WTF) {
            if (requestingAdapters.containsKey(getAdapterExecutionKey(adapter))) {
                checkRequestComplete();
            }
            if (rotaReportPlatIds.contains(adapter.getAdPlatId())) {
                rotaRequestSuccess(true);
            }
            if (adapter.getAdPlatConfig().ensure == 1 && adapter.getAdPlatConfig().floorBidGroup == 1) {
                if (!isCacheExploratoryPrice) {
                    isCacheExploratoryPrice = true;
                    startFirstRequest();
                }
                rotaRequestSuccess(false);
            } else if (adapter.canExplore()) {
                if (mSkipReq) {
                    keepExplore(adapter.getAdPrice(), false);
                } else {
                    keepExplore(adapter.getAdPlatConfig().price);
                }
            }
        } else {
            notifyBidLoadComplete(adapter, true);
        }

    }

    public void onAdBidPrice(BaseAdapter adapter) {
        notifyBidSuccess(adapter);
    }

    /**
     * Every add to or removal from the cache must pass through here, or the cap drifts; only
     * non-bidding, non-ensure adapters count.
     */
    private void countCache(BaseAdapter adapter, boolean add) {
        if (isExplorePlat(adapter)) {
            if (add) {
                mExploreCacheCount++;
            } else {
                mExploreCacheCount--;
            }
        }
    }

    private boolean isExplorePlat(BaseAdapter adapter) {
        if (adapter.isBidding() || adapter.getAdPlatConfig().ensure == 1) {
            return false;
        }
        return true;
    }

    /**
     * Ensure adapters retry with a growing delay of 30000 ms times the attempt number, so 30 s,
     * then 60 s, with no limit. Others retry at once at most twice, and only when reload is
     * allowed; addAdapterRequest resets that counter.
     */
    public void onAdFailedToLoad(BaseAdapter adapter) {
        if (adapter.getBiddingType() == AdsBidType.WTF) {
            if (requestingAdapters.containsKey(getAdapterExecutionKey(adapter))) {
                checkRequestComplete();
            }

            if (adapter.getAdPlatConfig().ensure == 1) {
                adapter.reLoad(30000 * (++adapter.reLoadTime));
            } else {
                if (adapter.canReload()) {
                    if (adapter.reLoadTime < 2) {
                        adapter.reLoadTime++;
                        startAdapterReq(adapter, adapter.canReload(), adapter.canExplore());
                    }
                }
            }

        } else {
            notifyBidLoadComplete(adapter, false);
        }

    }

    /**
     * Any failed adapter of the round other than the one showing moves the waterfall one tier
     * down. The break is needed because requestAdaptersByPrice clears and refills the map being
     * iterated.
     */
    public void checkRequestComplete() {
        if (null == requestingAdapters || requestingAdapters.isEmpty()) {
            return;
        }
        Iterator iterator = requestingAdapters.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            int platId = (int) entry.getKey();
            BaseAdapter adapter1 = (BaseAdapter) entry.getValue();
            if (adapter1.getStateFail() && adapter1 != mShowAdapter) {
                requestAdaptersByPrice(false);
                break;
            }
        }

    }

    public void onAdStarted(BaseAdapter adapter) {
        // Saves the shown price even when it is lower, so the stored exploratory price can also
        // fall; prices of 0 or less are ignored.
        saveExploratoryPrice(adapter.getAdPrice());


    }

    /**
     * mShowAdapter is cleared first so the closed adapter passes the request filters again. Then a
     * new rota round and an explore round start, and the closed adapter is replaced: an ensure out
     * plat reloads at once if API gating allows, and any other adapter restarts unless the current
     * round already holds it.
     */
    public void onAdClosed(BaseAdapter adapter) {
        mShowAdapter = null;
        if (adapter.getAdPrice() > mExploratoryPrice) {
            saveExploratoryPrice(adapter.getAdPrice());
        }
        rotaRequest(false);
        requestAdaptersByPrice(true);
        super.closeBid(adapter);
        if (!adapter.isBidding()) {
            if (adapter.getAdPlatConfig().ensure == 1 && containsOutPlat(adapter)) {
                adapter.reLoadTime = 0;
                if (canRequestApiAds(adapter.getAdPlatId(), adapter.getAdzConfig(), adapter)) {
                    adapter.reLoad(0);
                }
            } else if (!requestingAdapters.containsKey(getAdapterExecutionKey(adapter))) {
                startAdapterReq(adapter, false, false);
            }

        }
        checkRequestApiAdsPlat();

    }

    /**
     * Needs a stored price; bidding restarts only when requests are not stopped for lack of
     * network.
     */
    @Override
    public void onAdCloseRequest() {

        if (mExploratoryPrice <= 0) {
            return;
        }
        isCacheExploratoryPrice = true;
        rotaRequest(false);
        startFirstRequest();
        if (!LogUtils.getInstance().isStopRequestWithNoNet()) {
            setRequestBid();
        }
    }

    /**
     * Delay mode is on when adzType is 4 with an api_show_delay above 0 seconds (for example "1.5"
     * gives 1500 ms), or when api_show_interval or api_show_multiple is above 0. A missing
     * api_show_delay gives -1 s, which is -1000 ms, so it counts as off. Only idle API-plat out
     * adapters that canRequestApiAds allows are started.
     */
    private void checkRequestApiAdsPlat() {
        long showDelayTime = PriceFormatter.toLong(PriceFormatter.toDouble(config.customParams.get("api_show_delay"), -1) * 1000.0, -1);
        boolean isDelayTimeRequest = config.adzType == 4 && showDelayTime > 0 ? true : false;
        if (!isDelayTimeRequest) {
            int intervalTime = PriceFormatter.toInt(config.customParams.get("api_show_interval"), -1);
            double multipleTime = PriceFormatter.toDouble(config.customParams.get("api_show_multiple"), -1);
            isDelayTimeRequest = intervalTime > 0 || multipleTime > 0 ? true : false;
        }
        if (!isDelayTimeRequest) {
            return;
        }
        BaseAdapter adapter;
        Iterator iterator = outPlatAdapters.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            adapter = (BaseAdapter) entry.getValue();
            log(" checkRequestApiAdsPlat getStateRequest " + adapter.getStateRequest() + " adapter.getStateSuccess() " + adapter.getStateSuccess() + " !adapter.reloading " + !adapter.reloading
                    + " adapter != mShowAdapter " + (adapter != mShowAdapter) + " canRequestApiAds(adapter.getAdPlatId(), adapter.getAdzConfig()) " + canRequestApiAds(adapter.getAdPlatId(), adapter.getAdzConfig(), adapter)
                    + " platId " + adapter.getAdPlatId()
            );
            if (AdsUtil.getInstance().isApiAdsPlat(adapter.getAdPlatId()) && !adapter.getStateRequest()
                    && !adapter.getStateSuccess() && adapter != mShowAdapter
                    && !adapter.reloading && canRequestApiAds(adapter.getAdPlatId(), adapter.getAdzConfig(), adapter)) {
                adapter.handle(0);
            }
        }
    }

    /**
     * Same idle and gating test as checkRequestApiAdsPlat, but for every online out plat and with
     * no delay-mode condition.
     */
    private void requestAdaptersOutPlat() {
        if (outPlatAdapters.isEmpty()) {
            return;
        }
        for (Map.Entry<Integer, BaseAdapter> entry : outPlatAdapters.entrySet()) {
            BaseAdapter adapter = entry.getValue();
            log(" requestAdaptersOutPlat getStateRequest " + adapter.getStateRequest() + " adapter.getStateSuccess() " + adapter.getStateSuccess() + " !adapter.reloading " + !adapter.reloading
                    + " adapter != mShowAdapter " + (adapter != mShowAdapter) + " canRequestApiAds(adapter.getAdPlatId(), adapter.getAdzConfig()) " + canRequestApiAds(adapter.getAdPlatId(), adapter.getAdzConfig(), adapter)
            );
            if (!adapter.getStateRequest() && !adapter.getStateSuccess() && adapter != mShowAdapter
                    && !adapter.reloading && canRequestApiAds(adapter.getAdPlatId(), adapter.getAdzConfig(), adapter)) {
                adapter.handle(0);
            }
        }
    }

    /**
     * Offline out plats skip the canRequestApiAds check.
     */
    private void requestOfflineAdaptersOutPlat() {
        if (offlineOutPlatAdapters.isEmpty()) {
            return;
        }
        for (Map.Entry<Integer, BaseAdapter> entry : offlineOutPlatAdapters.entrySet()) {
            BaseAdapter adapter = entry.getValue();
            if (!adapter.getStateRequest() && !adapter.getStateSuccess() && adapter != mShowAdapter && !adapter.reloading) {
                adapter.handle(0);
            }
        }
    }

    private boolean containsOutPlat(BaseAdapter adapter) {
        return outPlatAdapters.containsKey(adapter.getAdPlatId()) || offlineOutPlatAdapters.containsKey(adapter.getAdPlatId());
    }

    /**
     * Closes any open round as failed, then opens a new round with an empty plat list. A non-start
     * round is low when the stored price is below the lowest tier and high otherwise: with tiers
     * 1, 2, 4, price 0.5 gives low and 3 gives high. With no tiers, the type stays as it was in
     * the previous round.
     */
    private void rotaRequest(boolean start) {
        rotaRequestFall();
        rotaReporting = true;
        rotaReportPlatIds.clear();
        reportRotaRequestAd();
        if (!start) {
            if (null == pricedAdapters || pricedAdapters.isEmpty()) {
                return;
            }
            setRotaReportType(mExploratoryPrice < pricedAdapters.firstKey() ? ROTA_LOW_EXPLORE_REPORT
                    : ROTA_HIGH_EXPLORE_REPORT);
        } else {
            setRotaReportType(ROTA_START_REPORT);
        }

    }

    private void setRotaReportType(int reportType) {
        rotaReportType = reportType;
    }

    private void rotaRequestFall() {
        if (rotaReporting) {
            reportRotaRequestAdFail(startRotaTime);
        }
    }

    /**
     * Reports success once and closes the round; later successes are ignored until rotaRequest
     * opens the next one.
     */
    private void rotaRequestSuccess(boolean explore) {
        if (!rotaReporting || !needReportRotaSuccess(explore)) {
            return;
        }
        rotaReporting = false;
        reportRotaRequestAdSuccess();
        rotaReportPlatIds.clear();
    }

    /**
     * A start round accepts either kind of success, a high round only explore loads, and a low
     * round only floor ensure loads.
     */
    private boolean needReportRotaSuccess(boolean explore) {
        if (explore) {
            return rotaReportType == ROTA_HIGH_EXPLORE_REPORT || rotaReportType == ROTA_START_REPORT;
        } else {
            return rotaReportType == ROTA_LOW_EXPLORE_REPORT || rotaReportType == ROTA_START_REPORT;
        }
    }


    /**
     * Lets a round succeed at once when a matching ad is already cached: a high round checks the
     * plats requested in this round, and other rounds check floorPlatIds.
     */
    private void checkPlatSuccess() {
        if (!rotaReporting) {
            return;
        }
        boolean loaded;
        if (rotaReportType == ROTA_HIGH_EXPLORE_REPORT) {
            loaded = loadPlatSuccess(rotaReportPlatIds);
        } else {
            loaded = loadPlatSuccess(floorPlatIds);
        }

        if (loaded) {
            rotaRequestSuccess(rotaReportType == ROTA_HIGH_EXPLORE_REPORT);
        }
    }

    /**
     * True if any cached adapter has one of the ids; an empty cache or an empty id list gives
     * false.
     */
    private boolean loadPlatSuccess(List<Integer> platIds) {
        if (!cacheAdapters.isEmpty()) {
            for (int adPlatId : platIds) {
                for (BaseAdapter adapter : cacheAdapters.values()) {
                    if (null != adapter && adapter.getAdPlatId() == adPlatId) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * With maxbid_report set to anything but its default 1, both values become 0. Otherwise the
     * second price is the best other cached price, and the backup is the best price among adapters
     * with a different getPriceAdzPlat, or the backup of an isMaxPlat adapter sharing it. For
     * example, others at 3.0 (same priceAdzPlat, not max) and 2.0 (different) give 3.0 and 2.0.
     * Shared pools then raise both values, and isMaxId plats also fold in their own second-bid
     * fields.
     */
    private void setShowAdapterSecondPrice(BaseAdapter adapter) {
        if (null == adapter) {
            return;
        }
        if (PriceFormatter.toLong(config.customParams.get("maxbid_report"), 1) != 1) {
            adapter.setMaxSecondPrice(0);
            adapter.setMaxSecondPriceBackUp(0);
            return;
        }
        int platId = adapter.getAdPlatId();
        int priceAdzPlat = adapter.getPriceAdzPlat();
        double maxBidPrice = 0;
        double maxBidBackUpPrice = 0;

        if (AdsUtil.getInstance().isMaxId(platId)) {
            maxBidPrice = adapter.second_max_bid_price;
            maxBidBackUpPrice = adapter.second_max_bid_price_backup;
        }
        double secondMaxPrice = 0;
        double secondMaxBackUpPrice = 0;
        for (BaseAdapter ad : cacheAdapters.values()) {
            if (adapter == ad || ad == null) {
                continue;
            }
            double adPrice = ad.getAdPrice();
            secondMaxPrice = Math.max(secondMaxPrice, adPrice);
            if (ad.getPriceAdzPlat() != priceAdzPlat) {
                secondMaxBackUpPrice = Math.max(secondMaxBackUpPrice, adPrice);
            } else if (ad.isMaxPlat()) {
                secondMaxBackUpPrice = Math.max(secondMaxBackUpPrice, ad.second_max_bid_price_backup);
            }
        }

        String currentScenePoolCode = DauShowAdsManager.getInstance().getCurrentShowAdsCode(config.adzCode);
        HashSet<String> poolShaders = AdzManager.getInstance().getIntVideoSharedCachePoolCode(currentScenePoolCode);

        if (poolShaders != null) {
            boolean isDisableVideo = TextUtils.equals(currentScenePoolCode, "INTERSTITAL") && !AdzManager.getInstance().currentSceneCanVideoAllToIn1(0.0);
            boolean isDisableInt = TextUtils.equals(currentScenePoolCode, "VIDEO") && !AdzManager.getInstance().currentSceneCanIntAllToVideo1();
            log(" setShowAdapterSecondPrice isDisableVideo " + isDisableVideo + " isDisableInt " + isDisableInt);
            for (String poolShareCode : poolShaders) {
                // Skips this slot's own pool, empty codes, and pools of the other ad type when the
                // current scene does not allow that type.
                if (TextUtils.equals(poolShareCode, config.adzCode) || TextUtils.isEmpty(poolShareCode)
                        || (isDisableInt && poolShareCode.contains("INTERSTITAL"))
                        || (isDisableVideo && poolShareCode.contains("VIDEO"))
                ) {
                    continue;
                }
                HashMap<String, Double> price = AdzManager.getInstance().getIntVideoSecondPrice(adapter, poolShareCode);
                if (price == null || price.isEmpty()) {
                    continue;
                }
                double maxPrice = PriceFormatter.toDouble(price.get("second_price_max"), 0);
                secondMaxPrice = Math.max(maxPrice, secondMaxPrice);
                secondMaxBackUpPrice = Math.max(PriceFormatter.toDouble(price.get("second_price_backup"), 0), secondMaxBackUpPrice);
            }
        }

        adapter.setMaxSecondPrice(Math.max(secondMaxPrice, maxBidPrice));
        adapter.setMaxSecondPriceBackUp(Math.max(secondMaxBackUpPrice, maxBidBackUpPrice));
        log("setShowAdapterSecondPrice maxSecondPrice " + Math.max(secondMaxPrice, maxBidPrice) + " maxSecondPriceBackUp " + Math.max(secondMaxBackUpPrice, maxBidBackUpPrice));
    }

    /**
     * Stale candidates are handled through startShow and showNext, which drop them and call show
     * again until one shows or the cache is empty.
     */
    public void show(AdShowCallback adShowCallback) {
        if (cacheAdapters.isEmpty()) {
            return;
        }

        printPriceList();
        AdCandidate candidate = selectShowAdapterResult();
        BaseAdapter adapter = candidate == null ? null : candidate.adapter;
        if (adapter != null) {
            startShow(candidate, adShowCallback);
        }
    }

    /**
     * Weighted eCPM is real eCPM times weight divided by 100; for example 5.0 at weight 80 gives
     * 4.0 and loses to 3.6 at weight 120, which gives 4.32. The weight for each plat and adz type
     * pair is fetched once per call.
     */
    private AdCandidate selectShowAdapterResult() {
        Map<Long, Double> platWeightPercentCache = new HashMap<>();
        AdCandidate result = null;
        int adzType = getAdQualityAdzType();
        for (BaseAdapter adapter : cacheAdapters.values()) {
            if (!canJoinShowSelection(adapter)) {
                continue;
            }
            double realEcpm = adapter.getAdPrice();
            int platId = adapter.getAdQualityAdzPlat();
            double weightPercent = getCachedWeightPercent(platWeightPercentCache, platId, adzType);

            double weightedEcpm = calculateWeightedEcpm(realEcpm, weightPercent);
            result = selectBetterResult(result, adapter, platId, realEcpm, weightedEcpm, weightPercent);
        }
        return result;
    }

    private boolean canJoinShowSelection(BaseAdapter adapter) {
        return !isOfflineAdPlatDistribConfig(adapter.getAdPlatConfig()) || !LogUtils.getInstance().getNetStatus() || !isOfflineControl();
    }

    private double getCachedWeightPercent(Map<Long, Double> platWeightPercentCache, int platId, int adzType) {
        Long cacheKey = buildWeightCacheKey(platId, adzType);
        Double weightPercent = platWeightPercentCache.get(cacheKey);
        if (weightPercent == null) {
            weightPercent = AdQualityCalculator.getWeightPercent(platId, adzType);
            platWeightPercentCache.put(cacheKey, weightPercent);
        }
        return weightPercent;
    }

    private long buildWeightCacheKey(int platId, int adzType) {
        // Puts the plat id in the high 32 bits and the adz type in the low 32; the mask stops a
        // negative adz type from spreading its sign. Plat 5 with type 4 gives 0x0000000500000004.
        return ((long) platId << 32) ^ (adzType & 0xFFFFFFFFL);
    }

    private double calculateWeightedEcpm(double realEcpm, double weightPercent) {
        return realEcpm * weightPercent / 100.0;
    }

    /**
     * Updates the running best in place; the highest real eCPM is tracked before the winner check,
     * so it covers losing candidates as well.
     */
    private AdCandidate selectBetterResult(AdCandidate currentBest, BaseAdapter candidateAdapter, int platId,
                                           double selectedRealEcpm, double weightedEcpm, double weightPercent) {
        if (currentBest == null) {
            return createSelectionResult(candidateAdapter, platId, selectedRealEcpm, weightedEcpm, weightPercent);
        }

        updateHighestRealEcpmContext(currentBest, candidateAdapter, platId, selectedRealEcpm, weightPercent);
        if (shouldUseCandidate(candidateAdapter, selectedRealEcpm, weightedEcpm, currentBest)) {
            currentBest.adapter = candidateAdapter;
            currentBest.selectedRealEcpm = selectedRealEcpm;
            currentBest.weightedEcpm = weightedEcpm;
            currentBest.weightPercent = weightPercent;
            currentBest.reportContext.showWeight = weightPercent;
        }
        return currentBest;
    }

    private AdCandidate createSelectionResult(BaseAdapter adapter, int platId, double selectedRealEcpm,
                                              double weightedEcpm, double weightPercent) {
        AdCandidate candidate = new AdCandidate();
        candidate.adapter = adapter;
        candidate.selectedRealEcpm = selectedRealEcpm;
        candidate.weightedEcpm = weightedEcpm;
        candidate.weightPercent = weightPercent;
        candidate.reportContext = new HighestAdContext(platId, adapter.getAdzCode(), selectedRealEcpm, weightPercent, weightPercent);
        return candidate;
    }

    private void updateHighestRealEcpmContext(AdCandidate candidate, BaseAdapter candidateAdapter, int candidatePlatId,
                                              double selectedRealEcpm, double weightPercent) {
        HighestAdContext reportContext = candidate.reportContext;
        if (selectedRealEcpm > reportContext.highestValue) {
            reportContext.highestPlatform = candidatePlatId;
            reportContext.highestAdzCode = candidateAdapter.getAdzCode();
            reportContext.highestValue = selectedRealEcpm;
            reportContext.highestWeight = weightPercent;
        }
    }

    /**
     * Switches only on a strict gain in weighted eCPM, then in real eCPM; on a full tie the result
     * matches selectAdapter's tie rule, so both selection paths agree.
     */
    private boolean shouldUseCandidate(BaseAdapter adapter, double adapterPrice, double bestWeightPrice, AdCandidate currentBest) {
        if (bestWeightPrice > currentBest.weightedEcpm) {
            return true;
        } else if (bestWeightPrice < currentBest.weightedEcpm) {
            return false;
        } else {
            // Equal weighted eCPM: fall back to the real eCPM
            if (adapterPrice > currentBest.selectedRealEcpm) {
                return true;
            } else if (adapterPrice < currentBest.selectedRealEcpm) {
                return false;
            }
        }
        BaseAdapter bestAdapter = currentBest.adapter;
        // Equal prices: lower priority wins, then the lower show share among equal-priority waterfall adapters
        return !(bestAdapter != null && adapter.getAdPriority() >= bestAdapter.getAdPriority() &&
                (adapter.isBidding() || bestAdapter.isBidding() || adapter.getAdPriority() != bestAdapter.getAdPriority() ||
                        !(adapter.getShowNumPercent() < bestAdapter.getShowNumPercent())));
    }

    private int getAdQualityAdzType() {
        // Falls back to 0 when no config is set.
        return config != null ? config.adzType : 0;
    }

    /**
     * The adapter is marked as showing before the callback so request paths leave it alone, and
     * its second prices are set before it leaves the cache. If it is no longer loaded, a waterfall
     * adapter is requested again and the next candidate is tried.
     */
    private void startShow(AdCandidate candidate, AdShowCallback adShowCallback) {
        BaseAdapter adapter = candidate.adapter;
        if (adapter.isLoaded()) {
            mShowAdapter = adapter;
            adShowCallback.onAdSuccessShow(adapter.getAdPrice());
            adapter.addFullScreenView();
            setShowAdapterSecondPrice(adapter);
            checkApiParameter(adapter);
            adapter.setAdQualityReportContext(candidate.reportContext);
            adapter.startShowAd();
            cacheAdapters.remove(getAdapterExecutionKey(adapter));
            countCache(adapter, false);
            if (cacheAdapters.isEmpty()) {
                if (config.adzType == 4 || config.adzType == 1) {
                    setVideoStateCallBack();
                }
            }
            return;
        }
        if (adapter.getBiddingType() == AdsBidType.WTF) {
            startAdapterReq(adapter, false, false);
        }
        showNext(adapter, adShowCallback);
    }

    /**
     * Drops the stale adapter; an empty cache reports failure with a fixed message, otherwise show
     * selects again.
     */
    private void showNext(BaseAdapter adapter, AdShowCallback adShowCallback) {
        cacheAdapters.remove(getAdapterExecutionKey(adapter));
        countCache(adapter, false);

        if (cacheAdapters.isEmpty()) {
            adShowCallback.onAdFailedToShow("\u89c6\u9891\u5168\u90e8\u64ad\u653e\u5b8c");
        } else {
            show(adShowCallback);
        }
    }

    /**
     * Prices of 0 or less are ignored, so once a positive price is stored it never returns to 0;
     * it is saved as the double's string form that initAd parses back.
     */
    @Override
    public void saveExploratoryPrice(double price) {
        if (price > 0) {
            mExploratoryPrice = price;
            SharedPreferencesUtil.getInstance().setString(AdType + EXPLORATORY_PRICE_NAME, mExploratoryPrice + "");

        }
    }

    protected int getShowOutTime() {
        // The showing adapter's own timeout wins; otherwise the 4000 ms default is used.
        int time = 0;
        if (mShowAdapter != null) {
            time = mShowAdapter.getShowOutTime();
        } else {
            time = showOutTime;
        }

        return time;
    }

    /**
     * Counts in-flight main and online out adapters plus requestPlatIdAdapters; offline out
     * adapters are not counted.
     */
    @Override
    public int getRequestAdsCount() {
        int count = 0;
        List<BaseAdapter> baseAdapterList = new ArrayList<BaseAdapter>(platAdapters.values());
        for (BaseAdapter adapter : baseAdapterList) {
            if (adapter != null){
                if (adapter.getStateRequest()){
                    count++;
                }
            }

        }

        List<BaseAdapter> outAdapterList = new ArrayList<BaseAdapter>(outPlatAdapters.values());
        for (BaseAdapter adapter : outAdapterList) {
            if (adapter != null) {
                if (adapter.getStateRequest()) {
                    count++;
                }
            }

        }

        count += requestPlatIdAdapters.size();

        return count;
    }

    public boolean isRequestAds() {
        return isRequestAds;
    }


    public interface AdShowCallback {
        /**
         * Receives the raw price of the adapter about to show.
         */
        void onAdSuccessShow(double maxPrice);

        void onAdFailedToShow(String msg);
    }

    /**
     * Lifecycle events are forwarded only to the adapter currently showing.
     */
    public void resume() {
        if (mShowAdapter != null) {
            mShowAdapter.onResume();
        }
    }

    public void pause() {
        if (mShowAdapter != null) {
            mShowAdapter.onPause();
        }
    }

    /**
     * Serves another slot's pool query and returns null when reporting is off or the adapter
     * belongs to this slot. Unlike setShowAdapterSecondPrice, it includes every cached adapter,
     * and its keys match what setShowAdapterSecondPrice reads back from AdzManager.
     */
    @Override
    public HashMap<String, Double> getIntVideoSecondPrice(BaseAdapter adapter) {
        if (adapter == null || PriceFormatter.toLong(config.customParams.get("maxbid_report"), 1) != 1) {
            return null;
        }
        if (TextUtils.equals(adapter.getAdzCode(), config.adzCode)) {
            return null;
        }

        int priceAdzPlat = adapter.getPriceAdzPlat();
        double secondMaxPrice = 0;
        double secondMaxBackUpPrice = 0;

        for (BaseAdapter ad : cacheAdapters.values()) {
            if (ad == null) {
                continue;
            }
            double adPrice = ad.getAdPrice();
            secondMaxPrice = Math.max(secondMaxPrice, adPrice);
            if (ad.getPriceAdzPlat() != priceAdzPlat) {
                secondMaxBackUpPrice = Math.max(secondMaxBackUpPrice, adPrice);
            } else if (ad.isMaxPlat()) {
                secondMaxBackUpPrice = Math.max(secondMaxBackUpPrice, ad.second_max_bid_price_backup);
            }
        }
        HashMap<String, Double> data = new HashMap<>();
        data.put("second_price_max", secondMaxPrice);
        data.put("second_price_backup", secondMaxBackUpPrice);
        printPriceList();

        return data;
    }
}
