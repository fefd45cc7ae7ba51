/*
 * Bridges TradPlus reward-video mediation to the BlueX SDK. loadCustomAd reads the placement id
 * from the server extras, starts the SDK and asks BlueX for a reward video, and every BlueX
 * failure becomes a TradPlus load failure. The ad is kept in rewardAd only once it has rendered.
 * At that point its playback callbacks are forwarded to the TradPlus show listener, and only then
 * is TradPlus told the load succeeded. isReady, showAd and clean all work on that stored rewardAd,
 * so showAd needs a successful render first, and closing the ad destroys it.
 */
package com.alsatro.sdk.ads.adapter.tradpluspd;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.alsatro.sdk.device.SdkLogger;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.UiUtils;
import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.adapter.DMSdkManager;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXRewardAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.error.InnerError;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.adapter.reward.TPRewardAdapter;
import com.tradplus.ads.base.common.TPError;

import java.util.Map;

public class TPRewardVideoAdPd extends TPRewardAdapter {

    /**
     * Holds the rendered BlueX ad from onRenderSuccess until clean destroys it; it is null before
     * a render, after a close and after clean, which makes isReady return false.
     */
    public BXTemplateAd rewardAd;
    /**
     * Placement id copied from the server extras' placementId entry on each load; it builds the
     * BlueX request config and appears in the logs.
     */
    public String codeId;

    public final String logTag = "TradPlus激励视频-PD->";



    /**
     * Logs the error, then, if TradPlus has set a load listener, wraps the BlueX code as a decimal
     * string together with the message in a TPError and reports the load as failed. For example,
     * code 5 becomes error code "5". With no listener only the log entry remains.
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


    @Override
    public void clean() {
        // The null check makes repeated calls harmless: the first call destroys the ad and later
        // ones do nothing.
        if (rewardAd != null) {
            rewardAd.destroy();
            rewardAd = null;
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
        return rewardAd != null && rewardAd.isReady();
    }

    @Override
    public void loadCustomAd(Context context, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        try {
            AdLogger.logInfoAlways(logTag + "发起非竞价请求,serverExtra =" + (serverExtras != null ? serverExtras.toString() : "") + " ,\nlocalExtra = " + (localExtras != null ? localExtras.toString() : ""));
            // Null server extras, or extras without a placementId entry, fail at once through the
            // else branch with REQUEST_FAILED.
            if (serverExtras != null && serverExtras.containsKey("placementId")) {
                codeId = serverExtras.get("placementId");
                AdLogger.logInfoAlways(logTag + "codeId: " + codeId);

                // The BlueX SDK is initialised with the TradPlus local extras before any request
                // is built.
                DMSdkManager.getInstance().initSdk(context, localExtras);

                // The channel tag tradpluspd goes into the request config together with the
                // placement id.
                InternalAdConfig config = InternalAdConfig.create(codeId, "tradpluspd");
                if (SdkLogger.isEnabled()) {
                    SdkLogger.logTriggered("TRADPLUS_PD", "REWARD_VIDEO", codeId);
                }
                BlueXSdk.getInstance().loadRewardVideoAd(context, config, new BXRewardAdListener() {
                    // Load success on its own is not reported to TradPlus; the adapter waits for
                    // onRenderSuccess, so only a rendered ad counts as loaded.
                    @Override
                    public void onLoadSuccess(BXTemplateAd ad) {

                    }

                    @Override
                    public void onLoadFailed(int code, String msg) {
                        reportLoadError(InnerError.fromCodeWithMessage(code, msg));
                    }

                    @Override
                    public void onRenderSuccess(BXTemplateAd ad) {
                        // A null ad, or a missing load listener, drops the result: rewardAd stays
                        // unset and TradPlus hears nothing.
                        if (ad != null && mLoadAdapterListener != null) {
                            rewardAd = ad;
                            // Confirms the winning bid to BlueX using the ad's own bid price.
                            rewardAd.biddingSuccess(rewardAd.getBidPrice());
                            rewardAd.setRewardAdListener(new BXTemplateAd.RewardAdListener() {
                                @Override
                                public void onAdShow() {
                                    if (mShowListener != null) {
                                        mShowListener.onAdShown();
                                    }
                                }

                                @Override
                                public void onAdClose() {
                                    // The ad is destroyed before TradPlus hears of the close, so
                                    // isReady already returns false when onAdClosed runs.
                                    clean();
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

                                @Override
                                public void onRewardArrived(boolean rewardVerified, Bundle extraInfo) {
                                    // The verification flag and the extra bundle are not passed
                                    // on; every arrival is reported to TradPlus as a reward.
                                    if (mShowListener != null) {
                                        mShowListener.onReward();
                                    }
                                }

                                @Override
                                public void onAdVideoStart() {
                                    if (mShowListener != null) {
                                        mShowListener.onAdVideoStart();
                                    }
                                }

                                @Override
                                public void onVideoError() {
                                    if (mShowListener != null) {
                                        // Playback errors reach TradPlus with the BlueX
                                        // NETWORK_ERROR code as the TPError code.
                                        TPError tpError = new TPError("Didn't find valid adv.Show Failed");
                                        tpError.setErrorCode(String.valueOf(BxErrorCode.NETWORK_ERROR.getCode()));
                                        tpError.setErrorMessage("播放失败");
                                        mShowListener.onAdVideoError(tpError);
                                    }
                                }

                                @Override
                                public void onAdVideoEnd() {
                                    if (mShowListener != null) {
                                        mShowListener.onAdVideoEnd();
                                    }
                                }
                            });
                            // Reported only after the show-listener bridge is attached, so events
                            // from a show that TradPlus starts right away are not lost.
                            mLoadAdapterListener.loadAdapterLoaded(null);
                        }
                    }

                    @Override
                    public void onRenderFail(int code, String msg) {
                        reportLoadError(InnerError.fromCodeWithMessage(code, msg));
                    }

                });
            } else {
                reportLoadError(InnerError.fromErrorCodeWithMessage(BxErrorCode.REQUEST_FAILED, "服务端配置为空,无法获取广告位Id"));
            }
        } catch (Throwable e) {
            // Any exception or error thrown while building or sending the request becomes a
            // REQUEST_FAILED load failure, with the throwable kept as the cause.
            reportLoadError(InnerError.fromErrorCodeWithMessage(BxErrorCode.REQUEST_FAILED, "广告请求异常 : " + e).withCause(e));
        }
    }

    @Override
    public void showAd() {
        // With no ad or a dead Activity, nothing is shown and TradPlus hears a video error.
        Activity activity = GlobalTradPlus.getInstance().getActivity();
        if (rewardAd != null && UiUtils.isActivityAlive(activity)) {
            rewardAd.showRewardVideoAd(activity);
        } else if (mShowListener != null) {
            TPError tpError = new TPError("Third-party network failed to show an ad.");
            tpError.setErrorCode(String.valueOf(BxErrorCode.AD_SHOW_FAILED.getCode()));
            tpError.setErrorMessage("广告对象为空或Activity无效,展示失败");
            mShowListener.onAdVideoError(tpError);
        }
    }
}
