/*
 * Adapts BlueX interaction (interstitial) ads to TopOn's custom interstitial adapter.
 * loadCustomNetworkAd reads slot_id, initializes through DMSdkManager and requests an ad. TopOn is
 * told the ad is cached only after it renders, and the ad is then stored in interactionAd.
 * isAdReady and show both read that field. show reports the bid, passes show, click, close and
 * video events to the inherited mImpressListener, and displays the ad in the given Activity. Load
 * errors reach mLoadListener with the SDK's code or with -1, -2 or -3, and destory releases and
 * clears the ad.
 */
package com.alsatro.sdk.ads.adapter.toponpd;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alsatro.sdk.device.SdkLogger;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.UiUtils;
import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.adapter.DMSdkManager;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXInteractionAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.logging.LogUtil;
import com.thinkup.core.api.BaseAd;
import com.thinkup.interstitial.unitgroup.api.CustomInterstitialAdapter;

import java.util.Map;

public class TopOnInteractionAdPd extends CustomInterstitialAdapter {
    public final String logPrefix = "TopOn插屏-PD->";
    /**
     * Assigned only after a successful render while a load listener is present. It is cleared by
     * destory, after which isAdReady returns false.
     */
    public BXTemplateAd interactionAd;
    public String codeId;

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        try {
            AdLogger.logInfoAlways(logPrefix + "发起非竞价请求,serverExtra ="
                    + (serverExtra == null ? "" : serverExtra.toString()) + " ,\nlocalExtra = "
                    + (localExtra == null ? "" : localExtra.toString()));
            // A missing slot_id key reports -2 without initializing anything. A non-String value
            // fails the cast and is reported as -3 by the catch.
            if (serverExtra != null && serverExtra.containsKey("slot_id")) {
                codeId = (String) serverExtra.get("slot_id");
                AdLogger.logInfoAlways(logPrefix + "codeId = " + codeId);

                // 1.初始化
                DMSdkManager.getInstance().initSdk(context, localExtra);
                // 2.加载广告
                InternalAdConfig adConfig = InternalAdConfig.create(codeId, "toponpd");
                if (SdkLogger.isEnabled()) {
                    SdkLogger.logTriggered("TOPON_PD", "INTERACTION", codeId);
                }
                BlueXSdk.getInstance().loadInteractionAd(context, adConfig, new BXInteractionAdListener() {
                    // A load success reports nothing here. TopOn hears about the ad only from
                    // onRenderSuccess, so an ad that loads but neither renders nor fails to render
                    // produces no event.
                    @Override
                    public void onLoadSuccess(BXTemplateAd bxTemplateAd) {

                    }

                    // Load failures and render failures both map to onAdLoadError with the SDK's
                    // numeric code as a string; for example, code 3 becomes "3".
                    @Override
                    public void onLoadFailed(int code, String message) {
                        if (mLoadListener != null) {
                            mLoadListener.onAdLoadError(code + "", message);
                        }
                    }

                    @Override
                    public void onRenderSuccess(BXTemplateAd bxTemplateAd) {
                        // Without a load listener the rendered ad is dropped and interactionAd
                        // stays unset. A null ad is reported as -1.
                        if (mLoadListener != null) {
                            if (bxTemplateAd != null) {
                                interactionAd = bxTemplateAd;
                                mLoadListener.onAdCacheLoaded(new BaseAd[0]);
                            } else {
                                mLoadListener.onAdLoadError("-1", "广告请求对象为空");
                            }
                        }
                    }

                    @Override
                    public void onRenderFailed(int code, String message) {
                        if (mLoadListener != null) {
                            mLoadListener.onAdLoadError(code + "", message);
                        }
                    }
                });
            } else {
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError("-2", "广告位Id获取失败");
                }
            }
        } catch (Throwable throwable) {
            AdLogger.logErrorAlways(logPrefix + "竞价广告请求异常 : " + throwable);
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("-3", "广告请求异常");
            }
        }
    }

    @Override
    public boolean isAdReady() {
        // Needs both a stored ad and that ad's own readiness. It returns false before a load,
        // after a null render and after destory.
        return interactionAd != null && interactionAd.isReady();
    }

    @Override
    public void show(Activity activity) {
        // Requires a live Activity, a stored ad and readiness. If any is missing, the failure is
        // logged and mImpressListener hears a video error.
        if (UiUtils.isActivityAlive(activity) && interactionAd != null && interactionAd.isReady()) {
            // Bid success is reported at show time, at the ad's own price, before the listener is
            // attached and the ad is displayed.
            interactionAd.biddingSuccess(interactionAd.getBidPrice());
            // The callbacks read mImpressListener when each event fires rather than when show
            // runs, so a listener set after show still receives the events.
            interactionAd.setInteractionAdListener(new BXTemplateAd.InteractionAdListener() {
                @Override
                public void onAdShow() {
                    if (mImpressListener != null) {
                        mImpressListener.onInterstitialAdShow();
                    }
                }

                @Override
                public void onAdClick() {
                    if (mImpressListener != null) {
                        mImpressListener.onInterstitialAdClicked();
                    }
                }

                @Override
                public void onAdClose() {
                    if (mImpressListener != null) {
                        mImpressListener.onInterstitialAdClose();
                    }
                }

                @Override
                public void onAdVideoStart() {
                    if (mImpressListener != null) {
                        mImpressListener.onInterstitialAdVideoStart();
                    }
                }

                @Override
                public void onAdVideoEnd() {
                    if (mImpressListener != null) {
                        mImpressListener.onInterstitialAdVideoEnd();
                    }
                }

                @Override
                public void onVideoError() {
                    if (mImpressListener != null) {
                        // This callback carries no details, so a playback error is forwarded with
                        // the fixed code -1 and a fixed message.
                        mImpressListener.onInterstitialAdVideoError("-1", "视频广告播放失败");
                    }
                }
            });
            interactionAd.showInteractionAd(activity);
        } else {
            // The log appends whether interactionAd was non-null. This tells a missing ad apart
            // from a dead Activity or an ad that is not ready.
            AdLogger.logError(logPrefix + "广告对象为空或Activity为空或未准备好,展示失败 " + (interactionAd != null));
            if (mImpressListener != null) {
                mImpressListener.onInterstitialAdVideoError("-1", "广告对象为空或Activity为空或未准备好,展示失败");
            }
        }
    }

    @Override
    public String getNetworkName() {
        return "BlueX";
    }

    @Override
    public void destory() {
        // A second call finds null and does nothing.
        if (interactionAd != null) {
            interactionAd.destroy();
            interactionAd = null;
        }
    }

    @Override
    public String getNetworkSDKVersion() {
        return BlueXSdk.config().getSdkVersion();
    }

    @Override
    public String getNetworkPlacementId() {
        String codeId = TextUtils.isEmpty(this.codeId) ? "" : this.codeId;
        LogUtil.log(logPrefix + "getNetworkPlacementId() -> codeId = ", codeId);
        return codeId;
    }
}
