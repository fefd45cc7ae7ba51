/*
 * A single instance holds two sets of ad activity class names and several reporting switches.
 * Names arrive as one comma-separated string and are split without trimming, so "A, B" stores " B"
 * with its leading space. A null or empty string adds or removes nothing. Set updates are
 * synchronized; the switches are plain fields written without a lock.
 */
package com.ads.utils;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The ad screens the app knows of, as the config lists them (activity class names, comma
 * separated), and the switches for ads that pop up on their own.
 */
public class ActivityManagerUtil {
    private static final ActivityManagerUtil instance = new ActivityManagerUtil();
    private final Set<String> adsActivities = new HashSet<>();
    private final Set<String> appAdsActivities = new HashSet<>();
    private boolean blockPopUpAd;
    private boolean reportAdsTestEvent;
    /**
     * Starts true, while the other boolean switches start false.
     */
    private boolean reportExtraMessage = true;
    private long clickReportActivityTime = 1;

    public static ActivityManagerUtil getInstance() {
        return instance;
    }

    private static Set<String> split(String names) {
        Set<String> set = new HashSet<>();
        if (!TextUtils.isEmpty(names)) {
            set.addAll(Arrays.asList(names.split(",")));
        }
        return set;
    }

    public synchronized void addRegisterAdsActivity(String names) {
        adsActivities.addAll(split(names));
    }

    public synchronized void unRegisterAdsActivity(String names) {
        // Each listed name is removed; names that were never registered are ignored.
        adsActivities.removeAll(split(names));
    }

    public synchronized void addAppAdsActivity(String names) {
        appAdsActivities.addAll(split(names));
    }

    public void setBlockPopUpAd(boolean blockPopUpAd) {
        this.blockPopUpAd = blockPopUpAd;
    }

    public void setReportAdsTestEvent(boolean reportAdsTestEvent) {
        this.reportAdsTestEvent = reportAdsTestEvent;
    }

    public void setReportExtraMessage(boolean reportExtraMessage) {
        this.reportExtraMessage = reportExtraMessage;
    }

    public void setClickReportActivityTime(long clickReportActivityTime) {
        this.clickReportActivityTime = clickReportActivityTime;
    }
}
