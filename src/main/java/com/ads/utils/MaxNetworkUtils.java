/*
 * Network names are compared trimmed and case-insensitively, first as given and then through the
 * alias table that setOnlineNetworkNames fills; each public check is one such comparison against a
 * fixed target.
 */
package com.ads.utils;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Names the mediations report for their own fills: MAX's own network and exchange, AdMob's own
 * adapter class, LevelPlay's own network. The config may rename networks ("Rename_Network":
 * "Name,Alias1,Alias2;…"); an alias is judged as the name it stands for.
 */
public class MaxNetworkUtils {
    private static final String MAX_APPLOVIN = "AppLovin";
    private static final String MAX_APPLOVIN_EXCHANGE = "APPLOVIN_EXCHANGE";
    private static final String ADMOB_MAIN_CLASS = "com.google.ads.mediation.admob.AdMobAdapter";
    private static final String LEVELPLAY_MAIN = "ironSource";
    private static final Map<String, String> onlineNames = new ConcurrentHashMap<>();

    public static void setOnlineNetworkNames(String[] names) {
        // An entry needs a name and at least one alias; each alias maps to names[0], and an alias
        // given again later points to the newer name.
        if (names == null || names.length < 2 || TextUtils.isEmpty(names[0])) {
            return;
        }
        for (int i = 1; i < names.length; i++) {
            if (!TextUtils.isEmpty(names[i])) {
                onlineNames.put(names[i].trim().toLowerCase(), names[0].trim());
            }
        }
    }

    private static boolean is(String name, String target) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        String renamed = onlineNames.get(name.trim().toLowerCase());
        // Example: after setOnlineNetworkNames({"AppLovin", "alv"}), is(" ALV ", "AppLovin") finds
        // "alv" mapped to "AppLovin" and returns true; a null or empty name is always false.
        return target.equalsIgnoreCase(name.trim()) || (renamed != null && target.equalsIgnoreCase(renamed));
    }

    public static boolean isMaxApplovin(String name) {
        return is(name, MAX_APPLOVIN);
    }

    public static boolean isMaxApplovinExchange(String name) {
        return is(name, MAX_APPLOVIN_EXCHANGE);
    }

    public static boolean isMaxMainNetWorkName(String name) {
        // True for either of MAX's own names, so both count as MAX's own fill.
        return isMaxApplovin(name) || isMaxApplovinExchange(name);
    }

    public static boolean isAdmobMainClassName(String className) {
        return is(className, ADMOB_MAIN_CLASS);
    }

    public static boolean isLevelPlayMainNetworkName(String name) {
        return is(name, LEVELPLAY_MAIN);
    }
}
