/*
 * Loads a native feed ad off the calling thread and passes its outcome to the caller's
 * BXNativeAdListener. The submitted task builds a NativeFeedAd, records it in the session,
 * attaches the session's bid result and starts the load through a wrapper listener. Failures given
 * as a code and message become a BxError through InnerError. Exceptions while submitting or
 * running the task are reported with code -1.
 */
package com.alsatro.sdk.loader;

import android.content.Context;

import com.alsatro.sdk.adtypes.NativeFeedAd;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAd;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAdListener;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.common.error.BxError;
import com.alsatro.sdk.ad3.AdSession2;
import com.alsatro.sdk.ad3.AdType;
import com.alsatro.sdk.appopen.ErrorReporter;

import nativead.NativeAdErrorNotifier;

/**
 * Holds no instance state, so one loader can serve many loads; it reports itself as cacheable and
 * of type NATIVE.
 */
public class NativeAdLoader2 implements AdLoader<BXNativeAd, BXAdConfig, BXNativeAdListener> {
    public static final String TAG = "NativeAdLoader";

    @Override
    public boolean isCacheable() {
        return true;
    }

    @Override
    public AdType getAdType() {
        return AdType.NATIVE;
    }

    @Override
    public void load(final Context context, final BXAdConfig config, final BXNativeAdListener listener, final AdSession2 adSession) {
        try {
            // The load itself runs on the SDK executor; any failure is reported to the listener.
            PlatformSdk.getMainExecutor().submit(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    try {
                        NativeFeedAd nativeAd = new NativeFeedAd(context, config);
                        // The ad is stored under baseAd before loading starts, so the session
                        // holds it even if the load fails.
                        if (adSession != null) {
                            adSession.putExtra("baseAd", nativeAd);
                        }
                        if (adSession != null && adSession.getAdResult() != null) {
                            nativeAd.setBidTracker(adSession.getAdResult());
                        }
                        // A null session passes false, so the ad loads as if no video had been
                        // rendered.
                        nativeAd.loadAd(new BXNativeAdListener() {
                            @Override // com.alsatro.sdk.ads.interfaces.nativead.BXNativeAdListener
                            public void onSuccess(BXNativeAd bxAd) {
                                if (listener != null) {
                                    listener.onSuccess(bxAd);
                                }
                            }

                            // The code and message are wrapped in an InnerError and passed on as a
                            // BxError; if the listener is null, the failure is dropped.
                            @Override // com.alsatro.sdk.ads.interfaces.nativead.BXNativeAdListener
                            public void onFailed(int code, String message) {
                                if (listener != null) {
                                    InnerError error = InnerError.fromCodeWithMessage(code, message);
                                    listener.onFailed(error.toBxError());
                                }
                            }

                            // This overload does not call the caller's listener itself; it hands
                            // this wrapper and the error to NativeAdErrorNotifier.
                            @Override // com.alsatro.sdk.ads.interfaces.nativead.BXNativeAdListener
                            public void onFailed(BxError error) {
                                NativeAdErrorNotifier.notifyFailed(this, error);
                            }
                        }, adSession != null && adSession.isVideoRendered());
                    } catch (Throwable e) {
                        ErrorReporter.logThrowable(e, new StringBuilder("NativeAdLoader load异常: "));
                        if (listener != null) {
                            // If the exception has no message, string concatenation appends the
                            // text null.
                            InnerError error = InnerError.fromCodeWithMessage(-1, "加载异常: " + e.getMessage());
                            listener.onFailed(error.toBxError());
                        }
                    }
                }
            });
        } catch (Throwable th) {
            // Reached only when submitting throws, so here the listener runs on the caller's
            // thread rather than on the executor.
            ErrorReporter.logThrowable(th, new StringBuilder("NativeAdLoader 提交任务异常: "));
            if (listener != null) {
                InnerError error = InnerError.fromCodeWithMessage(-1, "提交任务异常: " + th.getMessage());
                listener.onFailed(error.toBxError());
            }
        }
    }
}
