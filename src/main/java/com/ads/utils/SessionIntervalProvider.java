/*
 * Keeps two kinds of count side by side: static fields that start at zero in each process, and
 * SharedPreferences totals that survive launches; addShowCount bumps both at once, the interval
 * times live only in memory, and the load flags live only in storage.
 */
package com.ads.utils;

import com.common.common.utils.SharedPreferencesUtil;

/**
 * Show counts of interstitial 1, interstitial 4 and video 1, for this session and in total, the
 * latest computed show intervals, and whether each interstitial kind may load (kept across
 * launches).
 */
public class SessionIntervalProvider {
    private static int sessionInt1ShowCount;
    private static int sessionInt4ShowCount;
    private static int sessionVideo1ShowCount;
    private static int sessionInt1ShowIntervalTime;
    private static int sessionInt4ShowIntervalTime;

    private static int get(String key) {
        return SharedPreferencesUtil.getInstance().getInt(key, 0);
    }

    private static void add(String key) {
        // Read-then-write of the stored total; a key never written reads as 0, so the first show
        // stores 1.
        SharedPreferencesUtil.getInstance().setInt(key, get(key) + 1);
    }

    /**
     * Counts a show of interstitial 1 (INTERSTITAL), interstitial 4 or video 1 (VIDEO).
     */
    public static void addShowCount(String adzCode) {
        // Codes other than these three are ignored; the stored key names must stay as they are or
        // totals from earlier launches stop being read.
        if ("INTERSTITAL".equals(adzCode)) {
            sessionInt1ShowCount++;
            add("int1_show_count");
        } else if ("INTERSTITAL4".equals(adzCode)) {
            sessionInt4ShowCount++;
            add("int4_show_count");
        } else if ("VIDEO".equals(adzCode)) {
            sessionVideo1ShowCount++;
            add("video1_show_count");
        }
    }

    public static int getInt1ShowCount() {
        return get("int1_show_count");
    }

    public static int getInt1AndInt4ShowCount() {
        // Sum of the two stored totals, e.g. 5 shows of interstitial 1 and 2 of interstitial 4
        // give 7.
        return get("int1_show_count") + get("int4_show_count");
    }

    public static int getVideo1ShowCount() {
        return get("video1_show_count");
    }

    public static int getSessionInt1ShowCount() {
        return sessionInt1ShowCount;
    }

    public static int getSessionInt4ShowCount() {
        return sessionInt4ShowCount;
    }

    public static int getSessionVideo1ShowCount() {
        return sessionVideo1ShowCount;
    }

    /**
     * Zero until a caller sets it; holds whatever seconds the last caller set, for this process
     * only.
     */
    public static int getSessionInt1ShowIntervalTime() {
        return sessionInt1ShowIntervalTime;
    }

    public static void setSessionInt1ShowIntervalTime(int seconds) {
        sessionInt1ShowIntervalTime = seconds;
    }

    public static int getSessionInt4ShowIntervalTime() {
        return sessionInt4ShowIntervalTime;
    }

    public static void setSessionInt4ShowIntervalTime(int seconds) {
        sessionInt4ShowIntervalTime = seconds;
    }

    public static boolean getIntersLoadStatus() {
        // False until something stores a value, so on a fresh install no interstitial kind is
        // marked loadable.
        return SharedPreferencesUtil.getInstance().getBoolean("inters_load_status", false);
    }

    public static void setIntersLoadStatus(boolean canLoad) {
        SharedPreferencesUtil.getInstance().setBoolean("inters_load_status", canLoad);
    }

    public static boolean getInters4LoadStatus() {
        return SharedPreferencesUtil.getInstance().getBoolean("inters4_load_status", false);
    }

    public static void setInters4LoadStatus(boolean canLoad) {
        SharedPreferencesUtil.getInstance().setBoolean("inters4_load_status", canLoad);
    }

    public static boolean getGameIntersLoadStatus() {
        // The game's own interstitial has its own flag, separate from interstitial 1 and 4.
        return SharedPreferencesUtil.getInstance().getBoolean("game_inters_load_status", false);
    }

    public static void setGameIntersLoadStatus(boolean canLoad) {
        SharedPreferencesUtil.getInstance().setBoolean("game_inters_load_status", canLoad);
    }
}
