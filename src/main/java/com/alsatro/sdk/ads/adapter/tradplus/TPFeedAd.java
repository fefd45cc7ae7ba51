/*
 * Connects BlueX native feed ads to TradPlus client-to-server bidding as a TPNativeAdapter.
 * getC2SBidding reads placementId from the server extras and an optional click flag from the local
 * extras, initialises the SDK and loads a native ad whose bid price is reported as ecpm. The ad
 * and a loaded flag are kept in fields; loadCustomAd then hands TradPlus a TPNativeAd built from
 * that ad, and clean destroys it.
 */
package com.alsatro.sdk.ads.adapter.tradplus;

import android.content.Context;
import android.text.TextUtils;

import com.alsatro.sdk.device.SdkLogger;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.adapter.DMSdkManager;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAd;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAdListener;
import com.alsatro.sdk.log.ErrorLogger;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.tradplus.ads.base.adapter.nativead.TPNativeAdapter;

import java.util.HashMap;
import java.util.Map;

public class TPFeedAd extends TPNativeAdapter {

    public final String logTag="TradPlus信息流->";
    public String placementId;
    public OnC2STokenListener c2sListener;
    public BXNativeAd nativeAd;

    public boolean loaded;
    /**
     * Defaults to false and keeps its last value across calls when the local extras omit the key.
     */
    public boolean closeNativeViewClick = false;

    @Override
    public String getNetworkName() {
        return "BlueX";
    }

    @Override
    public void getC2SBidding(Context context, Map<String, Object> localExtra, Map<String, String> serverExtra, OnC2STokenListener onC2STokenListener) {
        c2sListener = onC2STokenListener;
        try {
            AdLogger.logInfoAlways(logTag + "发起bidding竞价请求," + "serverExtra =" + (serverExtra == null ? "" : serverExtra.toString()) + " ,\n" + "localExtra = " + (localExtra == null ? "" : localExtra.toString()));
            if (serverExtra == null || !serverExtra.containsKey("placementId")) {
                reportFailure("服务端配置为空,无法获取广告位Id");
                return;
            }
            placementId = serverExtra.get("placementId");

            if (localExtra != null && localExtra.containsKey("bx_close_native_view_click")) {
                // The value must be a Boolean: a null or another type throws, which the catch
                // below turns into a bidding failure before any ad load.
                closeNativeViewClick = (boolean) localExtra.get("bx_close_native_view_click");
            }
            AdLogger.logInfoAlways(logTag + "codeId = " + placementId);
            //初始化SDK
            DMSdkManager.getInstance().initSdk(context,localExtra);

            //开始请求广告
            BXAdConfig adSlot = InternalAdConfig.create(placementId, "tradplus");
            adSlot.setCloseNativeViewClick(closeNativeViewClick);
            if (SdkLogger.isEnabled()) {
                SdkLogger.logTriggered("TRADPLUS", "NATIVE", adSlot.getCodeId());
            }
            BlueXSdk.getInstance().loadFeedNativeAd(context, adSlot, new BXNativeAdListener() {
                @Override
                public void onFailed(int code, String message) {
                    if (c2sListener != null) {
                        c2sListener.onC2SBiddingFailed(code + "", message);
                    }
                }

                @Override
                public void onSuccess(BXNativeAd ad) {
                    // The ad is stored even without a listener, but loaded is only set once a
                    // price has been reported, so loadCustomAd needs both.
                    nativeAd = ad;
                    if (c2sListener != null) {
                        Map<String, Object> result = new HashMap<>();
                        result.put("ecpm", nativeAd.getBidPrice());
                        c2sListener.onC2SBiddingResult(result);
                        loaded = true;
                    }
                }
            });
        } catch (Throwable e) {
            reportFailure("广告请求异常 : " + e);
        }
    }

    @Override
    public void loadCustomAd(Context context, Map<String, Object> localExtra, Map<String, String> serverExtra) {
        //广告是否加载
        if (!loaded || nativeAd == null || mLoadAdapterListener == null) {
            // No successful bid means no callback at all to mLoadAdapterListener from this call.
            return;
        }
        AdLogger.logInfo(logTag + "竞价完成,回调请求成功");
        // Each call builds a new TPNativeAd around the same stored nativeAd.
        mLoadAdapterListener.loadAdapterLoaded(new TPNativeAd(context, nativeAd));
    }

    @Override
    public void clean() {
        // Clears loaded so loadCustomAd returns early until the next successful bid.
        loaded = false;
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }


    @Override
    public String getNetworkVersion() {
        return BlueXSdk.config().getSdkVersion();
    }

    @Override
    public  void setLossNotifications(String adSourceId, String winPrice, String currency) {
        super.setLossNotifications(adSourceId, winPrice, currency);
        try {
            // Sends nothing without a stored ad or with an empty adSourceId; throws from parsing
            // or the SDK are only logged.
            if (nativeAd != null && !TextUtils.isEmpty(adSourceId)) {
                nativeAd.biddingFailed(Double.valueOf(adSourceId), 0);
            }
        }catch (Throwable e){
            ErrorLogger.log(logTag+"竞价失败回调处理异常: ", e);
        }
    }

    /**
     * Same failure path as the banner adapter: log, then report REQUEST_FAILED to the bidding
     * listener if one exists.
     */
    public final void reportFailure(String message) {
        AdLogger.logErrorAlways(logTag + message);
        if (c2sListener != null) {
            c2sListener.onC2SBiddingFailed(String.valueOf(BxErrorCode.REQUEST_FAILED.getCode()), message);
        }
    }

}
