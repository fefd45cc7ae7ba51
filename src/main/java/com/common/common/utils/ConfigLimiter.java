/*
 * Returns the default time zone's current offset from UTC in hours as a float, with daylight
 * saving counted at this instant, so a zone at UTC+5:30 gives 5.5.
 */
package com.common.common.utils;

import java.util.TimeZone;

public class ConfigLimiter {

    /** 本地时区相对 UTC 的小时数 */
    public static float getZoneOffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000f;
    }
}
