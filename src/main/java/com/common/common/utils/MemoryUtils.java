/*
 * Reports the system low-memory flag from ActivityManager, returning false when the activity
 * service cannot be obtained.
 */
package com.common.common.utils;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryUtils {

    public static boolean isLowMemory(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        am.getMemoryInfo(info);
        return info.lowMemory;
    }
}
