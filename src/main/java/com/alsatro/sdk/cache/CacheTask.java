/*
 * Runnable that CacheService.scheduleCache submits; it carries the ad type, context and config to
 * requestCache on whichever thread runs it.
 */
package com.alsatro.sdk.cache;

import android.content.Context;

import com.alsatro.sdk.ad3.AdType;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.appopen.ErrorReporter;

public class CacheTask implements Runnable {
    public final CacheService cacheService;
    public final AdType adType;
    public final Context context;
    public final BXAdConfig config;

    public CacheTask(CacheService cacheService, AdType adType, Context context, BXAdConfig config) {
        this.cacheService = cacheService;
        this.adType = adType;
        this.context = context;
        this.config = config;
    }

    public void run() {
        // Every Throwable is logged here, so neither an executor thread nor an inline run in
        // scheduleCache sees a failure.
        try {
            cacheService.requestCache(adType, context, config);
        } catch (Throwable t) {
            ErrorReporter.logThrowable(t, new StringBuilder("CacheService 执行缓存请求异常: "));
        }
    }
}
