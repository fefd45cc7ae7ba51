/*
 * Bridges TradPlus splash mediation to the BlueX app-open ad. loadCustomAd reads the placement id
 * from the server extras and an optional template size from the local extras, starts the SDK and
 * asks BlueX for an app-open ad. A loaded ad is stored in splashAd and reported to TradPlus. The
 * same BlueX listener also delivers show, click, close and error callbacks, and these go to the
 * TradPlus show listener. showAd draws the stored ad into the container TradPlus provides, and
 * each failure is turned into a load or a show failure through the two report helpers.
 */
package com.alsatro.sdk.ads.adapter.tradpluspd;

import android.app.Activity;
import android.content.Context;

import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.adapter.DMSdkManager;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXAppOpenAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.log.CrashMessages;
import com.tradplus.ads.base.adapter.splash.TPSplashAdapter;
import com.tradplus.ads.base.common.TPError;

import java.util.Map;

public class TPSplashAdPd extends TPSplashAdapter {

    /**
     * Set in onLoadSuccess; once it is non-null, later BlueX errors go to the show path instead of
     * the load path.
     */
    public BXTemplateAd splashAd;
    public String codeId;

    public final String logTag = "TradPlus开屏-PD->";
    /**
     * Template size passed to BlueX. It stays 0 unless the local extras carry bx_splash_width or
     * bx_splash_height, and a later load without those keys keeps the earlier value.
     */
    public int width = 0;
    public int height = 0;


    @Override
    public void clean() {
        if (splashAd != null) {
            splashAd.destroy();
            splashAd = null;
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
        return splashAd != null && splashAd.isReady();
    }

    @Override
    public void loadCustomAd(Context context, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        try {
            AdLogger.logInfoAlways(logTag + "发起非竞价请求,serverExtra =" + (serverExtras != null ? serverExtras.toString() : "") + " ,\nlocalExtra = " + (localExtras != null ? localExtras.toString() : ""));
            if (serverExtras != null && serverExtras.containsKey("placementId")) {
                codeId = serverExtras.get("placementId");
                if (localExtras != null && localExtras.size() > 0) {
                    if (localExtras.containsKey("bx_splash_width")) {
                        // The value is cast to int, so it must be an Integer; any other type
                        // throws ClassCastException, which the outer catch reports as a load
                        // failure. For example, {bx_splash_width=1080} gives width 1080 and leaves
                        // height at 0.
                        width = (int) localExtras.get("bx_splash_width");
                    }
                    if (localExtras.containsKey("bx_splash_height")) {
                        height = (int) localExtras.get("bx_splash_height");
                    }
                }
                AdLogger.logInfoAlways(logTag + "codeId = " + codeId);

                DMSdkManager.getInstance().initSdk(context, localExtras);

                BXAdConfig config = InternalAdConfig.create(codeId, "tradpluspd");
                // The size is applied to every request, including 0 by 0 when the local extras
                // gave no size.
                config.setTemplateViewSize(width, height);
                BlueXSdk.getInstance().loadAppOpenAd(context, config, new BXAppOpenAdListener() {
                    @Override
                    public void onLoadSuccess(BXTemplateAd ad) {
                        // Without a load listener the ad is not stored, so isReady stays false.
                        if (ad != null && mLoadAdapterListener != null) {
                            splashAd = ad;
                            splashAd.biddingSuccess(splashAd.getBidPrice());
                            mLoadAdapterListener.loadAdapterLoaded(null);
                        }
                    }

                    @Override
                    public void onAdShow() {
                        if (mShowListener != null) {
                            mShowListener.onAdShown();
                        }
                    }

                    @Override
                    public void onAdClose(int closeType) {
                        if (mShowListener != null) {
                            mShowListener.onAdClosed();
                        }
                    }

                    @Override
                    public void onAdClick() {
                        if (mShowListener != null) {
                            mShowListener.onAdClicked();
                        }
                    }

                    // A BlueX error before the ad has loaded goes through the load-failure path;
                    // one after that goes to the show listener.
                    @Override
                    public void onError(int code, String msg) {
                        if (splashAd != null) {
                            reportShowError(InnerError.fromCodeWithMessage(code, msg));
                        } else {
                            reportLoadError(InnerError.fromCodeWithMessage(code, msg));
                        }
                    }
                });
            } else {
                reportLoadError(InnerError.fromErrorCodeWithMessage(BxErrorCode.REQUEST_FAILED, "服务端配置为空,无法获取广告位Id"));
            }
        } catch (Throwable e) {
            // The throwable reaches TradPlus only as part of the message text; no cause is
            // attached.
            String msg = CrashMessages.format("广告请求异常 : ", e);
            reportLoadError(InnerError.fromErrorCodeWithMessage(BxErrorCode.REQUEST_FAILED, msg));
        }
    }

    @Override
    public void showAd() {
        // Showing needs both a loaded ad and a container whose context is an Activity. Otherwise
        // nothing is shown and TradPlus is told through the show listener.
        if (splashAd != null && mAdContainerView != null) {
            Context context = mAdContainerView.getContext();
            if (context instanceof Activity) {
                // The container's own Activity is the one handed to BlueX for the show.
                splashAd.show((Activity) context, mAdContainerView);
            } else {
                reportShowError(InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_SHOW_FAILED, "mAdContainerView.getContext() 不是 Activity,开屏无法展示"));
            }
        } else {
            reportShowError(InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_SHOW_FAILED, "splashAd 或 mAdContainerView 为空,开屏无法展示"));
        }
    }

    /**
     * Show failures go to onAdVideoError with the BlueX code as a string; without a show listener
     * only the log entry is written.
     */
    private void reportShowError(InnerError error) {
        AdLogger.logErrorAlways(logTag + error.getMessage());
        if (mShowListener != null) {
            TPError tpError = new TPError("Third-party network failed to show an ad.");
            tpError.setErrorCode(String.valueOf(error.getErrorCode()));
            tpError.setErrorMessage(error.getMessage());
            mShowListener.onAdVideoError(tpError);
        }
    }




    /**
     * Logs the error, then, if a load listener exists, reports a TPError carrying the BlueX code
     * as a string and the message as a failed load.
     */
    public final void reportLoadError(InnerError error) {
        AdLogger.logErrorAlways(logTag + error.getMessage());
        if (mLoadAdapterListener != null) {
            TPError tpError = new TPError("Third-party network failed to provide an ad.");
            tpError.setErrorCode(String.valueOf(error.getErrorCode()));
            tpError.setErrorMessage(error.getMessage());
            mLoadAdapterListener.loadAdapterLoadFailed(tpError);
        }
    }

    /**
     * Reports a plain message as a REQUEST_FAILED load failure.
     */
    public final void reportRequestError(String message) {
        reportLoadError(InnerError.fromErrorCodeWithMessage(BxErrorCode.REQUEST_FAILED, message));
    }
}
