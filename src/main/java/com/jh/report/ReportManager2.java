/*
 * Lazily creates one shared instance with double-checked locking, and hands ChildReportManager the
 * maxChildConfigs map held by AdzManager.
 */
package com.jh.report;

import com.jh.sdk.AdzManager;

import java.util.Map;

import lorveno.AdzInfo;

/**
 * Child reports of the networks that serve through MAX.
 */
public class ReportManager2 extends ChildReportManager {
    /**
     * Volatile, so the unlocked check in getInstance sees a fully built instance.
     */
    private static volatile ReportManager2 instance;

    public static ReportManager2 getInstance() {
        if (instance == null) {
            synchronized (ReportManager2.class) {
                if (instance == null) {
                    instance = new ReportManager2();
                }
            }
        }
        return instance;
    }

    @Override
    protected Map<String, AdzInfo> getChildConfigs() {
        return AdzManager.getInstance().maxChildConfigs;
    }
}
