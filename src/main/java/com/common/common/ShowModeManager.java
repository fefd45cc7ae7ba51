/*
 * Static pass-throughs to UserAppHelper for the app type name, the Application, the context and
 * the debug-build flag. getAppTypeName and getAppType return the same value, and nothing is cached
 * here.
 */
package com.common.common;

import android.app.Application;
import android.content.Context;

/**
 * 应用的运行模式（应用类型、调试包）
 */
public class ShowModeManager {

    public static String getAppTypeName() {
        return UserAppHelper.getAppTypeName();
    }

    public static String getAppType() {
        return UserAppHelper.getAppTypeName();
    }

    public static Application getApplication() {
        return UserAppHelper.getApplication();
    }

    public static Context getContext() {
        return UserAppHelper.getInstance().getContext();
    }

    public static boolean isDebugBuild() {
        return UserAppHelper.isDebugBuild();
    }
}
