package com.ads.utils;

import android.app.Application;

import com.common.common.utils.AppInitHelper;

import java.util.HashMap;

/**
 * Watches one full-screen ad while it is up: when it ends, how long it was on screen is reported
 * with the platform and slot it came from.
 */
public class MonitorManager {
    private static final MonitorManager instance = new MonitorManager();
    private HashMap<String, Object> current;
    private long startTime;

    public static MonitorManager getInstance() {
        return instance;
    }

    public synchronized void startMonitor(Application application, int platId, String adzCode, String requestId) {
        current = new HashMap<>();
        current.put("platId", platId);
        current.put("adzCode", adzCode);
        current.put("requestId", requestId);
        startTime = System.currentTimeMillis();
    }

    public synchronized void stopMonitor() {
        if (current == null) {
            return;
        }
        current.put("duration", (System.currentTimeMillis() - startTime) / 1000);
        AppInitHelper.reportEvent("ad_show_monitor", current, 1);
        current = null;
    }
}
