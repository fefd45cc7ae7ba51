/*
 * Loads a reward video ad on the SDK's main executor and passes load and render outcomes to the
 * caller's BXRewardAdListener. The task creates a RewardVideoAd, stores it in the session,
 * attaches the session's bid result when there is one, and starts loading with a wrapper listener
 * that forwards each callback. Load and render failures given as a code and message are converted
 * to BxError through InnerError. Exceptions while submitting or running the task are logged and
 * reported through onLoadFailed with code -1.
 */
package com.alsatro.sdk.loader;

import android.content.Context;

import com.alsatro.sdk.adtypes.RewardVideoAd;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXRewardAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.common.error.BxError;
import com.alsatro.sdk.ad3.AdSession2;
import com.alsatro.sdk.ad3.AdType;
import com.alsatro.sdk.appopen.ErrorReporter;

import callbacks.ErrorCallbackDispatcher;

/**
 * Stateless apart from its constant tag; it is cacheable and reports the REWARD_VIDEO type.
 */
public class RewardVideoAdLoader implements AdLoader<BXTemplateAd, BXAdConfig, BXRewardAdListener> {
    public static final String TAG = "RewardVideoAdLoader";

    @Override
    public boolean isCacheable() {
        return true;
    }

    @Override
    public AdType getAdType() {
        return AdType.REWARD_VIDEO;
    }

    @Override
    public void load(final Context context, final BXAdConfig config, final BXRewardAdListener listener, final AdSession2 adSession) {
        try {
            // The load itself runs on the SDK executor; any failure is reported to the listener.
            PlatformSdk.getMainExecutor().submit(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    try {
                        RewardVideoAd rewardVideoAd = new RewardVideoAd(context, config);
                        // The ad is stored as baseAd before loading, so the session keeps a
                        // reference whatever the outcome.
                        if (adSession != null) {
                            adSession.putExtra("baseAd", rewardVideoAd);
                        }
                        // Without a session or an ad result, the ad loads with no bid tracker.
                        if (adSession != null && adSession.getAdResult() != null) {
                            rewardVideoAd.setBidTracker(adSession.getAdResult());
                        }
                        // The flag passed after the listener is false whenever the session is
                        // null.
                        rewardVideoAd.loadRewardVideo(new BXRewardAdListener() {
                            @Override // com.alsatro.sdk.ads.interfaces.ad.BXRewardAdListener
                            public void onLoadSuccess(BXTemplateAd bxAd) {
                                if (listener != null) {
                                    listener.onLoadSuccess(bxAd);
                                }
                            }

                            // A load failure with a code and message is turned into a BxError
                            // before it reaches the caller; nothing happens if the listener is
                            // null.
                            @Override // com.alsatro.sdk.ads.interfaces.ad.BXRewardAdListener
                            public void onLoadFailed(int code, String message) {
                                if (listener != null) {
                                    InnerError error = InnerError.fromCodeWithMessage(code, message);
                                    listener.onLoadFailed(error.toBxError());
                                }
                            }

                            @Override // com.alsatro.sdk.ads.interfaces.ad.BXRewardAdListener
                            public void onRenderSuccess(BXTemplateAd bxAd) {
                                if (listener != null) {
                                    listener.onRenderSuccess(bxAd);
                                }
                            }

                            // Render failures go through the same conversion and end in the
                            // caller's onRenderFail.
                            @Override // com.alsatro.sdk.ads.interfaces.ad.BXRewardAdListener
                            public void onRenderFail(int code, String message) {
                                if (listener != null) {
                                    InnerError error = InnerError.fromCodeWithMessage(code, message);
                                    listener.onRenderFail(error.toBxError());
                                }
                            }

                            // The BxError overloads for load and render failure do not call the
                            // caller's listener here; they pass this wrapper and the error to
                            // ErrorCallbackDispatcher.
                            @Override // com.alsatro.sdk.ads.interfaces.ad.BXRewardAdListener
                            public void onLoadFailed(BxError error) {
                                ErrorCallbackDispatcher.notifyLoadFailed(this, error);
                            }

                            @Override // com.alsatro.sdk.ads.interfaces.ad.BXRewardAdListener
                            public void onRenderFail(BxError error) {
                                ErrorCallbackDispatcher.notifyRenderFail(this, error);
                            }
                        }, adSession != null && adSession.isVideoRendered());
                    } catch (Throwable e) {
                        ErrorReporter.logThrowable(e, new StringBuilder("RewardVideoAdLoader load异常: "));
                        if (listener != null) {
                            // Any exception in the task is reported as a load failure, never as a
                            // render failure, with code -1.
                            InnerError error = InnerError.fromCodeWithMessage(-1, "加载异常: " + e.getMessage());
                            listener.onLoadFailed(error.toBxError());
                        }
                    }
                }
            });
        } catch (Throwable th) {
            // Submission failures are handled on the calling thread, again through onLoadFailed
            // with code -1.
            ErrorReporter.logThrowable(th, new StringBuilder("RewardVideoAdLoader 提交任务异常: "));
            if (listener != null) {
                InnerError error = InnerError.fromCodeWithMessage(-1, "提交任务异常: " + th.getMessage());
                listener.onLoadFailed(error.toBxError());
            }
        }
    }
}
