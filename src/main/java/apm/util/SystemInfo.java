/*
 * Reports the OS version as "SDK,release" and total device memory from ActivityManager, caching
 * the memory figure in a static field.
 */
package apm.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

public abstract class SystemInfo {

    /**
     * Zero means not yet fetched, so a reported 0 would be fetched again on each call.
     */
    public static long cachedTotalMemory = 0L;

    public static String getOsVersion() {
        return Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE;
    }

    public static long getTotalMemory(Context context) {
        long totalMem = cachedTotalMemory;
        if (0L != totalMem) {
            return totalMem;
        }

        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        am.getMemoryInfo(info);
        cachedTotalMemory = info.totalMem;
        return cachedTotalMemory;
    }
}
