/*
 * Connects a TradPlus interstitial slot to BlueXSdk. loadCustomAd validates placementId,
 * initialises the SDK and requests an interaction ad. The load counts as complete only when the ad
 * has rendered, and only then is the ad stored in templateAd. isReady and showAd both depend on
 * that stored ad, and show-time events are forwarded to TradPlus's show listener. Closing the ad
 * calls clean, so the adapter reports not ready afterwards, and showAd can succeed only after a
 * successful render.
 */
package com.alsatro.sdk.ads.adapter.tradpluspd;

import callbacks.InteractionAdErrorHandler;

import android.app.Activity;
import android.content.Context;

import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.SdkLogger;
import com.alsatro.sdk.device.UiUtils;
import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.adapter.DMSdkManager;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXInteractionAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.common.error.BxError;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.error.InnerError;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.adapter.interstitial.TPInterstitialAdapter;
import com.tradplus.ads.base.common.TPError;

import java.util.Map;

public class TPInteractionAPd extends TPInterstitialAdapter {

    public final String logPrefix = "TradPlus插屏-PD->";
    public String placementId;
    /**
     * Set on render success and cleared by clean when the ad closes.
     */
    public BXTemplateAd templateAd;

    public void clean() {
        if (templateAd != null) {
            templateAd.destroy();
            templateAd = null;
        }
    }

    @Override
    public String getNetworkName() {
        return "BlueX";
    }

    @Override
    public String getNetworkVersion() {
        return BlueXSdk.config().getSdkVersion();
    }


    @Override
    public boolean isReady() {
        // True only while an ad is stored and that ad itself reports ready.
        return templateAd != null && templateAd.isReady();
    }

    @Override
    public void loadCustomAd(Context context, Map<String, Object> localExtra, Map<String, String> serverExtra) {
        try {
            AdLogger.logInfoAlways(logPrefix + "发起非竞价请求,serverExtra =" + (serverExtra == null ? "" : serverExtra.toString())
                    + " ,\nlocalExtra = " + (localExtra == null ? "" : localExtra.toString()));
            // Without server extras or a placementId key the load fails before any SDK work.
            if (serverExtra == null || !serverExtra.containsKey("placementId")) {
                notifyLoadFailed(InnerError.fromErrorCodeWithMessage(BxErrorCode.REQUEST_FAILED, "服务端配置为空,无法获取广告位Id"));
                return;
            }
            placementId = serverExtra.get("placementId");
            AdLogger.logInfoAlways(logPrefix + "codeId: " + placementId);
            DMSdkManager.getInstance().initSdk(context,localExtra);
            InternalAdConfig config = InternalAdConfig.create(placementId, "tradpluspd");
            if (SdkLogger.isEnabled()) SdkLogger.logTriggered("TRADPLUS_PD", "INTERACTION", placementId);
            BlueXSdk.getInstance().loadInteractionAd(context, config, new BXInteractionAdListener() {
                @Override
                public void onLoadFailed(int code, String message) {
                    notifyLoadFailed(InnerError.fromCodeWithMessage(code, message));
                }

                // A load success by itself reports nothing; TradPlus hears of the ad only in
                // onRenderSuccess.
                @Override
                public void onLoadSuccess(BXTemplateAd ad) {
                }

                @Override
                public void onRenderFailed(int code, String message) {
                    // A render failure is reported to TradPlus as a load failure, because
                    // rendering is part of loading here.
                    notifyLoadFailed(InnerError.fromCodeWithMessage(code, message));
                }

                @Override
                public void onRenderSuccess(BXTemplateAd ad) {
                    // A null ad produces no callback, and with no load listener the ad is not
                    // stored.
                    if (ad == null) return;
                    if (mLoadAdapterListener != null) {
                        templateAd = ad;
                        // The ad's own bid price is reported back to it as the winning price.
                        ad.biddingSuccess(ad.getBidPrice());
                        ad.setInteractionAdListener(new BXTemplateAd.InteractionAdListener() {
                            @Override
                            public void onAdClick() {
                                if (mShowListener != null) mShowListener.onAdClicked();
                            }

                            @Override
                            public void onAdClose() {
                                // clean runs before TradPlus hears of the close, so the ad is
                                // already destroyed and isReady returns false by then.
                                clean();
                                if (mShowListener != null) mShowListener.onAdClosed();
                            }

                            @Override
                            public void onAdShow() {
                                if (mShowListener != null) mShowListener.onAdShown();
                            }

                            @Override
                            public void onAdVideoStart() {
                                if (mShowListener != null) mShowListener.onAdVideoStart();
                            }

                            @Override
                            public void onAdVideoEnd() {
                                if (mShowListener != null) mShowListener.onAdVideoEnd();
                            }

                            @Override
                            public void onVideoError() {
                                // A playback error during showing becomes a TPError with the
                                // NETWORK_ERROR code.
                                if (mShowListener != null) {
                                    TPError tpError = new TPError("Didn't find valid adv.Show Failed");
                                    tpError.setErrorCode(String.valueOf(BxErrorCode.NETWORK_ERROR.getCode()));
                                    tpError.setErrorMessage("播放失败");
                                    mShowListener.onAdVideoError(tpError);
                                }
                            }
                        });
                        // Passes null instead of a wrapper object; showing goes through this
                        // adapter's showAd and the stored templateAd.
                        mLoadAdapterListener.loadAdapterLoaded(null);
                    }
                }

                @Override
                public void onLoadFailed(BxError error) {
                    // The BxError load and render failures are delegated to
                    // InteractionAdErrorHandler with this listener.
                    InteractionAdErrorHandler.notifyLoadFailed(this, error);
                }

                @Override
                public void onRenderFailed(BxError error) {
                    InteractionAdErrorHandler.notifyRenderFailed(this, error);
                }
            });
        } catch (Throwable e) {
            // The exception text is joined into the message, and the throwable is attached as the
            // cause.
            notifyLoadFailed(InnerError.fromErrorCodeWithMessage(BxErrorCode.REQUEST_FAILED, "广告请求异常 : " + e).withCause(e));
        }
    }

    @Override
    public void showAd() {
        // With no stored ad or a dead activity TradPlus hears a video error.
        Activity act = GlobalTradPlus.getInstance().getActivity();
        // The activity comes from GlobalTradPlus, and the ad is shown only if that activity is
        // still alive.
        if (templateAd != null && UiUtils.isActivityAlive(act)) {
            templateAd.showInteractionAd(act);
        } else if (mShowListener != null) {
            TPError tpError = new TPError("Third-party network failed to show an ad.");
            // Carries AD_SHOW_FAILED rather than the NETWORK_ERROR code used for playback errors.
            tpError.setErrorCode(String.valueOf(BxErrorCode.AD_SHOW_FAILED.getCode()));
            tpError.setErrorMessage("广告对象为空或Activity无效,展示失败");
            mShowListener.onAdVideoError(tpError);
        }
    }

    /**
     * Always logs; builds a TPError with the code as a string and the message copied over, but
     * only when a load listener is set.
     */
    public final void notifyLoadFailed(InnerError adsError) {
        AdLogger.logErrorAlways(logPrefix + adsError.getMessage());
        if (mLoadAdapterListener != null) {
            TPError tpError = new TPError("Third-party network failed to provide an ad.");
            tpError.setErrorCode(String.valueOf(adsError.getErrorCode()));
            tpError.setErrorMessage(adsError.getMessage());
            mLoadAdapterListener.loadAdapterLoadFailed(tpError);
        }
    }

}
