package com.synovan.adapters;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Helpers of the MAX creative-info fetchers: the MaxAd last registered for a unit id or network
 * placement, reflective reads of SafeDK's fields, and the report-field rules (values clipped to
 * 512 characters; redirect type "1" app store, "2" web page, "3" deep link).
 */
public final class BseFieldUtils {
    private static final int MAX_LENGTH = 512;
    private static final ConcurrentHashMap<String, MaxAd> maxAds = new ConcurrentHashMap<>();

    private BseFieldUtils() {
    }

    /**
     * Keeps a shown MaxAd (the MaxFetcherUtilProvider's registerMaxAd) under its unit id and network
     * placement.
     */
    public static void registerMaxAd(Object ad) {
        if (!(ad instanceof MaxAd)) {
            return;
        }
        MaxAd maxAd = (MaxAd) ad;
        if (!TextUtils.isEmpty(maxAd.getAdUnitId())) {
            maxAds.put(maxAd.getAdUnitId(), maxAd);
        }
        if (!TextUtils.isEmpty(maxAd.getNetworkPlacement())) {
            maxAds.put(maxAd.getNetworkPlacement(), maxAd);
        }
    }

    public static MaxAd getMaxAd(String unitIdOrPlacement) {
        return TextUtils.isEmpty(unitIdOrPlacement) ? null : maxAds.get(unitIdOrPlacement);
    }

    public static String nullSafeStr(String value) {
        return value == null ? "" : value;
    }

    public static String clip(String value) {
        return value != null && value.length() > MAX_LENGTH ? value.substring(0, MAX_LENGTH) : value;
    }

    /** The package of a Play Store link (market://details?id=… or play.google.com/store/apps/details?id=…). */
    public static String extractPlayStorePackage(String url) {
        if (!isPlayStoreUrl(url)) {
            return null;
        }
        String id = Uri.parse(url).getQueryParameter("id");
        return TextUtils.isEmpty(id) ? null : id;
    }

    public static String getHttpHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) ? uri.getHost() : null;
    }

    public static String mapRedirectType(String clickUrl) {
        if (TextUtils.isEmpty(clickUrl)) {
            return "";
        }
        if (isPlayStoreUrl(clickUrl)) {
            return "1";
        }
        return getHttpHost(clickUrl) != null ? "2" : "3";
    }

    /** SafeDK's name of a MAX custom network: its display name in upper case, words joined by "_". */
    public static String networkNameToSafedkEnum(String networkName) {
        if (TextUtils.isEmpty(networkName)) {
            return null;
        }
        return networkName.trim().toUpperCase(Locale.US).replaceAll("[^A-Z0-9]+", "_");
    }

    public static String readStringFieldChain(Object obj, String fieldName) {
        Object value = readFieldChain(obj, fieldName);
        return value == null ? null : value.toString();
    }

    public static long readLongFieldChain(Object obj, String fieldName) {
        return toLong(readFieldChain(obj, fieldName));
    }

    public static Bundle readBundleField(Object obj, String fieldName) {
        Object value = readFieldChain(obj, fieldName);
        return value instanceof Bundle ? (Bundle) value : null;
    }

    public static String readStringFieldFromBase(Object obj, Class<?> base, String fieldName) {
        Object value = readField(obj, base, fieldName);
        return value == null ? null : value.toString();
    }

    public static long readLongFieldFromBase(Object obj, Class<?> base, String fieldName) {
        return toLong(readField(obj, base, fieldName));
    }

    private static boolean isPlayStoreUrl(String url) {
        return !TextUtils.isEmpty(url)
                && (url.startsWith("market://") || url.contains("play.google.com/store/apps"));
    }

    /** The field as declared on the object's class or the nearest superclass declaring it. */
    private static Object readFieldChain(Object obj, String fieldName) {
        if (obj == null) {
            return null;
        }
        for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                c.getDeclaredField(fieldName);
                return readField(obj, c, fieldName);
            } catch (NoSuchFieldException ignore) {
                // Look in the superclass.
            }
        }
        return null;
    }

    private static Object readField(Object obj, Class<?> owner, String fieldName) {
        if (obj == null || owner == null) {
            return null;
        }
        try {
            Field field = owner.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(obj);
        } catch (Throwable t) {
            return null;
        }
    }

    private static long toLong(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }
}
