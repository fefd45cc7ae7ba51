/*
 * Loads banner ads along one of two paths chosen from remote ad configuration: a legacy path that
 * drives a BannerAd2 directly, and a refactored path that delegates to BannerLoader. load picks
 * the path once, records it on the session's tracker, then runs it on the platform's main
 * executor. Exceptions on either path, or in submitting the task, reach the listener through
 * onFailed with code -1. Banners are marked cacheable.
 */
package com.alsatro.sdk.loader;

import android.content.Context;

import com.alsatro.sdk.ad3.AdSession2;
import com.alsatro.sdk.ad3.AdType;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXBannerAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.adtypes.BannerAd2;
import com.alsatro.sdk.appopen.ErrorReporter;
import com.alsatro.sdk.banner2.BannerLoader;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.config4.AdConfig2;
import com.alsatro.sdk.config4.ConfigRequest;
import com.alsatro.sdk.device.AdLogger;

/**
 * 横幅广告加载器实现
 * 负责加载横幅广告(BannerAd)，支持缓存管理
 */
public class BannerAdLoader implements AdLoader<BXTemplateAd, BXAdConfig, BXBannerAdListener> {

    /** 日志标签 */
    public static final String TAG = "BannerAdLoader";

    @Override
    public void load(Context applicationContext,
                     BXAdConfig config,
                     BXBannerAdListener listener,
                     AdSession2 adEntity) {
        try {
            // Read once on the calling thread, so the path recorded in the tracker below is the
            // same one the task runs even if the configuration changes before it starts.
            final boolean refactor = isRefactorEnabled();
            // 记录加载架构标识
            if (adEntity != null && adEntity.getAdResult() != null) {
                adEntity.getAdResult().setLoadArch(refactor ? "refactor" : "legacy");
            }

            PlatformSdk.getMainExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (refactor) {
                            loadRefactored(applicationContext, config, listener, adEntity);
                        } else {
                            loadLegacy(applicationContext, config, listener, adEntity);
                        }
                    } catch (Throwable throwable) {
                        ErrorReporter.logThrowable(throwable, new StringBuilder(TAG + " load异常: "));
                        if (listener != null) {
                            InnerError error = InnerError.fromCodeWithMessage(-1, "加载异常: " + throwable.getMessage());
                            // Exceptions thrown by the task itself are converted here with code -1
                            // and the throwable's message.
                            listener.onFailed(error.toBxError());
                        }
                    }
                }
            });
        } catch (Throwable e) {
            ErrorReporter.logThrowable(e, new StringBuilder(TAG + " 提交任务异常: "));
            if (listener != null) {
                listener.onFailed(InnerError.fromCodeWithMessage(-1,
                        "提交任务异常: " + e.getMessage()).toBxError());
            }
        }
    }

    public final void loadLegacy(Context applicationContext,
                                 BXAdConfig config,
                                 BXBannerAdListener listener,
                                 AdSession2 adEntity) {
        // 保存广告引用到广告实体
        final BannerAd2 bannerAd = new BannerAd2(applicationContext, config);
        if (adEntity != null) {
            // The ad is stored under baseAd before loading, so it is reachable from the session
            // even if the load fails.
            adEntity.putExtra("baseAd", bannerAd);
        }
        if (adEntity != null && adEntity.getAdResult() != null) {
            bannerAd.setBidTracker(adEntity.getAdResult());
        }

        // Taken from the session at call time; without a session it is false.
        final boolean videoRendered = adEntity != null && adEntity.isVideoRendered();
        // The wrapper turns the ad's integer code and message into a BxError before calling the
        // caller's listener; successes pass through unchanged.
        bannerAd.loadAd(new BXBannerAdListener() {
            @Override
            public void onSuccess(BXTemplateAd baseAdLoadResult) {
                if (listener != null) {
                    listener.onSuccess(baseAdLoadResult);
                }
            }

            @Override
            public void onFailed(int code, String message) {
                if (listener != null) {
                    InnerError error = InnerError.fromCodeWithMessage(code, message);
                    listener.onFailed(error.toBxError());
                }
            }
        }, videoRendered);
    }

    public final void loadRefactored(Context applicationContext,
                                     BXAdConfig config,
                                     BXBannerAdListener listener,
                                     AdSession2 adEntity) {
        // Both checks report code -1 to the listener and stop before any BannerLoader is built.
        if (applicationContext == null) {
            AdLogger.logError("BannerAdLoader refactored banner load abort: context is null");
            if (listener != null) {
                listener.onFailed(InnerError.fromCodeWithMessage(-1,
                        "BannerLoadOrchestrator: context 为空").toBxError());
            }
            return;
        }

        if (config == null) {
            AdLogger.logError("BannerAdLoader refactored banner load abort: config is null");
            if (listener != null) {
                listener.onFailed(InnerError.fromCodeWithMessage(-1,
                        "BannerLoadOrchestrator: config 为空").toBxError());
            }
            return;
        }

        AdLogger.logDebug("BannerAdLoader refactored banner load arm -> BannerLoadOrchestrator");
        // A new BannerLoader is built per call, so no loader instance is reused between calls.
        BannerLoader orchestrator = new BannerLoader(applicationContext, config);
        orchestrator.loadBanner(applicationContext, listener, adEntity);
    }

    public static boolean isRefactorEnabled() {
        try {
            // True only when configuration is present and enables it; a missing configuration or
            // any exception while fetching it selects the legacy path.
            AdConfig2 adConfig = ConfigRequest.ConfigRequestHolder.getInstance().getAdConfig();
            return adConfig != null && adConfig.isBannerLoadRefactorEnabled();
        } catch (Throwable ignore) {
            return false;
        }
    }

    @Override
    public boolean isCacheable() {
        // 横幅广告可缓存
        return true;
    }

    @Override
    public AdType getAdType() {
        return AdType.BANNER;
    }
}
