/*
 * Network constants, including the configuration endpoint ConfigRequest posts to and a 15-day
 * duration in milliseconds.
 */
package com.alsatro.sdk.constant;

import java.util.concurrent.TimeUnit;

public class NetworkConstants {
    public static final String configurationUrl = "https://sdk-oversea.adserver.example/api/configuration";
    public static final String userAgentHeader = "User-Agent";
    public static final long cacheDurationMs = TimeUnit.DAYS.toMillis(15);
    public static final int threadPriority = 4;
}
