/*
 * Connects BlueX interstitial ads to TradPlus client-to-server bidding as a TPInterstitialAdapter.
 * getC2SBidding loads the ad and reports its bid price only once rendering succeeds, keeping the
 * BXTemplateAd and a loaded flag in fields. loadCustomAd wires the ad's show, click, close and
 * video events to mShowListener and signals the load, while showAd later sends the winning price
 * to the ad and displays it on the activity GlobalTradPlus currently holds. Closing the ad runs
 * clean, which destroys it and clears both fields, and errors at each stage travel as InnerError
 * codes and messages.
 */
package com.alsatro.sdk.ads.adapter.tradplus;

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
import com.alsatro.sdk.log.ErrorLogger;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.error.InnerError;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.adapter.interstitial.TPInterstitialAdapter;
import com.tradplus.ads.base.common.TPError;

import java.util.HashMap;
import java.util.Map;

public class TPInteractionAd extends TPInterstitialAdapter {

    public final String logTag="TradPlus插屏广告->";

    public String placementId;
    public OnC2STokenListener c2sListener;
    public  BXTemplateAd templateAd;
    /**
     * Set only after a price reaches TradPlus; cleared by clean and on video error.
     */
    public boolean loaded;

    @Override
    public String getNetworkName() {
        return "BlueX";
    }

    @Override
    public String getNetworkVersion() {
        return BlueXSdk.config().getSdkVersion();
    }

    @Override
    public void getC2SBidding(Context context, Map<String, Object> localExtra, Map<String, String> serverExtra, OnC2STokenListener onC2STokenListener) {
        c2sListener = onC2STokenListener;
        try {
            AdLogger.logInfoAlways(logTag+"发起bidding竞价请求,serverExtra =" + (serverExtra == null ? "" : serverExtra.toString()) + " ,\n" + "localExtra = " + (localExtra == null ? "" : localExtra.toString()));
            if (serverExtra == null || !serverExtra.containsKey("placementId")) {
                // A missing map or key fails the bid with PARAM_MISSING rather than
                // REQUEST_FAILED, before any SDK work.
                reportFailure(InnerError.fromErrorCodeWithMessage(BxErrorCode.PARAM_MISSING, "服务端配置为空,无法获取广告位Id"));
                return;
            }
            //获取码位id
            placementId = serverExtra.get("placementId");
            AdLogger.logInfoAlways(logTag+"codeId: " + placementId);

            //初始化SDK
            DMSdkManager.getInstance().initSdk(context,localExtra);

            //开始请求广告
            InternalAdConfig config = InternalAdConfig.create(placementId, "tradplus");
            if (SdkLogger.isEnabled()) {
                SdkLogger.logTriggered("TRADPLUS", "INTERACTION", placementId);
            }
            BlueXSdk.getInstance().loadInteractionAd(context, config, new BXInteractionAdListener() {
                // Load success alone is not reported; the bid waits for onRenderSuccess, so only a
                // rendered ad is offered to TradPlus.
                @Override
                public void onLoadSuccess(BXTemplateAd ad) {
                }

                @Override
                public void onLoadFailed(int code, String message) {
                    // Load and render failures both become bidding failures that keep the SDK's
                    // own code and message.
                    reportFailure(InnerError.fromCodeWithMessage(code, message));
                }

                @Override
                public void onRenderSuccess(BXTemplateAd ad) {
                    //保存对象
                    templateAd = ad;
                    // The ad is stored even with no listener, but loaded stays false then, so
                    // loadCustomAd ignores it.
                    if (c2sListener != null) {
                        double price = ad.getBidPrice();
                        Map<String, Object> result = new HashMap<>();
                        result.put("ecpm", price);
                        c2sListener.onC2SBiddingResult(result);
                        loaded = true;
                    }
                }

                @Override
                public void onRenderFailed(int code, String message) {
                    reportFailure(InnerError.fromCodeWithMessage(code, message));
                }
            });
        } catch (Throwable e) {
            // A throw during setup is reported as REQUEST_FAILED with the exception kept as cause.
            reportFailure(InnerError.fromErrorCodeWithMessage(BxErrorCode.REQUEST_FAILED, "广告请求异常 : " + e.getMessage()).withCause(e));
        }
    }


    @Override
    public void loadCustomAd(Context context, Map<String, Object> localExtra, Map<String, String> serverExtra) {
        if (!loaded || templateAd == null || mLoadAdapterListener == null) {
            // Without a successful bid this returns with no load callback to TradPlus.
            return;
        }
        templateAd.setInteractionAdListener(new BXTemplateAd.InteractionAdListener() {
            @Override
            public void onAdShow() {
                if (mShowListener != null) {
                    mShowListener.onAdShown();
                }
            }

            @Override
            public void onAdClick() {
                if (mShowListener != null) {
                    mShowListener.onAdClicked();
                }
            }

            @Override
            public void onAdClose() {
                // Cleaning before onAdClosed destroys the ad and resets loaded, so isReady reports
                // false from then on and a new bid is needed.
                TPInteractionAd.this.clean();
                if (mShowListener != null) {
                    mShowListener.onAdClosed();
                }
            }

            @Override
            public void onVideoError() {
                // Only loaded is cleared; templateAd stays, so isReady still follows the ad's own
                // readiness.
                loaded = false;
                if (mShowListener != null) {
                    TPError tpError = new TPError("Didn't find valid adv.Show Failed");
                    InnerError innerError = InnerError.fromErrorCodeWithMessage(BxErrorCode.VIDEO_PLAY_FAILED, "播放失败");
                    tpError.setErrorCode(String.valueOf(innerError.getErrorCode()));
                    tpError.setErrorMessage(innerError.getMessage());
                    mShowListener.onAdVideoError(tpError);
                }
            }

            @Override
            public void onAdVideoStart() {
                if (mShowListener != null) {
                    mShowListener.onAdVideoStart();
                }
            }

            @Override
            public void onAdVideoEnd() {
                if (mShowListener != null) {
                    mShowListener.onAdVideoEnd();
                }
            }
        });
        // No ad object is handed over; this adapter keeps the ad and shows it itself in showAd.
        mLoadAdapterListener.loadAdapterLoaded(null);
    }

    @Override
    public boolean isReady() {
        // Ready only while an ad is stored and the ad itself reports ready.
        return templateAd != null && templateAd.isReady();
    }

    @Override
    public void showAd() {
        try {
            Activity currentActivity = GlobalTradPlus.getInstance().getActivity();
            // With no stored ad or a dead activity, TradPlus hears a video error.
            if (templateAd != null && UiUtils.isActivityAlive(currentActivity)) {
                // The price comes from the inherited getC2sprice and is sent to the ad as its
                // winning bid just before it is shown.
                double bidPrice = getC2sprice();
                AdLogger.logInfo(logTag + "竞价成功的报价: " + bidPrice + " 美元");
                templateAd.biddingSuccess(bidPrice);
                templateAd.showInteractionAd(currentActivity);
            } else if (mShowListener != null) {
                TPError tpError = new TPError("Didn't find valid adv.Show Failed");
                tpError.setErrorCode(String.valueOf(BxErrorCode.AD_SHOW_FAILED.getCode()));
                tpError.setErrorMessage("广告对象为空或Activity无效,展示失败");
                mShowListener.onAdVideoError(tpError);
            }
        } catch (Throwable e) {
            // Any throw from the bid report or display reaches the show listener as AD_SHOW_FAILED
            // with the exception as cause.
            if (mShowListener != null) {
                TPError tpError = new TPError("Didn't find valid adv.Show Failed");
                InnerError innerError = InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_SHOW_FAILED, "曝光异常: " + e.getMessage()).withCause(e);
                tpError.setErrorCode(String.valueOf(innerError.getErrorCode()));
                tpError.setErrorMessage(innerError.getMessage());
                mShowListener.onAdVideoError(tpError);
            }
        }
    }

    @Override
    public void clean() {
        // loaded is reset and the ad destroyed and dropped, so isReady and loadCustomAd both fail
        // until the next bid.
        loaded = false;
        if (templateAd != null) {
            templateAd.destroy();
            templateAd = null;
        }
    }

    @Override
    public  void setLossNotifications(String adSourceId, String winPrice, String currency) {
        super.setLossNotifications(adSourceId, winPrice, currency);
        try {
            // Nothing is sent without a stored ad or with an empty adSourceId; any throw is only
            // logged.
            if (templateAd != null && !TextUtils.isEmpty(adSourceId)) {
                templateAd.biddingFailed(Double.valueOf(adSourceId), 0);
            }
        }catch (Throwable e){
            ErrorLogger.log(logTag+"竞价失败回调处理异常: ", e);
        }
    }

    /**
     * Logs the error message and forwards its code and message to the bidding listener, if one is
     * set.
     */
    public final void reportFailure(InnerError error) {
        AdLogger.logErrorAlways(logTag + error.getMessage());
        if (c2sListener != null) {
            c2sListener.onC2SBiddingFailed(String.valueOf(error.getErrorCode()), error.getMessage());
        }
    }

}
