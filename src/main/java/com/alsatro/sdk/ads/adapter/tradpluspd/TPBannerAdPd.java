/*
 * Connects a TradPlus banner slot to BlueXSdk. loadCustomAd reads placementId from the server
 * extras, initialises the SDK through DMSdkManager, builds a config tagged "tradpluspd" and
 * requests a banner. On success the template ad is kept in templateAd, its click, show and close
 * events drive a TPBannerAdImpl wrapping its view, and that wrapper goes to TradPlus's load
 * listener. Each failure path, thrown exceptions included, ends in notifyLoadFailed, which logs
 * the error and converts it to a TPError; clean destroys the held ad.
 */
package com.alsatro.sdk.ads.adapter.tradpluspd;

import callbacks.BannerAdErrorHandler;

import android.content.Context;

import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.SdkLogger;
import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.adapter.DMSdkManager;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXBannerAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.common.error.BxError;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.log.CrashMessages;
import com.tradplus.ads.base.adapter.banner.TPBannerAdImpl;
import com.tradplus.ads.base.adapter.banner.TPBannerAdapter;
import com.tradplus.ads.base.common.TPError;

import java.util.Map;

public class TPBannerAdPd extends TPBannerAdapter {

    public final String logPrefix = "TradPlus-Banner-PD->";
    /**
     * Set only after the server extras pass validation, and kept from the most recent load call.
     */
    public String placementId;
    /**
     * Held from a successful load until clean runs; clean destroys it and nulls it, so a second
     * clean does nothing.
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
    public void loadCustomAd(Context context, Map<String, Object> localExtra, Map<String, String> serverExtra) {
        try {
            AdLogger.logInfoAlways(logPrefix + "发起非竞价请求,serverExtra =" + (serverExtra == null ? "" : serverExtra.toString()) + " ,\nlocalExtra = " + (localExtra == null ? "" : localExtra.toString()));
            // Without server extras or a placementId key the load fails at once, before any SDK
            // initialisation or request.
            if (serverExtra == null || !serverExtra.containsKey("placementId")) {
                notifyLoadFailed(InnerError.fromErrorCodeWithMessage(BxErrorCode.REQUEST_FAILED, "服务端配置为空,无法获取广告位Id"));
                return;
            }
            placementId = serverExtra.get("placementId");
            AdLogger.logInfoAlways(logPrefix + "codeId = " + placementId);
            // The SDK is initialised on every load, before the config is built and the request is
            // made.
            DMSdkManager.getInstance().initSdk(context,localExtra);
            InternalAdConfig config = InternalAdConfig.create(placementId, "tradpluspd");
            if (SdkLogger.isEnabled()) SdkLogger.logTriggered("TRADPLUS_PD", "BANNER", placementId);
            BlueXSdk.getInstance().loadBannerAd(context, config, new BXBannerAdListener() {
                @Override
                public void onFailed(int code, String message) {
                    // The remote code and message are kept by passing them through InnerError
                    // before they reach TradPlus.
                    notifyLoadFailed(InnerError.fromCodeWithMessage(code, message));
                }

                @Override
                public void onSuccess(BXTemplateAd ad) {
                    // A null ad is dropped silently, so neither loaded nor failed is reported for
                    // it.
                    if (ad == null) return;
                    // With no TradPlus load listener the ad is not stored either, so clean has
                    // nothing to destroy.
                    if (mLoadAdapterListener != null) {
                        try {
                            templateAd = ad;
                            // The ad's own bid price is reported back to it as the winning price
                            // before TradPlus sees the ad.
                            ad.biddingSuccess(ad.getBidPrice());
                            // The wrapper is built before the event listener so the callbacks
                            // below can capture it.
                            TPBannerAdImpl adImpl = new TPBannerAdImpl(null, ad.getTemplateView());
                            ad.setTemplateAdListener(new BXTemplateAd.AdListener() {
                                @Override
                                public void onAdClick() {
                                    if (adImpl != null) adImpl.adClicked();
                                }

                                @Override
                                public void onAdShow() {
                                    if (adImpl != null) adImpl.adShown();
                                }

                                @Override
                                public void onAdClose() {
                                    if (adImpl != null) adImpl.adClosed();
                                }
                            });
                            // Loaded is reported only after the listener is attached, so events
                            // raised after loading reach the wrapper.
                            mLoadAdapterListener.loadAdapterLoaded(adImpl);
                        } catch (Throwable e) {
                            // Any throwable while wiring the ad becomes REQUEST_FAILED, although
                            // templateAd may already be set.
                            failWithMessage("广告请求成功后处理出现异常: " + e);
                        }
                    }
                }

                @Override
                public void onFailed(BxError error) {
                    // The BxError form of failure is routed through BannerAdErrorHandler with this
                    // listener.
                    BannerAdErrorHandler.notifyFailed(this, error);
                }
            });
        } catch (Throwable e) {
            // Catches exceptions thrown synchronously while building the config or starting the
            // request; CrashMessages formats the exception text.
            String errorMsg = CrashMessages.format("广告请求异常: ", e);
            notifyLoadFailed(InnerError.fromErrorCodeWithMessage(BxErrorCode.REQUEST_FAILED, errorMsg));
        }
    }

    /**
     * Wraps plain text in an InnerError with the REQUEST_FAILED code.
     */
    public final void failWithMessage(String error) {
        InnerError adsError = InnerError.fromErrorCodeWithMessage(BxErrorCode.REQUEST_FAILED, error);
        notifyLoadFailed(adsError);
    }

    /**
     * Always logs, but reports to TradPlus only when a load listener is set; the numeric code is
     * turned into a string, so code 40001 arrives as "40001".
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
