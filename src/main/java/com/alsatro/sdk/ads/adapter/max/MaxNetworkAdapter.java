/*
 * Bridges AppLovin MAX mediation to the BlueX ad SDK for banner, interstitial and rewarded
 * formats. MAX calls initialize, then a load method with a placement id; the adapter turns that id
 * into a BXAdConfig tagged "max", asks BlueXSdk for the ad, and translates the SDK callbacks into
 * the matching MAX listener calls. Each successful load is finished on the main-thread handler:
 * the ad is stored in one of three fields and its event listener is attached before MAX is told it
 * loaded. The show methods read those fields, so a show only works after a successful load of the
 * same format, and onDestroy releases and clears all three. Failures and Throwables in the load
 * and show paths reach MAX as MaxAdapterError values.
 */
package com.alsatro.sdk.ads.adapter.max;

import android.app.Activity;
import android.os.Bundle;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdViewAdapter;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.adapters.MediationAdapterBase;
import com.applovin.sdk.AppLovinSdk;
import com.alsatro.sdk.device.SdkLogger;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.UiUtils;
import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.adapter.DMSdkManager;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXBannerAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXInteractionAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXRewardAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.log.CrashMessages;
import com.alsatro.sdk.log.ErrorLogger;
import com.alsatro.sdk.common.core.PlatformSdk;

/**
 * One instance serves all three MAX formats. It keeps the most recently loaded ad of each format
 * in its own field, so a later load of the same format replaces the stored ad.
 */
public class MaxNetworkAdapter extends MediationAdapterBase implements MaxAdViewAdapter,
        MaxRewardedAdapter , MaxInterstitialAdapter {

    /**
     * Assigned on the main thread after a rewarded render success, read by showRewardedAd and
     * cleared by onDestroy.
     */
    public BXTemplateAd rewardedAd;
    /**
     * Assigned when a banner load finishes; apart from that it is only referenced by onDestroy,
     * which destroys it.
     */
    public BXTemplateAd bannerAd;
    /**
     * Assigned only after the interstitial's event listener is wired and before MAX hears of the
     * load; showInterstitialAd needs it non-null and ready.
     */
    public BXTemplateAd interstitialAd;

    public MaxNetworkAdapter(AppLovinSdk sdk) {
        super(sdk);
    }

    /**
     * Reports the version string of the linked AppLovin SDK.
     */
    @Override
    public String getAdapterVersion() {
        return AppLovinSdk.VERSION;
    }

    /**
     * Reports the BlueX SDK version read from its global config.
     */
    @Override
    public String getSdkVersion() {
        return BlueXSdk.config().getSdkVersion();
    }

    @Override
    public void initialize(MaxAdapterInitializationParameters maxAdapterInitializationParameters, Activity activity, MaxAdapter.OnCompletionListener onCompletionListener) {
        try {
            AdLogger.logInfoAlways("Max-触发初始化接口");
            // With a dead activity or no completion listener, the SDK is not started, and a
            // listener that is present is told initialization failed.
            if (UiUtils.isActivityAlive(activity) && onCompletionListener != null) {
                // The SDK is started with the MAX-supplied activity and null as its second
                // argument.
                DMSdkManager.getInstance().initSdk(activity, null);
                onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS, "");
            } else {
                AdLogger.logErrorAlways("Max-适配器初始化失败");
                if (onCompletionListener != null)
                    onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_FAILURE, "适配器初始化失败");
            }
        } catch (Throwable tr) {
            AdLogger.logErrorAlways("Max-适配器初始化异常: " + tr);
            if (onCompletionListener != null)
                onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_FAILURE, "适配器初始化异常: " + tr);
        }
    }

    @Override
    public void loadAdViewAd(MaxAdapterResponseParameters parameters, MaxAdFormat adFormat, Activity activity, MaxAdViewAdapterListener listener) {
        try {
            // A dead activity or null parameters fails at once with code -2, and no request
            // reaches the SDK.
            if (!UiUtils.isActivityAlive(activity) || parameters == null) {
                AdLogger.logError("Max-Banner->发起请求失败,参数为空");
                if (listener != null)
                    listener.onAdViewAdLoadFailed(new MaxAdapterError(-2, "发起请求失败,参数为空"));
                return;
            }
            //当前请求的代码位id
            String codeId = parameters.getThirdPartyAdPlacementId();
            AdLogger.logInfo("Max-Banner->发起请求,codeId: "+codeId);
            // The null check below only guards the log call; the config is passed to loadBannerAd
            // whether or not it is null.
            BXAdConfig config = InternalAdConfig.create(codeId, "max");
            if (SdkLogger.isEnabled()) {
                SdkLogger.logTriggered("MAX", "BANNER", config != null ? config.getCodeId() : null);
            }
            BlueXSdk.getInstance().loadBannerAd(activity, config, new BXBannerAdListener() {
                @Override
                public void onSuccess(final BXTemplateAd bxAd) {
                    try {
                        // When either the MAX listener or the ad is null, the method returns
                        // without any further MAX callback, so no load result is reported.
                        if (listener == null || bxAd == null) return;
                        // The rest of the success handling is posted to the main-thread handler,
                        // so storing the ad, wiring its listener and calling onAdViewAdLoaded all
                        // happen there.
                        PlatformSdk.MainHandlerHolder.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    bannerAd = bxAd;
                                    // The ad's own bid price is reported back to it as the winning
                                    // price.
                                    bxAd.biddingSuccess(bxAd.getBidPrice());
                                    bxAd.setTemplateAdListener(new BXTemplateAd.AdListener() {
                                        @Override
                                        public void onAdShow() {
                                            if (listener != null)
                                                listener.onAdViewAdDisplayed();
                                        }

                                        @Override
                                        public void onAdClick() {
                                            if (listener != null)
                                                listener.onAdViewAdClicked();
                                        }

                                        @Override
                                        public void onAdClose() {
                                            if (listener != null)
                                                listener.onAdViewAdHidden();
                                        }
                                    });
                                    // Called last, so the event listener is already attached when
                                    // MAX receives the view and may display it.
                                    listener.onAdViewAdLoaded(bxAd.getTemplateView());
                                } catch (Throwable e) {
                                    ErrorLogger.log("Max->Banner->请求成功后处理异常: ", e);
                                    // A failure here goes through onFailed, so MAX sees a load
                                    // failure with code -1. bannerAd may already hold the ad at
                                    // that point.
                                    onFailed(-1, CrashMessages.format("请求成功后处理异常: ", e));
                                }

                            }
                        });
                    } catch (Throwable e) {
                        // An exception while posting is only logged; MAX gets no load callback for
                        // this request.
                        ErrorLogger.log("Max-banner->请求成功后处理异常: ", e);
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    if (listener != null) {
                        // The SDK's own error code and message are passed through unchanged.
                        listener.onAdViewAdLoadFailed(new MaxAdapterError(code, msg));
                    }
                }
            });
        } catch (Throwable e) {
            AdLogger.logInfo("Max-Banner->广告请求异常 : " + e);
            if (listener != null) {
                // Any Throwable from validation, config creation or the request call is reported
                // as load failure -3.
                listener.onAdViewAdLoadFailed(new MaxAdapterError(-3, CrashMessages.format("广告请求异常 : ", e)));
            }
        }
    }

    @Override
    public void loadInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity, MaxInterstitialAdapterListener listener) {
        try {
            if (!UiUtils.isActivityAlive(activity) || parameters == null) {
                AdLogger.logError("Max-插屏->发起请求失败,参数为空");
                if (listener != null)
                    listener.onInterstitialAdLoadFailed(new MaxAdapterError(-3, "发起请求失败,参数为空"));
                return;
            }
            //当前请求的代码位id
            String codeId = parameters.getThirdPartyAdPlacementId();
            AdLogger.logInfo("Max-插屏广告->codeId: "+codeId);
            BXAdConfig config = InternalAdConfig.create(codeId, "max");
            if (SdkLogger.isEnabled()) {
                SdkLogger.logTriggered("MAX", "INTERACTION", config != null ? config.getCodeId() : null);
            }
            BlueXSdk.getInstance().loadInteractionAd(activity, config, new BXInteractionAdListener() {
                @Override
                public void onRenderSuccess(final BXTemplateAd bxAd) {
                    try {
                        if (listener == null || bxAd == null) return;
                        PlatformSdk.MainHandlerHolder.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The events map as follows: show to displayed, close to
                                    // hidden, click to clicked, and video error to a display
                                    // failure with code -1. Video start and end are ignored.
                                    bxAd.setInteractionAdListener(new BXTemplateAd.InteractionAdListener() {
                                        @Override
                                        public void onAdShow() {
                                            if (listener != null)
                                                listener.onInterstitialAdDisplayed();
                                        }

                                        @Override
                                        public void onAdClose() {
                                            if (listener != null)
                                                listener.onInterstitialAdHidden();
                                        }

                                        @Override
                                        public void onAdClick() {
                                            if (listener != null)
                                                listener.onInterstitialAdClicked();
                                        }

                                        @Override
                                        public void onAdVideoStart() {

                                        }

                                        @Override
                                        public void onAdVideoEnd() {

                                        }

                                        @Override
                                        public void onVideoError() {
                                            if (listener != null)
                                                listener.onInterstitialAdDisplayFailed(new MaxAdapterError(-1, "广告播放失败"));
                                        }
                                    });
                                    // Stored only after the listener is attached, so a show can
                                    // never find an ad without event forwarding.
                                    interstitialAd = bxAd;
                                    // Bidding success is reported at the ad's own bid price before
                                    // MAX hears of the load.
                                    bxAd.biddingSuccess(bxAd.getBidPrice());
                                    listener.onInterstitialAdLoaded();
                                } catch (Throwable e) {
                                    ErrorLogger.log("Max->Banner->请求成功后处理异常: ", e);
                                    // Routed through onLoadFailed so MAX sees a load failure with
                                    // code -2.
                                    onLoadFailed(-2, CrashMessages.format("请求成功后处理异常: ", e));
                                }

                            }
                        });
                    } catch (Throwable e) {
                        ErrorLogger.log("Max->插屏渲染完成后处理异常: ", e);
                    }
                }

                @Override
                public void onRenderFailed(int code, String msg) {
                    if (listener != null) {
                        listener.onInterstitialAdLoadFailed(new MaxAdapterError(code, msg));
                    }
                }

                @Override
                public void onLoadSuccess(BXTemplateAd bxAd) {

                }

                @Override
                public void onLoadFailed(int code, String msg) {
                    if (listener != null) {
                        listener.onInterstitialAdLoadFailed(new MaxAdapterError(code, msg));
                    }
                }
            });
        } catch (Throwable e) {
            AdLogger.logInfo("Max-插屏->广告请求异常 : " + e);
            if (listener != null) {
                // Any Throwable thrown while starting the request becomes load failure -4.
                listener.onInterstitialAdLoadFailed(new MaxAdapterError(-4, CrashMessages.format("广告请求异常 : ", e)));
            }
        }
    }

    @Override
    public void loadRewardedAd(MaxAdapterResponseParameters parameters, Activity activity, MaxRewardedAdapterListener listener) {
        try {
            //参数检查
            if (!UiUtils.isActivityAlive(activity) || parameters == null) {
                AdLogger.logError("Max-激励视频->发起请求失败,参数为空");
                if (listener != null) {
                    listener.onRewardedAdLoadFailed(new MaxAdapterError(-2, "发起请求失败,参数为空"));
                }
                return;
            }
            //当前请求的代码位id
            String codeId = parameters.getThirdPartyAdPlacementId();
            AdLogger.logInfo("Max-激励视频->codeId: "+codeId);
            BXAdConfig config = InternalAdConfig.create(codeId, "max");
            if (SdkLogger.isEnabled()) {
                SdkLogger.logTriggered("MAX", "REWARD_VIDEO", config != null ? config.getCodeId() : null);
            }
            BlueXSdk.getInstance().loadRewardVideoAd(activity, config, new BXRewardAdListener() {
                @Override
                public void onRenderSuccess(final BXTemplateAd bxAd) {
                    try {
                        if (listener == null || bxAd == null)
                            return;
                        PlatformSdk.MainHandlerHolder.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Stored before the listener is attached, unlike the
                                    // interstitial path, so an exception while wiring still leaves
                                    // the ad in the field.
                                    rewardedAd = bxAd;
                                    // MAX "displayed" is tied to video start rather than onAdShow.
                                    // onAdShow and onAdVideoEnd are ignored, and a video error
                                    // becomes a display failure with MaxAdapterError.AD_NOT_READY.
                                    bxAd.setRewardAdListener(new BXTemplateAd.RewardAdListener() {
                                        @Override
                                        public void onAdShow() {

                                        }

                                        @Override
                                        public void onAdVideoStart() {
                                            if (listener != null)
                                                listener.onRewardedAdDisplayed();
                                        }

                                        @Override
                                        public void onAdVideoEnd() {

                                        }

                                        @Override
                                        public void onRewardArrived(boolean b, Bundle bundle) {
                                            // MAX is rewarded only when the first argument is
                                            // true. The bundle is ignored, and the MaxReward
                                            // passed on always reports an amount of 0.
                                            if (b) {
                                                MaxReward maxReward = new MaxReward() {
                                                    @Override
                                                    public int getAmount() {
                                                        return 0;
                                                    }

                                                    @Override
                                                    public String getLabel() {
                                                        return "";
                                                    }
                                                };
                                                if (listener != null)
                                                    listener.onUserRewarded(maxReward);
                                            }
                                        }

                                        @Override
                                        public void onAdClick() {
                                            if (listener != null)
                                                listener.onRewardedAdClicked();
                                        }

                                        @Override
                                        public void onAdClose() {
                                            if (listener != null)
                                                listener.onRewardedAdHidden();
                                        }

                                        @Override
                                        public void onVideoError() {
                                            if (listener != null)
                                                listener.onRewardedAdDisplayFailed(MaxAdapterError.AD_NOT_READY);
                                        }
                                    });
                                    // Reached only after the listener is attached, so every reward
                                    // and display event from the ad is forwarded.
                                    listener.onRewardedAdLoaded();
                                } catch (Throwable e) {
                                    ErrorLogger.log("Max->Banner->请求成功后处理异常: ", e);
                                    // Routed through onLoadFailed so MAX sees a load failure with
                                    // code -1.
                                    onLoadFailed(-1, CrashMessages.format("请求成功后处理异常: ", e));
                                }

                            }
                        });
                    } catch (Throwable e) {
                        ErrorLogger.log("Max->激励视频渲染完成后处理异常: ", e);
                    }
                }

                @Override
                public void onRenderFail(int code, String msg) {
                    if (listener != null) {
                        listener.onRewardedAdLoadFailed(new MaxAdapterError(code, msg));
                    }
                }

                @Override
                public void onLoadSuccess(BXTemplateAd bxAd) {

                }

                @Override
                public void onLoadFailed(int code, String msg) {
                    if (listener != null) {
                        listener.onRewardedAdLoadFailed(new MaxAdapterError(code, msg));
                    }
                }
            });
        } catch (Throwable e) {
            AdLogger.logInfo("Max-激励视频->广告请求异常 : " + e);
            if (listener != null) {
                // Any Throwable thrown while starting the request becomes load failure -3.
                listener.onRewardedAdLoadFailed(new MaxAdapterError(-3, CrashMessages.format("广告请求异常 : ", e)));
            }
        }
    }

    @Override
    public void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
        if (rewardedAd != null) {
            rewardedAd.destroy();
            rewardedAd = null;
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    @Override
    public void showInterstitialAd(MaxAdapterResponseParameters maxAdapterResponseParameters, Activity activity, MaxInterstitialAdapterListener listener) {
        try {
            // Showing needs all three: a live activity, a stored ad, and isReady returning true.
            // If any one is missing, MAX receives display failure -5.
            if (UiUtils.isActivityAlive(activity) && interstitialAd != null && interstitialAd.isReady()) {
                interstitialAd.showInteractionAd(activity);
            } else {
                if (listener != null)
                    listener.onInterstitialAdDisplayFailed(new MaxAdapterError(-5, "Activity为空或广告对象为空," + "播放失败"));
            }
        } catch (Throwable e) {
            ErrorLogger.log("Max->插屏显示异常: ", e);
            if (listener != null)
                listener.onInterstitialAdDisplayFailed(new MaxAdapterError(-5, CrashMessages.format("插屏显示异常: ", e)));
        }
    }

    @Override
    public void showRewardedAd(MaxAdapterResponseParameters maxAdapterResponseParameters, Activity activity, MaxRewardedAdapterListener listener) {
        try {
            if (rewardedAd != null) {
                // Bidding success is reported at the ad's own price immediately before the show
                // call.
                rewardedAd.biddingSuccess(rewardedAd.getBidPrice());
                rewardedAd.showRewardVideoAd(activity);
            } else {
                if (listener != null)
                    listener.onRewardedAdDisplayFailed(new MaxAdapterError(-3, "ad is null , show failed "));
            }
        } catch (Throwable e) {
            ErrorLogger.log("Max->激励视频显示异常: ", e);
            // A Throwable from either call above is logged and reported to MAX as display failure
            // -3.
            if (listener != null)
                listener.onRewardedAdDisplayFailed(new MaxAdapterError(-3, CrashMessages.format("激励视频显示异常: ", e)));
        }
    }

}
