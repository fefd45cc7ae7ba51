/*
 * Stores an object weakly in a static map under a new random UUID and returns that key. retrieve
 * removes the entry in the same step, so each key works only once. A null key, an unknown or
 * already used key, or a collected object all give null.
 */
package com.alsatro.sdk.holder;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 以随机 UUID 为键、弱引用方式暂存对象，避免内存泄漏；取出时同时移除。
 */
public final class ObjectRegistry<T> {
    public static final Map<String, WeakReference<Object>> entries = new ConcurrentHashMap<>();

    public static String store(Object targetObj) {
        if (targetObj == null) {
            return null;
        }
        String uuid = UUID.randomUUID().toString();
        // Only a weak reference is kept, so the registry does not keep the object alive until it
        // is retrieved.
        entries.put(uuid, new WeakReference<>(targetObj));
        return uuid;
    }

    public static <T> T retrieve(String objoctId) {
        if (objoctId == null) {
            return null;
        }
        WeakReference<Object> result = entries.remove(objoctId);
        // The cast is unchecked; a caller expecting the wrong type gets a ClassCastException at
        // its own assignment.
        return result != null ? (T) result.get() : null;
    }
}
