package com.ads.utils;

/**
 * Reports that carry the creative read from the ad SDK (show and price reports) wait this long
 * (ms, from the config's material_report_delay_time) so the creative is known.
 */
public class ReflectUtils {
    public static volatile int reflectReportDelayMs = 0;

    public static boolean isReflectUpType(int upType) {
        return upType == 3 || upType == 22;
    }
}
