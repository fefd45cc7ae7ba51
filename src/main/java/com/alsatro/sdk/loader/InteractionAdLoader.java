/*
 * Loads interstitial ads: load submits a task to the platform's main executor, which builds an
 * InterstitialAd2, stores it and the tracker link in the session, and starts loading with a
 * wrapper listener. The wrapper forwards four events, load and render each succeeding or failing,
 * converting integer failure codes to BxError. Exceptions in the task or in submitting it reach
 * the caller as onLoadFailed with code -1, never as a render failure. Interstitials are marked
 * cacheable.
 */
package com.alsatro.sdk.loader;

import android.content.Context;

import com.alsatro.sdk.ad3.AdSession2;
import com.alsatro.sdk.ad3.AdType;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXInteractionAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.adtypes.InterstitialAd2;
import com.alsatro.sdk.appopen.ErrorReporter;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.error.InnerError;

/**
 * 插屏广告加载器实现
 * 负责加载插屏广告(InterstitialAd)，支持缓存管理
 */
public class InteractionAdLoader implements AdLoader<BXTemplateAd, BXAdConfig, BXInteractionAdListener> {

    /** 日志标签 */
    public static final String TAG = "InteractionAdLoader";

    @Override
    public void load(Context applicationContext,
                     BXAdConfig config,
                     BXInteractionAdListener listener,
                     AdSession2 adEntity) {

        try {
            // load returns once the task is queued; all listener calls arrive later from the
            // executor task, except a submission failure, which is reported on the calling thread.
            PlatformSdk.getMainExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 保存广告引用到广告实体
                        final InterstitialAd2 interstitialAd = new InterstitialAd2(applicationContext, config);
                        if (adEntity != null) {
                            // Stored under baseAd before loading starts, so the session holds the
                            // ad even when the load fails.
                            adEntity.putExtra("baseAd", interstitialAd);
                        }
                        if (adEntity != null && adEntity.getAdResult() != null) {
                            interstitialAd.setBidTracker(adEntity.getAdResult());
                        }

                        // A session flagged as video rendered makes this true; a null session
                        // gives false.
                        final boolean videoRendered = adEntity != null && adEntity.isVideoRendered();
                        interstitialAd.loadInterstitial(new BXInteractionAdListener() {
                            @Override
                            public void onLoadSuccess(BXTemplateAd baseAdLoadResult) {
                                if (listener != null) {
                                    listener.onLoadSuccess(baseAdLoadResult);
                                }
                            }

                            @Override
                            public void onLoadFailed(int code, String message) {
                                if (listener != null) {
                                    // Load and render failures are kept apart: each converted
                                    // error goes to its matching callback.
                                    InnerError error = InnerError.fromCodeWithMessage(code, message);
                                    listener.onLoadFailed(error.toBxError());
                                }
                            }

                            @Override
                            public void onRenderSuccess(BXTemplateAd baseAdLoadResult) {
                                if (listener != null) {
                                    listener.onRenderSuccess(baseAdLoadResult);
                                }
                            }

                            @Override
                            public void onRenderFailed(int code, String message) {
                                if (listener != null) {
                                    InnerError error = InnerError.fromCodeWithMessage(code, message);
                                    listener.onRenderFailed(error.toBxError());
                                }
                            }
                        }, videoRendered);
                    } catch (Throwable throwable) {
                        // 捕获加载异常，通知监听器
                        ErrorReporter.logThrowable(throwable, new StringBuilder(TAG + " load异常: "));
                        // Exceptions while building or starting the ad are reported as load
                        // failures, so a caller waiting for a render callback gets none in this
                        // case.
                        if (listener != null) {
                            InnerError error = InnerError.fromCodeWithMessage(-1, "加载异常: " + throwable.getMessage());
                            listener.onLoadFailed(error.toBxError());
                        }
                    }
                }
            });
        } catch (Throwable e) {
            ErrorReporter.logThrowable(e, new StringBuilder(TAG + " 提交任务异常: "));
            // 任务提交失败也通知，防止监听器挂死
            if (listener != null) {
                InnerError error = InnerError.fromCodeWithMessage(-1, "提交任务异常: " + e.getMessage());
                listener.onLoadFailed(error.toBxError());
            }
        }
    }

    @Override
    public boolean isCacheable() {
        // 插屏广告可缓存
        return true;
    }

    @Override
    public AdType getAdType() {
        return AdType.INTERACTION;
    }
}
