/*
 * Lazily created singleton that reads integer values from a fixed private shared-preferences file.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 游戏引擎（Cocos）保存的用户数据
 */
public class BasePlatformInitManager {

    private static BasePlatformInitManager instance;

    private final SharedPreferences prefs;

    private BasePlatformInitManager(Context context) {
        prefs = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
    }

    public static synchronized BasePlatformInitManager getInstance(Context context) {
        if (instance == null) {
            // Only the first call's context is used, and its application context is stored, so the
            // singleton holds no activity passed in.
            instance = new BasePlatformInitManager(context.getApplicationContext());
        }
        return instance;
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }
}
