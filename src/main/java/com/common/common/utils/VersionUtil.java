/*
 * Reads the app's versionName from the package manager through one shared instance; getVersion
 * returns the same value.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * 应用版本
 */
public class VersionUtil {

    private static final VersionUtil instance = new VersionUtil();

    public static VersionUtil getInstance() {
        return instance;
    }

    public String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A null versionName and any lookup failure both give an empty string, so callers
            // never receive null.
            return info.versionName != null ? info.versionName : "";
        } catch (Exception e) {
            return "";
        }
    }

    public String getVersion(Context context) {
        return getVersionName(context);
    }
}
