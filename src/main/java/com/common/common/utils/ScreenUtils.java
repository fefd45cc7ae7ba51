/*
 * Holds one lazily created, process-wide instance whose public isImmersive flag other code sets
 * and reads; the Context given to getInstance is never used.
 */
package com.common.common.utils;

import android.content.Context;

/**
 * 屏幕状态：是否沉浸式（隐藏了导航栏）
 */
public class ScreenUtils {

    private static ScreenUtils instance;

    public boolean isImmersive;

    public static synchronized ScreenUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenUtils();
        }
        return instance;
    }
}
