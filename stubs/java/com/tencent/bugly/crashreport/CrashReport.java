/*
 * Stand-in for Tencent Bugly's CrashReport (crash reporting service), which cannot be had: once
 * initialized it catches uncaught exceptions (asks the strategy's callback for extras, records the
 * crash, then hands on to the previous handler) and records caught exceptions the app posts.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CrashReport {
    /** Crashes and caught exceptions reported, as "type: message", oldest first. */
    public static final List<String> REPORTS = Collections.synchronizedList(new ArrayList<>());
    private static String appId;
    private static String userId;

    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
        CrashReport.appId = appId;
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            Map<String, String> extras = null;
            if (strategy != null && strategy.callback != null) {
                extras = strategy.callback.onCrashHandleStart(CrashHandleCallback.CRASHTYPE_JAVA_CRASH,
                        e.getClass().getName(), String.valueOf(e.getMessage()), android.util.Log.getStackTraceString(e));
            }
            // The crash is only added to REPORTS in this process, while Bugly also uploads its
            // report to its service.
            REPORTS.add("crash: " + e + (extras == null ? "" : " " + extras));
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        });
    }

    public static void setUserId(String id) {
        // The ID is kept but never added to any report, unlike Bugly, which attaches it to
        // reports.
        userId = id;
    }

    /**
     * Empty in this stub: the flags are ignored and no thread stacks or ANRs get captured.
     */
    public static void setAllThreadStackEnable(Context context, boolean crashEnable, boolean anrEnable) {
    }

    public static void postCatchedException(Throwable throwable) {
        if (appId != null) {
            REPORTS.add("caught: " + throwable);
        }
    }

    public static class UserStrategy {
        private CrashHandleCallback callback;
        private String appChannel;
        private String deviceModel;
        private String deviceId;

        public UserStrategy(Context context) {
        }

        public UserStrategy setAppChannel(String channel) {
            appChannel = channel;
            return this;
        }

        public UserStrategy setDeviceModel(String model) {
            deviceModel = model;
            return this;
        }

        public UserStrategy setDeviceID(String id) {
            deviceId = id;
            return this;
        }

        public UserStrategy setEnableCatchAnrTrace(boolean enable) {
            return this;
        }

        public UserStrategy setEnableRecordAnrMainStack(boolean enable) {
            return this;
        }

        public UserStrategy setCrashHandleCallback(CrashHandleCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static class CrashHandleCallback {
        public static final int CRASHTYPE_JAVA_CRASH = 0;

        public Map<String, String> onCrashHandleStart(int type, String title, String summary, String msg) {
            return null;
        }
    }
}
