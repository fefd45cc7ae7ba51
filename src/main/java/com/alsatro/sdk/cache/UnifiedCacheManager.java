/*
 * Keeps ready-made ads in one list per ad type and hands them back by ad slot id. cacheAd adds an
 * entry under the strategy's per-type limit and order, and markRendered flags a matching entry as
 * used. takeCached removes the first matching ready entry, and takeAndRender does the same, then
 * binds the ad to the caller's tracker and records a cache hit. Each list is also the lock these
 * methods hold, so a check and the removal after it cannot interleave with another writer.
 * Failures inside are swallowed and show only as a skipped write or a null result.
 */
package com.alsatro.sdk.cache;

import android.content.Context;

import com.alsatro.sdk.ad.BaseAd2;
import com.alsatro.sdk.ad3.AdSession2;
import com.alsatro.sdk.ad3.AdType;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.metrics.AdChainMetricsImpl;
import com.alsatro.sdk.metrics.NetworkMetricsImpl;
import com.alsatro.sdk.metrics4.MetricsCollector;
import com.alsatro.sdk.chain.AdChainTracker;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 统一缓存管理器
 * 按广告类型管理缓存的广告条目
 */
public class UnifiedCacheManager {

    /** 日志标签 */
    public static final String TAG = "UnifiedCacheManager";
    // 按广告类型划分的缓存列表
    public final Map<AdType, CopyOnWriteArrayList<CacheEntry>> cachesByType = new ConcurrentHashMap<>();
    // 缓存策略
    public final CacheStrategy policy;

    /**
     * The strategy is consulted on every add for whether a type may be cached, its entry limit and
     * its sort order.
     */
    public UnifiedCacheManager(CacheStrategy policy) {
        this.policy = policy;
    }

    /**
     * 缓存广告
     *
     * @param ad 广告实体
     */
    public <T> void cacheAd(String adId, AdType adType, T ad, BaseAd2 baseAd) {

        // 参数检查
        if (adId == null || adType == null || ad == null) {
            AdLogger.logError("UnifiedCacheManager cacheAd: 参数为空，跳过缓存");
            return;
        }

        // 检查是否可缓存
        if (!policy.isCacheable(adType, null)) {
            AdLogger.logDebug("UnifiedCacheManager cacheAd: 广告类型不支持缓存，跳过: " + adType);
            return;
        }

        try {
            // 获取分类对应的缓存队列
            CopyOnWriteArrayList<CacheEntry> cacheList =
                    cachesByType.computeIfAbsent(adType, k -> new CopyOnWriteArrayList<>());

            // 创建缓存条目并添加
            CacheEntry entry = new CacheEntry(adId, adType, ad, baseAd);
            // computeIfAbsent gives all callers one list per type, so locking that list serialises
            // the limit check, eviction, add and sort.
            synchronized (cacheList) {
                // 应用缓存数量限制
                int cacheLimit = policy.getCacheLimit(adType);
                // One entry is dropped per add: with a limit of 3 and three entries, index 0 goes
                // and the new entry makes 3 again. As the list is re-sorted after each add, index
                // 0 is the first entry in comparator order, which is the oldest only when no
                // comparator is set.
                if (cacheList.size() >= cacheLimit) {
                    // 缓存已满，移除最旧的
                    CacheEntry oldestEntry = cacheList.remove(0);
                    AdLogger.logDebug("UnifiedCacheManager 缓存池已满，移除最旧广告: " + oldestEntry.getCodeId());
                }
                cacheList.add(entry);
                AdLogger.logDebug("UnifiedCacheManager 添加缓存: codeId=" + adId +
                        ", adType=" + adType + ", 当前缓存数=" + cacheList.size());
                // 应用排序策略
                Comparator<CacheEntry> comparator = policy.getComparator(adType);
                if (comparator != null) {
                    Collections.sort(cacheList, comparator);
                }
            }

        } catch (Throwable error) {
            // 容错：缓存添加失败时不影响业务流程
        }
    }

    /**
     * 标记指定广告位的缓存条目已渲染
     *
     * @param codeId  广告位ID
     * @param adType 广告类型
     */
    public void markRendered(String codeId, AdType adType) {
        // 参数检查
        if (codeId == null || adType == null) {
            return;
        }

        // 获取分类对应的缓存队列
        List<CacheEntry> cacheList = cachesByType.get(adType);
        if (cacheList == null || cacheList.isEmpty()) {
            return;
        }

        try {
            // 只标记第一个匹配的条目
            synchronized (cacheList) {
                // Only the first matching entry is flagged, ready or not; takeCached with
                // checkUsed true returns only flagged entries.
                for (CacheEntry entry : cacheList) {
                    if (entry.matchesCodeId(codeId)) {
                        entry.setUsed(true);
                        AdLogger.logDebug("UnifiedCacheManager 标记视频渲染成功: codeId=" + codeId + ", adType=" + adType);
                        return;
                    }
                }
            }
        } catch (Throwable error) {
            // 容错：标记失败时不影响其他功能
        }
    }

    /**
     * 获取指定分类的缓存广告列表
     *
     * @param adType 分类
     * @return 缓存队列
     */
    public CopyOnWriteArrayList<CacheEntry> getCachedAds(AdType adType) {
        // Returns the live list from the map, or null if nothing of that type has been cached yet.
        return cachesByType.get(adType);
    }

    /**
     * 从缓存中取出某个广告位已就绪的广告条目（不检查 used 状态），取出后从缓存中移除
     */
    public CacheEntry takeCached(String codeId, AdType adType) {
        return this.takeCached(codeId, adType, false);
    }

    /**
     * 从缓存中取出匹配广告位且已就绪的缓存条目，取出后从缓存中移除
     * 
     * @param codeId 广告位ID
     * @param adType 广告类型
     * @param checkUsed 为 true 时只取出已标记 used 的条目
     * @return 缓存条目，未命中返回 null
     */
    public CacheEntry takeCached(String codeId, AdType adType, boolean checkUsed) {
        if (codeId == null || adType == null) {
            return null;
        }

        List<CacheEntry> cacheList = cachesByType.get(adType);
        if (cacheList == null || cacheList.isEmpty()) {
            return null;
        }

        try {
            synchronized (cacheList) {
                for (CacheEntry e : cacheList) {
                    // The first entry in list order with a matching codeId that is ready, and with
                    // checkUsed true also flagged by markRendered, is removed under the lock, so
                    // two callers cannot take the same entry.
                    if (e.matchesCodeId(codeId) && e.isReady() && (!checkUsed || e.isUsed())) {
                        cacheList.remove(e);
                        AdLogger.logDebug("UnifiedCacheManager 缓存命中: codeId=" + codeId + ", adType=" + adType);
                        return e;
                    }
                }
            }
        } catch (Throwable error) {
            // 容错：查找失败时返回 null
        }
        // Null covers bad arguments, an absent or empty list, no match, and any exception while
        // searching.
        return null;
    }

    /**
     * 取出缓存条目，绑定到当前链路追踪并记录缓存命中
     *
     * @param codeId 广告位
     * @param adType 分类
     * @param checkUsed 为 true 时只取出已标记 used 的条目
     * @param applicationContext 应用上下文
     * @param adResult 链路追踪
     * @param adEntity 广告会话，可为 null
     * @param metricsCollector 指标收集器
     * @return 命中的 CacheEntry；未命中返回 null
     */
    public CacheEntry takeAndRender(String codeId,
                                    AdType adType,
                                    boolean checkUsed,
                                    Context applicationContext,
                                    AdChainTracker adResult,
                                    AdSession2 adEntity,
                                    com.alsatro.sdk.metrics4.MetricsCollector metricsCollector) {
        // Once taken the entry is out of the cache, so it is returned even if binding or metrics
        // fail below.
        CacheEntry entry = takeCached(codeId, adType, checkUsed);
        if (entry == null) return null;
        try {
            // 将缓存的广告绑定到当前链路追踪
            BaseAd2 baseAd = entry.getExtras();
            if (baseAd != null) {
                AdChainTracker branchResult = adResult;
                if (branchResult != null) {
                    // New chain and network metrics objects built from the application context are
                    // attached together with the caller's tracker.
                    baseAd.attach(new AdChainMetricsImpl(applicationContext),
                            new NetworkMetricsImpl(applicationContext), branchResult);
                    // 从缓存中提取价格信息并设置到 AdChainTracker
                    if (entry.getBidPrice() > 0) {
                        // A price of 0 or below leaves the tracker's price as it was; a price of 2
                        // would be copied.
                        branchResult.setPrice(entry.getBidPrice());
                    }
                }
            }
            // 记录缓存命中
            if (adResult != null && metricsCollector != null) {
                // Recorded only when both tracker and collector exist; adEntity may be null.
                metricsCollector.onCacheHit(adResult, adEntity);
            }
        } catch (Throwable error) {
            // 忽略异常
        }
        return entry;
    }
}
