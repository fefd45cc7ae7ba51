/*
 * Answers install and launch questions from three sources: the package manager for install time
 * and installed apps, shared preferences under the COM_ keys for values recorded on first use, and
 * a version file. Each recorded value is written the first time its getter runs, so the first call
 * on a new install fixes the first-open time and install version for all later runs.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * 安装与启动信息：安装时间、安装版本、首次启动、已安装的应用。
 */
public class ChannelChecker {

    private static final String KEY_INSTALL_VERSION = "COM_install_version";
    private static final String KEY_FIRST_OPEN = "COM_first_open_time";
    private static final String KEY_PLAYED = "COM_played_before";

    private static final ChannelChecker instance = new ChannelChecker();

    /**
     * Captured when the single instance is created at class initialization, so every call returns
     * the same value.
     */
    private final long startTime = System.currentTimeMillis();

    public static ChannelChecker getInstance() {
        return instance;
    }

    /** 本次进程的启动时间 */
    public long getStartTime(Context context) {
        return startTime;
    }

    public long getInstallTime(Context context) {
        PackageInfo info = packageInfo(context);
        // Zero when the package info cannot be read.
        return info != null ? info.firstInstallTime : 0;
    }

    /** 首次启动的时间，首次调用时记录 */
    public long getFirstOpenTime(Context context) {
        long time = SharedPreferencesUtil.getInstance().getLong(context, KEY_FIRST_OPEN, 0L);
        // Zero marks a value never recorded; the current time is saved once and returned unchanged
        // afterwards.
        if (time == 0) {
            time = System.currentTimeMillis();
            SharedPreferencesUtil.getInstance().setLong(context, KEY_FIRST_OPEN, time);
        }
        return time;
    }

    /** 首次安装时的版本名，首次调用时记录 */
    public String getInstallVersion(Context context) {
        String version = SharedPreferencesUtil.getInstance().getString(context, KEY_INSTALL_VERSION, "");
        // Example: the first call on version 1.2 stores "1.2"; after an update to 1.3 this still
        // returns "1.2", so isInstallVersion turns false.
        if (version.isEmpty()) {
            version = VersionUtil.getInstance().getVersionName(context);
            SharedPreferencesUtil.getInstance().setString(context, KEY_INSTALL_VERSION, version);
        }
        return version;
    }

    /** 当前版本就是首次安装的版本 */
    public boolean isInstallVersion(Context context) {
        return getInstallVersion(context).equals(VersionUtil.getInstance().getVersionName(context));
    }

    /** 文件首行记录的版本号，无则为 0 */
    public int getFileVersion(Context context, File file) {
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            // Any exception, such as a missing file, gives 0; otherwise the first line goes
            // through PriceFormatter.parseInt with 0 as the default.
            return PriceFormatter.parseInt(in.readLine(), 0);
        } catch (Exception e) {
            return 0;
        }
    }

    public boolean isAvailable(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra data; only whether the lookup succeeds matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** 本次是首个安装版本的运行 */
    public boolean isFirstTimeOnlyPlay(Context context) {
        return isInstallVersion(context);
    }

    /** 之前已运行过（首次调用时记下本次运行） */
    public boolean isNotFirstPlay(Context context) {
        // Read-then-set: the first call returns false and records the play, and every later call
        // returns true.
        boolean played = SharedPreferencesUtil.getInstance().getBoolean(context, KEY_PLAYED, false);
        if (!played) {
            SharedPreferencesUtil.getInstance().setBoolean(context, KEY_PLAYED, true);
        }
        return played;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
