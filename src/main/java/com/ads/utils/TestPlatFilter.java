/*
 * The two filters strip test platforms from waterfall and bidding lists in place, and the static
 * setters hold switches the config sets: the creative report delay (stored in ReflectUtils) and
 * two material flags.
 */
package com.ads.utils;

import android.text.TextUtils;

import com.common.common.utils.DebugFlags;

import java.util.Iterator;
import java.util.List;

import lorveno.AdPlatDistribConfig;
import lorveno.PlatformConfig;

/**
 * Platforms the config marks as under test ("test_plat": "1") take part only in debug builds; and
 * the material switches the config sets.
 */
public class TestPlatFilter {
    private static final TestPlatFilter instance = new TestPlatFilter();
    /**
     * Material execution starts on and fill-time material execution starts off until the config
     * sets them.
     */
    private static volatile boolean executeMaterialFunction = true;
    private static volatile boolean fillExecuteMaterialFunction = false;

    public static TestPlatFilter getInstance() {
        return instance;
    }

    public void filterWfTestPlat(List<AdPlatDistribConfig> configs) {
        // Debug builds keep every platform, so test platforms can be tried there; a null list is
        // left alone.
        if (DebugFlags.isDebug || configs == null) {
            return;
        }
        Iterator<AdPlatDistribConfig> iterator = configs.iterator();
        while (iterator.hasNext()) {
            // Removes through the iterator, so the list passed in is changed and must allow
            // removal; only the exact value "1" marks a test platform.
            if (TextUtils.equals(iterator.next().customParams.get("test_plat"), "1")) {
                iterator.remove();
            }
        }
    }

    public void filterBidTestPlat(List<PlatformConfig> configs) {
        if (DebugFlags.isDebug || configs == null) {
            return;
        }
        Iterator<PlatformConfig> iterator = configs.iterator();
        while (iterator.hasNext()) {
            if (TextUtils.equals(iterator.next().customParams.get("test_plat"), "1")) {
                iterator.remove();
            }
        }
    }

    public static void setReflectReportDelayMs(int delayMs) {
        ReflectUtils.reflectReportDelayMs = delayMs;
    }

    public static void setExecuteMaterialFunction(boolean execute) {
        executeMaterialFunction = execute;
    }

    public static void setFillExecuteMaterialFunction(boolean execute) {
        fillExecuteMaterialFunction = execute;
    }
}
