/*
 * Single shared instance returning the app's version name by delegating to VersionUtil on each
 * call.
 */
package com.common.common.utils;

import android.content.Context;

public class AppVersionHelper {

    private static final AppVersionHelper instance = new AppVersionHelper();

    public static AppVersionHelper getInstance() {
        return instance;
    }

    public String getVersion(Context context) {
        return VersionUtil.getInstance().getVersionName(context);
    }
}
