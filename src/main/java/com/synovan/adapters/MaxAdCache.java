package com.synovan.adapters;

import java.util.concurrent.ConcurrentHashMap;

/**
 * MAX ads whose load outlived the request's timeout, kept by key until a later request of the same
 * unit takes them over (or MaxTimeOutAds drops them).
 */
public class MaxAdCache {
    private static final ConcurrentHashMap<String, MaxTimeOutAds> maxAds = new ConcurrentHashMap<>();

    public static MaxTimeOutAds getMaxAds(String key) {
        return key == null ? null : maxAds.get(key);
    }

    public static void putMaxAds(String key, MaxTimeOutAds ads) {
        if (key != null && ads != null) {
            maxAds.put(key, ads);
        }
    }

    public static void removeMaxAds(String key) {
        if (key != null) {
            maxAds.remove(key);
        }
    }
}
