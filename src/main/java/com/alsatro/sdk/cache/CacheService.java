/*
 * Refills the ad cache in the background after a load. scheduleCache checks the global switch, the
 * calling session and the strategy, then runs a CacheTask now, later or inline. The task calls
 * requestCache, which picks the loader for the ad type, builds a fresh AdSession2 and hands the
 * loader a type-specific listener. Those listeners write successful ads into cacheStore, which
 * they share with this service.
 */
package com.alsatro.sdk.cache;

import android.content.Context;

import com.alsatro.sdk.config4.ConfigRequest;
import com.alsatro.sdk.chain.AdChainTracker;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXBannerAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXInteractionAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXRewardAdListener;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAdListener;
import com.alsatro.sdk.appopen.ErrorReporter;
import com.alsatro.sdk.ad3.AdSession2;
import com.alsatro.sdk.ad3.AdType;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.loader.AdLoader;
import com.alsatro.sdk.loader.AdLoaderFactory;
import com.alsatro.sdk.metrics4.MetricsCollector;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CacheService {
    public static final String TAG = "CacheService";
    public final UnifiedCacheManager cacheStore;
    public final CacheStrategy strategy;
    public final AdLoaderFactory loaderRegistry;
    public final MetricsCollector metricsCollector;
    public final ScheduledExecutorService scheduler;

    public CacheService(UnifiedCacheManager cacheStore,
                              CacheStrategy strategy,
                              AdLoaderFactory loaderRegistry,
                              MetricsCollector metricsCollector) {
        this.cacheStore = cacheStore;
        this.strategy = strategy;
        this.loaderRegistry = loaderRegistry;
        this.metricsCollector = metricsCollector;
        this.scheduler = PlatformSdk.getCacheExecutor();
    }

    /**
     * Checks run in order and each returns early: the config switch, an expired caller session (a
     * null caller passes), then strategy.isCacheable. The delay is in seconds; with
     * DefaultCacheStrategy an errorCode of 4 gives AppConstants.retryLimit and anything else gives
     * 0, meaning immediate execution.
     */
    public void scheduleCache(AdType adType, Context appContext, BXAdConfig adConfig, Integer errorCode, AdSession2 caller) {
        if (!isCacheEnabled()) {
            AdLogger.logDebug(TAG + " 缓存能力总开关关闭，跳过补充");
            return;
        }
        if (caller != null && caller.isExpired()) {
            AdLogger.logDebug(TAG + " 本次加载标记不参与缓存补充，跳过");
            return;
        }
        if (!strategy.isCacheable(adType, errorCode)) {
            AdLogger.logDebug(TAG + " 广告类型不支持缓存，跳过: " + adType);
            return;
        }
        long delaySeconds = strategy.getDelay(adType, errorCode);
        Runnable task = createTask(adType, appContext, adConfig);
        try {
            if (delaySeconds > 0 && scheduler != null) {
                AdLogger.logDebug(TAG + " 延迟 " + delaySeconds + " 秒后请求缓存广告: adType=" + adType);
                scheduler.schedule(task, delaySeconds, TimeUnit.SECONDS);
            } else if (scheduler != null) {
                AdLogger.logDebug(TAG + " 立即请求缓存广告: adType=" + adType);
                scheduler.execute(task);
            } else {
                // Without an executor the load starts synchronously on the caller's thread.
                task.run();
            }
        } catch (Throwable t) {
            // A rejected submission, such as one after shutdown, is logged here so scheduleCache
            // does not throw.
            ErrorReporter.logThrowable(t, new StringBuilder(TAG + " 调度缓存请求异常: "));
        }
    }

    public void shutdown() {
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdown();
        }
    }

    public final Runnable createTask(AdType adType, Context appContext, BXAdConfig adConfig) {
        return new CacheTask(this, adType, appContext, adConfig);
    }

    /**
     * Runs on the scheduler thread through CacheTask. A missing loader or listener stops with only
     * an error log, so no load is attempted.
     */
    public final void requestCache(AdType adType, Context appContext, BXAdConfig adConfig) {
        AdLogger.logDebug(TAG + " 开始请求缓存广告: adType=" + adType
                + ", codeId=" + adConfig.getCodeId());

        AdLoader loader = loaderRegistry.getLoader(adType);
        if (loader == null) {
            AdLogger.logError(TAG + " 未找到对应的加载器: adType=" + adType);
            return;
        }

        // Each request gets its own session, which the listener later reads for the code ID and
        // the baseAd extra.
        AdSession2 session = new AdSession2(adType, adConfig);
        session.videoRendered = true;

        // The tracker is optional; with no collector or a null tracker the session keeps its
        // default adResult.
        if (metricsCollector != null) {
            AdChainTracker result = metricsCollector.createTracker(adType, adConfig);
            if (result != null) {
                session.adResult = result;
            }
        }

        Object cacheListener = createListener(adType, session);
        if (cacheListener == null) {
            AdLogger.logError(TAG + " 未能创建缓存监听器: adType=" + adType);
            return;
        }
        loader.load(appContext, adConfig, cacheListener, session);
    }

    /**
     * Only the four types DefaultCacheStrategy accepts get a listener; any other type returns null
     * and requestCache stops.
     */
    public final Object createListener(AdType adType, AdSession2 caller) {
        switch (adType) {
            case BANNER:
                return new BannerListener(this, caller);
            case REWARD_VIDEO:
                return new RewardListener(this, caller);
            case NATIVE:
                return new NativeListener2(this, caller);
            case INTERACTION:
                return new InteractionListener(this, caller);
            default:
                AdLogger.logError(TAG + " 不支持的广告类型: " + adType);
                return null;
        }
    }

    /**
     * Typed counterpart of createListener; the three methods below do the same for their ad types.
     */
    public final BXBannerAdListener createBannerListener(AdSession2 caller) {
        return new BannerListener(this, caller);
    }

    public final BXInteractionAdListener createInteractionListener(AdSession2 caller) {
        return new InteractionListener(this, caller);
    }

    public final BXNativeAdListener createNativeListener(AdSession2 caller) {
        return new NativeListener2(this, caller);
    }

    public final BXRewardAdListener createRewardListener(AdSession2 caller) {
        return new RewardListener(this, caller);
    }

    /**
     * Caching is off when the config holder or its ad config is null, and follows
     * isCacheCapabilityEnabled otherwise.
     */
    public static boolean isCacheEnabled() {
        try {
            if (ConfigRequest.ConfigRequestHolder.getInstance() != null
                    && ConfigRequest.ConfigRequestHolder.getInstance().getAdConfig() != null) {
                return ConfigRequest.ConfigRequestHolder.getInstance().getAdConfig().isCacheCapabilityEnabled();
            }
            return false;
        } catch (Throwable t) {
            // a failing config lookup leaves caching switched on
            return true;
        }
    }
}
