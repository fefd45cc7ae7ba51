/*
 * Shared SDK-wide constants: time limits, intervals and cache durations, default screen size, a
 * URL-substitution macro and an HTML page template. All members but one are compile-time finals,
 * so no state is shared at runtime beyond the mutable retry limit.
 */
package com.alsatro.sdk.config3;

import java.util.concurrent.TimeUnit;

public class AppConstants {
    // 环回地址
    public static final String LOOPBACK_ADDRESS = "::1";
    // 替换价格
    public static final String AUCTION_PRICE_MACRO = "${AUCTION_PRICE}";
    // 点击URL
    public static final String WEB_URL_KEY = "web_url";

    public static final int SHORT_TIMEOUT_MS = 1000; // 1秒
    public static final int LONG_TIMEOUT_MS = 8000;  // 8秒
    public static final int DEFAULT_SCREEN_WIDTH = 1080;
    public static final int DEFAULT_SCREEN_HEIGHT = 1920;

    public static final int RETRY_INTERVAL_SEC = 15;     // 秒
    public static final int REQUEST_INTERVAL_SEC = 30;   // 秒
    public static final int BATCH_SIZE = 500;            // 队列消息阈值
    public static final float VISIBILITY_THRESHOLD = 0.4f;
    public static final String SDK_VERSION_CODE = "1.2";

    public static final int MAX_REDIRECTS = 5; // 最大重定向次数
    /**
     * Format string with one %s slot for the body markup. The viewport meta disables zooming, and
     * the style zeroes the body margin and padding and makes the background transparent.
     */
    public static final String HTML_TEMPLATE = "<html><head><meta name=\"viewport\""
            + " content=\"width=device-width,initial-scale=1,maximum-scale=1,user-scalable=no\">"
            + "<style>body{margin:0;padding:0;background-color:transparent;}</style></head>"
            + "<body>%s</body></html>";

    public static final long DELAY_MS = 100L;

    // 分钟 -> 毫秒
    public static final long SHORT_CACHE_DURATION_MS = TimeUnit.MINUTES.toMillis(5);
    /**
     * TimeUnit.MINUTES.toMillis(50) gives 3000000 ms, ten times the short cache.
     */
    public static final long LONG_CACHE_DURATION_MS  = TimeUnit.MINUTES.toMillis(50);
    // 秒 -> 毫秒
    public static final long SHORT_INTERVAL_MS       = TimeUnit.SECONDS.toMillis(5);
    public static final long LONG_INTERVAL_MS        = TimeUnit.SECONDS.toMillis(10);

    /**
     * The only non-final field here, so any code can change it at runtime, and every reader sees
     * the new value.
     */
    public static int retryLimit = 30;
}
