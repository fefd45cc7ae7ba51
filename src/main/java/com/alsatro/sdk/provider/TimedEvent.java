package com.alsatro.sdk.provider;

import android.text.TextUtils;

/**
 * Start time is wall-clock milliseconds taken at construction.
 */
public class TimedEvent {
    public String name;
    public long startTimeMs;

    // The ad type, when given, is appended to the event name.
    public TimedEvent(String eventName, String adType) {
        // Example: "bx_res_down_start" with "banner" gives "bx_res_down_start_banner". Null or ""
        // keeps the plain name.
        this.name = TextUtils.isEmpty(adType) ? eventName : eventName + "_" + adType;
        this.startTimeMs = System.currentTimeMillis();
    }

    public String getName() {
        return name;
    }

    public long getStartTimeMs() {
        return startTimeMs;
    }
}
