/*
 * Plugs BlueX banner ads into TradPlus client-to-server bidding as a TPBannerAdapter.
 * getC2SBidding reads placementId from the server extras, initialises the SDK, loads a banner and
 * reports its bid price as ecpm, keeping the BXTemplateAd and a loaded flag in fields.
 * loadCustomAd does nothing unless that bid succeeded; otherwise it wraps the stored ad's template
 * view in a TPBannerAdImpl and forwards show, click and close events to it. clean destroys the
 * stored ad, and setLossNotifications passes a lost auction back to it.
 */
package com.alsatro.sdk.ads.adapter.tradplus;

import android.content.Context;
import android.text.TextUtils;

import com.alsatro.sdk.device.SdkLogger;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.adapter.DMSdkManager;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXBannerAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.log.ErrorLogger;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.tradplus.ads.base.adapter.banner.TPBannerAdImpl;
import com.tradplus.ads.base.adapter.banner.TPBannerAdapter;
import com.tradplus.ads.base.common.TPError;

import java.util.HashMap;
import java.util.Map;

public class TPBannerAd extends TPBannerAdapter {

    public final String logTag="TradPlus-Banner->";
    public String placementId;
    /**
     * Replaced at the start of every bidding call, so the latest request's listener receives both
     * the async results and reportFailure output.
     */
    public OnC2STokenListener c2sListener;
    public  BXTemplateAd templateAd;
    /**
     * True only after a price has been reported to TradPlus; loadCustomAd requires it, and
     * onAdClose and clean reset it.
     */
    public boolean loaded;


    @Override
    public String getNetworkName() {
        return "BlueX";
    }


    @Override
    public void getC2SBidding(Context context, Map<String, Object> localExtra, Map<String, String> serverExtra, OnC2STokenListener onC2STokenListener) {
        c2sListener = onC2STokenListener;
        try {
            AdLogger.logInfoAlways(logTag + "发起bidding竞价请求," + "serverExtra =" + (serverExtra == null ? "" : serverExtra.toString()) + " ,\n" + "localExtra = " + (localExtra == null ? "" : localExtra.toString()));
            // A missing map or key ends the bid at once through reportFailure, with no SDK init or
            // ad load.
            if (serverExtra == null || !serverExtra.containsKey("placementId")) {
                reportFailure("服务端配置为空,无法获取广告位Id");
                return;
            }
            placementId = serverExtra.get("placementId");
            AdLogger.logInfoAlways(logTag + "codeId = " + placementId);
            //初始化SDK
            DMSdkManager.getInstance().initSdk(context,localExtra);

            //开始请求广告
            InternalAdConfig adSlot = InternalAdConfig.create(placementId, "tradplus");
            if (SdkLogger.isEnabled()) {
                SdkLogger.logTriggered("TRADPLUS", "BANNER", placementId);
            }
            // If the listener runs after this method returns, exceptions thrown inside it are not
            // caught by the catch below.
            BlueXSdk.getInstance().loadBannerAd(context, adSlot, new BXBannerAdListener() {
                @Override
                public void onSuccess(BXTemplateAd ad) {
                    // Without a listener the ad is dropped: templateAd stays unset and loaded
                    // stays false, so loadCustomAd will later do nothing.
                    if (ad == null || c2sListener == null) {
                        return;
                    }
                    //保存对象
                    templateAd = ad;
                    double price = ad.getBidPrice();
                    Map<String, Object> result = new HashMap<>();
                    // The raw bid price goes to TradPlus unconverted under the ecpm key; a price
                    // of 1.5 is sent as 1.5.
                    result.put("ecpm", price);
                    c2sListener.onC2SBiddingResult(result);
                    loaded = true;
                }

                @Override
                public void onFailed(int code, String message) {
                    if (c2sListener != null) {
                        c2sListener.onC2SBiddingFailed(code + "", message);
                    }
                }
            });
        } catch (Throwable e) {
            // Any throw during setup, including SDK init, becomes a bidding failure with the
            // REQUEST_FAILED code.
            reportFailure("广告请求异常 : " + e);
        }
    }


    @Override
    public void loadCustomAd(Context context, Map<String, Object> localExtra, Map<String, String> serverExtra) {
        //广告是否加载,竞价完成获取广告成功
        if (!loaded || mLoadAdapterListener == null || templateAd == null) {
            // Returns without notifying mLoadAdapterListener when no bid succeeded, so TradPlus
            // gets neither loaded nor failed from this call.
            return;
        }
        try {
            // TradPlus loads only the auction's winner, so the win goes back to BlueX here, at the
            // ad's own bid price that was reported to TradPlus as ecpm.
            templateAd.biddingSuccess(templateAd.getBidPrice());
            TPBannerAdImpl tpBannerAd = new TPBannerAdImpl(null, templateAd.getTemplateView());
            templateAd.setTemplateAdListener(new BXTemplateAd.AdListener() {
                @Override
                public void onAdShow() {
                    if (tpBannerAd != null) {
                        tpBannerAd.adShown();
                    }
                }

                @Override
                public void onAdClick() {
                    if (tpBannerAd != null) {
                        //通知adClicked回调
                        tpBannerAd.adClicked();
                    }
                }

                @Override
                public void onAdClose() {
                    // Clearing loaded makes a later loadCustomAd return early until a new bid
                    // succeeds, while templateAd itself stays until clean.
                    loaded = false;
                    if (tpBannerAd != null) {
                        //通知adClosed
                        tpBannerAd.adClosed();
                    }
                }
            });
            mLoadAdapterListener.loadAdapterLoaded(tpBannerAd);
        } catch (Throwable e) {
            ErrorLogger.log("TradPlus-Banner->竞价完成,处理广告请求成功回调时出现异常 : ", e);
            // A throw anywhere above, including from biddingSuccess or getTemplateView, is
            // reported as a load failure carrying the REQUEST_FAILED code.
            if (mLoadAdapterListener != null) {
                TPError tpError = new TPError("Third-party network failed to provide an ad.");
                tpError.setErrorCode(String.valueOf(BxErrorCode.REQUEST_FAILED.getCode()));
                tpError.setErrorMessage("处理广告请求成功回调时出现异常 : " + e);
                mLoadAdapterListener.loadAdapterLoadFailed(tpError);
            }
        }
    }



    @Override
    public String getNetworkVersion() {
        return BlueXSdk.config().getSdkVersion();
    }

    @Override
    public void clean() {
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
            // Nothing is sent when no ad is stored or adSourceId is empty; parsing or callback
            // errors are logged below rather than thrown to TradPlus.
            if (templateAd != null && !TextUtils.isEmpty(adSourceId)) {
                templateAd.biddingFailed(Double.valueOf(adSourceId), 0);
            }
        }catch (Throwable e){
            ErrorLogger.log("TradPlus-Banner->竞价失败回调处理异常: ", e);
        }
    }


    /**
     * Shared failure path for the setup stage: logs the message and, if a bidding listener is set,
     * reports it with the REQUEST_FAILED code.
     */
    public final void reportFailure(String message) {
        AdLogger.logErrorAlways(logTag +message);
        if (c2sListener != null) {
            c2sListener.onC2SBiddingFailed(String.valueOf(BxErrorCode.REQUEST_FAILED.getCode()), message);
        }
    }
}
