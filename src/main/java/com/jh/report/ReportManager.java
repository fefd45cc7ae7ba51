/*
 * Lazily creates one shared instance with double-checked locking, and hands ChildReportManager the
 * ironsourceChildConfigs map held by AdzManager.
 */
package com.jh.report;

import com.jh.sdk.AdzManager;

import java.util.Map;

import lorveno.AdzInfo;

/**
 * Child reports of the networks that serve through LevelPlay (ironSource).
 */
public class ReportManager extends ChildReportManager {
    /**
     * Volatile, so the unlocked check in getInstance sees a fully built instance.
     */
    private static volatile ReportManager instance;

    public static ReportManager getInstance() {
        if (instance == null) {
            synchronized (ReportManager.class) {
                if (instance == null) {
                    instance = new ReportManager();
                }
            }
        }
        return instance;
    }

    @Override
    protected Map<String, AdzInfo> getChildConfigs() {
        return AdzManager.getInstance().ironsourceChildConfigs;
    }
}
