/*
 * Keeps a log of show (type 0) and quality-abnormal (type 3) events for each platform and ad type,
 * with elapsed-realtime timestamps. The events are persisted as JSON buckets in the ad_quality
 * key-value store and mirrored in an in-memory cache. safeRecordEvent appends an event only when
 * the ad type has a runtime policy, then trims events outside that policy's window and saves.
 * getCounts loads, trims and counts on each read. cleanStaleBucketsAsync, once config is resolved,
 * walks every stored key on a scheduled task and deletes buckets whose type has no policy.
 * Recording, counting and cleaning are synchronized on the singleton, which guards the shared
 * cache and the lazily opened store.
 */
package com.jh.adquality;

import android.os.SystemClock;

import com.common.common.store.CMStore;
import com.common.common.store.KeyValueStore;
import com.common.common.workmanager.NamedTask;
import com.common.common.workmanager.TaskScheduler;
import com.jh.adquality.bean.AdQualityBucket;
import com.jh.adquality.bean.AdQualityEvent;
import com.jh.adquality.bean.AdQualityEventCounts;
import com.ads.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 本地存储广告质量AdQuality信息，以便在合适时候提供权重信息
 */
public final class AdQualityStore {

    private static final String TAG = "AdQualityStore";
    private static final String CLEAN_TASK_NAME = "ad-quality-clean";
    private static final AdQualityStore INSTANCE = new AdQualityStore();

    /**
     * Holds buckets already read or written. These are the same objects that get trimmed and
     * saved, so the cache and storage stay in step on the record and count paths.
     */
    private final Map<AdQualityBucketKey, AdQualityBucket> cache = new HashMap<>();
    private KeyValueStore store;

    private AdQualityStore() {
    }

    private void appendRemainingBucketLog(StringBuilder logs, AdQualityBucketKey key,
                                          AdQualityBucket bucket, long nowMs) {
        if (logs == null || key == null || bucket == null || bucket.events == null || bucket.events.isEmpty()) {
            return;
        }

        AdQualityEventCounts counts = countEvents(bucket);
        // The earliest event time is tracked only for the log line, which shows how far back the
        // retained history reaches.
        long earliestTs = Long.MAX_VALUE;
        for (AdQualityEvent event : bucket.events) {
            if (event == null) {
                continue;
            }
            if (event.ts < earliestTs) {
                earliestTs = event.ts;
            }
        }
        // Only null events remained, so there is nothing to report for this bucket.
        if (earliestTs == Long.MAX_VALUE) {
            return;
        }

        if (logs.length() > 0) {
            logs.append("; ");
        }
        logs.append("adzPlat=").append(key.adzPlat)
                .append(", adzType=").append(key.adzType)
                .append(", earliestTs=").append(earliestTs)
                .append(", earliestAgeMin=").append(toMinuteLogValue(nowMs - earliestTs))
                .append(", showCount=").append(counts.showCount)
                .append(", exceptionCount=").append(counts.rule3Count);
    }

    private void cleanStaleBuckets() {
        cleanStaleBuckets(nowMs());
    }

    private AdQualityEventCounts countEvents(AdQualityBucket bucket) {
        if (bucket == null || bucket.events == null || bucket.events.isEmpty()) {
            return new AdQualityEventCounts();
        }
        int showCount = 0;
        int rule3Count = 0;
        for (AdQualityEvent event : bucket.events) {
            if (event == null) {
                continue;
            }
            // 0: 展示事件, 3: 质量异常事件
            if (event.type == 0) {
                showCount++;
            } else if (event.type == 3) {
                rule3Count++;
            }
        }
        return new AdQualityEventCounts(showCount, rule3Count);
    }

    public static AdQualityStore getInstance() {
        return INSTANCE;
    }

    private boolean isValidEvent(int adzPlat, int adzType, int type, long ts) {
        // The type only has to be non-negative. Only types 0 and 3 are counted; other types are
        // stored and trimmed but never contribute to the counts.
        return adzPlat > 0 && adzType > 0 && type >= 0 && ts > 0L;
    }

    private AdQualityBucket loadBucket(AdQualityBucketKey key) {
        // A cached bucket is returned directly, so storage is read at most once per key until the
        // cache entry is removed.
        AdQualityBucket bucket = cache.get(key);
        if (bucket != null) {
            return bucket;
        }

        String mmkvKey = key.toMmkvKey();
        String json = store().getString(mmkvKey, null);
        bucket = AdQualityBucketCodec.fromJson(json);
        if (bucket == null) {
            // A non-null json that failed to decode or had the wrong version is deleted, so it is
            // not parsed again on every read.
            if (json != null) {
                store().remove(mmkvKey);
            }
            return null;
        }
        if (bucket.events == null) {
            bucket.events = new ArrayList<>();
        }
        cache.put(key, bucket);
        return bucket;
    }

    private void log(String message) {
        LogUtil.LogDByDebug(TAG + "-" + message);
    }

    private long nowMs() {
        // After a reboot this clock restarts near zero. Stored timestamps larger than the current
        // value then fail trimExpired's ts > now check and are removed.
        return SystemClock.elapsedRealtime();
    }

    private synchronized void recordEvent(int adzPlat, int adzType, int type, long ts, long windowMs) {
        if (!isValidEvent(adzPlat, adzType, type, ts) || windowMs <= 0L) {
            return;
        }

        AdQualityBucketKey key = new AdQualityBucketKey(adzPlat, adzType);
        AdQualityBucket bucket = loadBucket(key);
        if (bucket == null) {
            bucket = new AdQualityBucket();
        }

        bucket.events.add(new AdQualityEvent(type, ts));
        // The new event's time is used as now, which keeps events in (ts - windowMs, ts]. For
        // example, a window of 60000 with ts 100000 keeps events after 40000. The event just added
        // always survives, so the save below never deletes the bucket.
        trimExpired(bucket, ts, windowMs);
        saveBucket(key, bucket);
        log("recordEvent success, adzPlat:" + adzPlat + ", adzType:" + adzType + ", type:" + type);
    }

    private void removeBucket(AdQualityBucketKey key, String mmkvKey) {
        if (key != null) {
            cache.remove(key);
        }
        store().remove(mmkvKey);
    }

    private void saveBucket(AdQualityBucketKey key, AdQualityBucket bucket) {
        String mmkvKey = key.toMmkvKey();
        if (bucket == null || bucket.events == null || bucket.events.isEmpty()) {
            removeBucket(key, mmkvKey);
            return;
        }

        // The version is stamped on every save so the codec accepts the bucket on its next read.
        bucket.version = 1;
        cache.put(key, bucket);
        // An empty bucket is deleted rather than written, so storage never holds an empty event
        // list.
        store().putString(mmkvKey, AdQualityBucketCodec.toJson(bucket));
    }

    private KeyValueStore store() {
        if (store == null) {
            store = CMStore.openDefaultStore("ad_quality");
        }
        return store;
    }

    private double toMinuteLogValue(long valueMs) {
        // Rounds to two decimals of a minute: 150000 ms gives 2.5, and 100000 ms gives 1.67.
        return Math.round(valueMs / 60000d * 100d) / 100d;
    }

    /**
     * 删除过期数据
     */
    private boolean trimExpired(AdQualityBucket bucket, long now, long windowMs) {
        if (bucket.events == null) {
            bucket.events = new ArrayList<>();
            // A null list counts as a change, so getCounts saves the now-empty bucket, and saving
            // an empty bucket deletes it.
            return true;
        }

        long threshold = now - windowMs;
        boolean changed = false;
        Iterator<AdQualityEvent> iterator = bucket.events.iterator();
        while (iterator.hasNext()) {
            AdQualityEvent event = iterator.next();
            // Keeps only events with threshold < ts <= now. An event exactly windowMs old is
            // dropped, as are nulls.
            if (event == null || event.ts <= threshold || event.ts > now) {
                iterator.remove();
                changed = true;
            }
        }
        return changed;
    }

    private void writeBackTrimmedToStore(AdQualityBucketKey key, String mmkvKey,
                                         AdQualityBucket bucket) {
        bucket.version = 1;
        store().putString(mmkvKey, AdQualityBucketCodec.toJson(bucket));
        // The trimmed bucket came straight from storage, not from the cache. Dropping the cache
        // entry makes the next read load the trimmed copy instead of a stale in-memory one.
        cache.remove(key);
    }

    public void cleanStaleBucketsAsync() {
        // Before the first config update every type reads a window of 0, which would delete all
        // buckets, so cleaning waits until config is resolved.
        if (!AdQualityPolicyProvider.isConfigResolved()) {
            log("cleanStaleBucketsAsync skip, config not resolved");
            return;
        }

        TaskScheduler.enqueue(new NamedTask(CLEAN_TASK_NAME) {
            @Override
            protected void execute() {
                AdQualityStore.this.cleanStaleBuckets();
            }
        });
    }

    public AdQualityEventCounts getCounts(int adzPlat, int adzType, long windowMs) {
        return getCounts(adzPlat, adzType, nowMs(), windowMs);
    }

    public void safeRecordEvent(int adzPlat, int adzType, int type) {
        try {
            AdQualityPolicy runtimePolicy = AdQualityPolicyProvider.getRuntimePolicy(adzType);
            // Events for an ad type without a runtime policy are not stored at all.
            if (runtimePolicy == null) {
                return;
            }
            // The window comes from the policy at record time, so trimming follows the current
            // config.
            recordEvent(adzPlat, adzType, type, nowMs(), runtimePolicy.windowMs);
        } catch (Exception e) {
            log("safeRecordEvent error: " + e.getMessage());
        }
    }

    private synchronized void cleanStaleBuckets(long nowMs) {
        if (nowMs <= 0L) {
            return;
        }

        // Walks every key in the store, not only the cached ones.
        String[] keys = store().getAllKeys();
        if (keys == null || keys.length == 0) {
            log("cleanStaleBuckets finish, remainingBuckets=[]");
            return;
        }

        StringBuilder remainingBuckets = new StringBuilder();
        for (String mmkvKey : keys) {
            AdQualityBucketKey key = AdQualityBucketKey.fromMmkvKey(mmkvKey);
            if (key == null) {
                // Keys that do not parse as a bucket key are deleted outright.
                store().remove(mmkvKey);
                continue;
            }

            long windowMs = AdQualityPolicyProvider.getWindowMs(key.adzType);
            // A type whose policy disappeared from the config loses its event history here.
            if (windowMs <= 0L) {
                removeBucket(key, mmkvKey);
                continue;
            }

            // Parsed fresh from storage rather than through loadBucket.
            AdQualityBucket bucket = AdQualityBucketCodec.fromJson(store().getString(mmkvKey, null));
            if (bucket == null || bucket.events == null || bucket.events.isEmpty()) {
                removeBucket(key, mmkvKey);
                continue;
            }

            boolean changed = trimExpired(bucket, nowMs, windowMs);
            if (bucket.events.isEmpty()) {
                removeBucket(key, mmkvKey);
                continue;
            }

            // Writes back only when trimming removed something; unchanged buckets are just logged.
            if (changed) {
                writeBackTrimmedToStore(key, mmkvKey, bucket);
                appendRemainingBucketLog(remainingBuckets, key, bucket, nowMs);
            } else {
                appendRemainingBucketLog(remainingBuckets, key, bucket, nowMs);
            }
        }
        log("cleanStaleBuckets finish, remainingBuckets=[" + remainingBuckets + "]");
    }

    private synchronized AdQualityEventCounts getCounts(int adzPlat, int adzType, long now, long windowMs) {
        // Non-positive ids, clock or window give zero counts without touching storage.
        if (adzPlat <= 0 || adzType <= 0 || now <= 0L || windowMs <= 0L) {
            return new AdQualityEventCounts();
        }

        AdQualityBucketKey key = new AdQualityBucketKey(adzPlat, adzType);
        AdQualityBucket bucket = loadBucket(key);
        if (bucket == null) {
            return new AdQualityEventCounts();
        }

        // Expired events are removed on read and the result is persisted, so the counts cover only
        // the current window.
        if (trimExpired(bucket, now, windowMs)) {
            saveBucket(key, bucket);
        }
        return countEvents(bucket);
    }
}
