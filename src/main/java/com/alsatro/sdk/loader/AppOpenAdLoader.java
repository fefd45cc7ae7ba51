/*
 * Loads app-open (splash) ads: load hands the work to the platform's main executor, where a
 * SplashAd is built, stored in the session and started with the caller's listener. Any failure,
 * whether in building or starting the ad or in submitting the task, reaches the listener as an
 * error with code -1. These ads are marked not cacheable.
 */
package com.alsatro.sdk.loader;

import android.content.Context;

import com.alsatro.sdk.ad3.AdSession2;
import com.alsatro.sdk.ad3.AdType;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXAppOpenAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.adtypes.SplashAd;
import com.alsatro.sdk.appopen.ErrorReporter;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.error.InnerError;

/**
 * 开屏广告加载器实现
 * 负责加载开屏广告(SplashAd)，不可缓存
 */
public class AppOpenAdLoader implements AdLoader<BXTemplateAd, BXAdConfig, BXAppOpenAdListener> {

    /** 日志标签 */
    public static final String TAG = "AppOpenAdLoader";

    @Override
    public void load(Context applicationContext, BXAdConfig config, BXAppOpenAdListener listener, AdSession2 adEntity) {
        try {
            // load returns as soon as the task is submitted; the ad is created and started later
            // on the executor thread.
            PlatformSdk.getMainExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 创建SplashAd实例
                        SplashAd splashAd = new SplashAd(applicationContext, config);
                        // 保存广告引用到广告实体
                        if (adEntity != null) {
                            // Stored under the key baseAd so other code holding the session can
                            // reach this ad instance.
                            adEntity.putExtra("baseAd", splashAd);
                        }
                        // 挂载链路追踪
                        if (adEntity != null && adEntity.getAdResult() != null) {
                            // Set before load is called, and only when the session already carries
                            // a tracker.
                            splashAd.setBidTracker(adEntity.getAdResult());
                        }
                        // 开始加载
                        splashAd.load(listener);
                    } catch (Throwable throwable) {
                        // 捕获加载异常，通知监听器
                        ErrorReporter.logThrowable(throwable, new StringBuilder(TAG + " load 异常: "));
                        if (listener != null) {
                            InnerError error = InnerError.fromCodeWithMessage(-1, "加载异常: " + throwable.getMessage());
                            // Exceptions from the listener itself are ignored so this catch cannot
                            // throw.
                            try { listener.onError(error.toBxError()); } catch (Throwable ignore) {}
                        }
                    }
                }
            });
        } catch (Throwable e) {
            ErrorReporter.logThrowable(e, new StringBuilder(TAG + " 提交任务异常: "));
            // 任务提交失败也通知，防止监听器挂死
            if (listener != null) {
                InnerError error = InnerError.fromCodeWithMessage(-1, "提交任务异常: " + e.getMessage());
                try { listener.onError(error.toBxError()); } catch (Throwable ignore) {}
            }
        }
    }

    @Override
    public boolean isCacheable() {
        // 开屏广告不可缓存
        return false;
    }

    @Override
    public AdType getAdType() {
        return AdType.SPLASH;
    }
}
