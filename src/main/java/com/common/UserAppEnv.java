/*
 * Holds the process-wide application context and a lazily created singleton whose instance methods
 * forward straight to NativeAppEnv's static entry points. initStaticLibrary must run first for
 * getAppMain and getAssetManager to return non-null values.
 */
package com.common;

import android.content.Context;
import android.content.res.AssetManager;

/**
 * 应用环境：登记应用主程序（Application），并提供本地库的调用入口（jniCall 等）。
 * 本地库的实现在 NativeAppEnv。
 */
public class UserAppEnv {

    private static UserAppEnv appEnv;
    private static Context appMain;

    public static synchronized UserAppEnv getAppEnv() {
        if (appEnv == null) {
            appEnv = new UserAppEnv();
        }
        return appEnv;
    }

    /** 登记应用主程序，须在任何 UserAppHelper.getInstance() 之前调用 */
    public static void initStaticLibrary(Context context) {
        // Keeps the application context when one exists; only when that is null is the given
        // context itself stored.
        appMain = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        getAppEnv();
    }

    public static Context getAppMain() {
        return appMain;
    }

    public static AssetManager getAssetManager() {
        return appMain != null ? appMain.getAssets() : null;
    }

    public Object jniCall(String appId, Object msg) {
        return NativeAppEnv.jniCall(appId, msg);
    }

    public String sendAndRecvByClient(String path, String data, String deviceID, int timeout) {
        return NativeAppEnv.sendAndRecvByClient(path, data, deviceID, timeout);
    }

    public boolean sendDataByClient(String path, String data, String deviceID, int timeout) {
        return NativeAppEnv.sendDataByClient(path, data, deviceID, timeout);
    }
}
