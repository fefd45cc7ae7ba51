/*
 * Connects a TradPlus native (feed) slot to BlueXSdk. loadCustomAd checks the server extras for
 * placementId, reads an optional close-click flag from the local extras, initialises the SDK, and
 * requests a feed ad with a config tagged "tradpluspd" that carries the flag. A returned ad is
 * kept in nativeAd and wrapped in a TPNativeAd for TradPlus's load listener. Failures, including
 * thrown exceptions, go through notifyLoadFailed as TPErrors, and clean destroys the stored ad.
 */
package com.alsatro.sdk.ads.adapter.tradpluspd;

import nativead.NativeAdErrorNotifier;

import android.content.Context;

import com.alsatro.sdk.device.SdkLogger;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.adapter.DMSdkManager;
import com.alsatro.sdk.ads.adapter.tradplus.TPNativeAd;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAd;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAdListener;
import com.alsatro.sdk.common.error.BxError;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.log.CrashMessages;
import com.tradplus.ads.base.adapter.nativead.TPNativeAdapter;
import com.tradplus.ads.base.common.TPError;

import java.util.Map;

public class TPFeedAdPd extends TPNativeAdapter {

    public final String logPrefix = "TradPlus信息流-PD->";
    public String placementId;
    public BXNativeAd nativeAd;
    /**
     * False by default; because it is set only when the key is present, a later load without the
     * key keeps the earlier value.
     */
    public boolean closeNativeViewClick = false;

    public void clean() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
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
    public void loadCustomAd(final Context context, Map<String, Object> localExtra, Map<String, String> serverExtra) {
        try {
            AdLogger.logInfoAlways(logPrefix + "发起非竞价请求,serverExtra =" + (serverExtra == null ? "" : serverExtra.toString()) + " ,\nlocalExtra = " + (localExtra == null ? "" : localExtra.toString()));
            // A missing extras map or placementId key fails the load before the SDK is
            // initialised.
            if (serverExtra == null || !serverExtra.containsKey("placementId")) {
                notifyLoadFailed(InnerError.fromErrorCodeWithMessage(BxErrorCode.REQUEST_FAILED, "服务端配置为空,无法获取广告位Id"));
                return;
            }
            placementId = serverExtra.get("placementId");

            if (localExtra != null && localExtra.containsKey("bx_close_native_view_click")) {
                // The value is cast to Boolean and unboxed. A non-Boolean value throws
                // ClassCastException and a null value throws NullPointerException; the outer catch
                // reports either one as REQUEST_FAILED.
                this.closeNativeViewClick = (Boolean) localExtra.get("bx_close_native_view_click");
            }

            AdLogger.logInfoAlways(logPrefix + "codeId = " + placementId);
            DMSdkManager.getInstance().initSdk(context,localExtra);

            // Typed as BXAdConfig so the close-click setter and getCodeId can be used on it.
            BXAdConfig config = InternalAdConfig.create(placementId, "tradpluspd");
            config.setCloseNativeViewClick(this.closeNativeViewClick);
            if (SdkLogger.isEnabled()) SdkLogger.logTriggered("TRADPLUS_PD", "NATIVE", config.getCodeId());
            BlueXSdk.getInstance().loadFeedNativeAd(context, config, new BXNativeAdListener() {
                @Override
                public void onFailed(int code, String message) {
                    // Keeps the remote code and message when reporting the failure to TradPlus.
                    notifyLoadFailed(InnerError.fromCodeWithMessage(code, message));
                }

                @Override
                public void onSuccess(BXNativeAd ad) {
                    // A null ad is ignored without any callback.
                    if (ad == null) return;
                    if (mLoadAdapterListener != null) {
                        // Stored on the outer adapter so clean can destroy it later; nothing is
                        // stored when there is no load listener.
                        TPFeedAdPd.this.nativeAd = ad;
                        // The context captured by loadCustomAd is passed into the wrapper that
                        // TradPlus receives.
                        TPNativeAd nativeAdapter = new TPNativeAd(context, ad);
                        mLoadAdapterListener.loadAdapterLoaded(nativeAdapter);
                    }
                }

                @Override
                public void onFailed(BxError error) {
                    // The BxError form is delegated to NativeAdErrorNotifier with this listener.
                    NativeAdErrorNotifier.notifyFailed(this, error);
                }
            });
        } catch (Throwable e) {
            // Exceptions thrown while the request is being set up are formatted by CrashMessages
            // and reported as REQUEST_FAILED.
            String errorMsg = CrashMessages.format("广告请求异常 : ", e);
            notifyLoadFailed(InnerError.fromErrorCodeWithMessage(BxErrorCode.REQUEST_FAILED, errorMsg));
        }
    }

    public final void failWithMessage(String error) {
        InnerError adsError = InnerError.fromErrorCodeWithMessage(BxErrorCode.REQUEST_FAILED, error);
        notifyLoadFailed(adsError);
    }

    /**
     * Logs every failure, but notifies TradPlus only if a load listener exists; the error code is
     * passed on as its string form.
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
