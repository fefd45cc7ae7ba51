/*
 * Tracks an ad's started and completed flags with compare-and-set, so each transition succeeds
 * once. Completion is also mirrored into a per-key map, which is registered with ClickMapRegistry
 * when the key is non-empty. reset clears both flags, empties the map and unregisters the key.
 */
package com.alsatro.sdk.state;

import android.text.TextUtils;

import com.alsatro.sdk.vast.ClickMapRegistry;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 广告状态跟踪：记录是否已开始与是否已完成。
 * 无锁实现，由 AtomicBoolean 保证可见性与幂等性。
 */
public final class AdStateTracker {

    // 是否已经开始
    public final AtomicBoolean started = new AtomicBoolean(false);

    // 是否已经完成
    public final AtomicBoolean completed = new AtomicBoolean(false);

    public final String key;
    public final ConcurrentHashMap<String, Boolean> statuses = new ConcurrentHashMap<>();

    public AdStateTracker(String key) {
        this.key = key;
        // With a null or empty key the map stays empty, nothing is registered, and markCompleted
        // never writes to the map.
        if (!TextUtils.isEmpty(key)) {
            statuses.put(key, Boolean.FALSE);
            ClickMapRegistry.register(key, statuses);
        }
    }

    /**
     * 是否已完成
     */
    public boolean isCompleted() {
        return completed.get();
    }

    /**
     * 是否已开始
     */
    public boolean isStarted() {
        return started.get();
    }

    /**
     * 重置状态并清理 statuses map
     */
    public void reset() {
        started.set(false);
        completed.set(false);
        statuses.clear();
        // After reset the map is not registered again, even though a later markCompleted puts the
        // key back into it.
        ClickMapRegistry.unregister(key);
    }

    /**
     * 标记已完成，使用原子操作保证幂等，并同步完成状态到 statuses map
     * @return 如果设置成功返回 true
     */
    public boolean markCompleted() {
        // A second call returns false and leaves the map unchanged, so the map update happens once
        // per completion.
        boolean success = completed.compareAndSet(false, true);
        if (success && !TextUtils.isEmpty(key)) {
            statuses.put(key, Boolean.TRUE);
        }
        return success;
    }

    /**
     * 标记已开始
     * @return 如果设置成功返回 true
     */
    public boolean markStarted() {
        return started.compareAndSet(false, true);
    }
}
