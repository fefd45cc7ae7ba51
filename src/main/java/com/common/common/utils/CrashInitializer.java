/*
 * Keeps one shared instance; init stores the app id passed in and logs it through
 * DebugFlags.debug, which prints only while debugging is enabled.
 */
package com.common.common.utils;

import android.content.Context;

/**
 * 崩溃收集的初始化：记下应用标识
 */
public class CrashInitializer {

    private static final CrashInitializer instance = new CrashInitializer();

    private String appId;

    public static CrashInitializer getInstance() {
        return instance;
    }

    public void init(Context context, String appId) {
        this.appId = appId;
        DebugFlags.debug("COM-CrashInitializer", "init " + appId);
    }
}
