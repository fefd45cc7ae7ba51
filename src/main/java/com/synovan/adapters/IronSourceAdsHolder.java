/*
 * Keeps a process-wide, thread-safe registry of IronSourceAd objects keyed by ad zone name, with
 * static get, put and remove. Null or empty names are ignored: a lookup returns null, and put also
 * skips a null ad.
 */
package com.synovan.adapters;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

public class IronSourceAdsHolder {
    private static final ConcurrentHashMap<String, IronSourceAd> ironSourceAdsConcurrentHashMap = new ConcurrentHashMap<>();

    public static IronSourceAd getIronSourceAds(String adzName) {
        if (TextUtils.isEmpty(adzName)) {
            return null;
        }
        return ironSourceAdsConcurrentHashMap.get(adzName);
    }

    public static void putIronSourceAds(String adzName, IronSourceAd ironSourceAd) {
        if (TextUtils.isEmpty(adzName) || ironSourceAd == null) {
            return;
        }
        ironSourceAdsConcurrentHashMap.put(adzName, ironSourceAd);
    }

    public static void removeIronSourceAds(String adzName) {
        if (TextUtils.isEmpty(adzName)) {
            return;
        }
        ironSourceAdsConcurrentHashMap.remove(adzName);
    }
}
