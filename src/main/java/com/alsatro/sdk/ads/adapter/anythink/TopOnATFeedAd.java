/*
 * Wraps the BlueX feed (native) ad as a custom native adapter for AnyThink's client-side bidding.
 * startBiddingRequest reads the slot id and an optional click flag from the request extras. It
 * then initializes the SDK through DMSdkManager, builds an InternalAdConfig and hands it to
 * loadAd. loadAd reports one result to the bidding listener: a price and token on success, or a
 * failure message. The fields placementId and nativeAd persist across calls: getNetworkPlacementId
 * reads the first and destory releases the second.
 */
package com.alsatro.sdk.ads.adapter.anythink;

import nativead.NativeAdErrorNotifier;

import android.content.Context;
import android.text.TextUtils;

import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.SdkLogger;
import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.adapter.DMSdkManager;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAd;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAdListener;
import com.alsatro.sdk.logging.LogUtil;
import com.alsatro.sdk.log.CrashMessages;
import com.alsatro.sdk.common.error.BxError;
import com.secmtp.sdk.core.api.ATAdConst;
import com.secmtp.sdk.core.api.ATBiddingListener;
import com.secmtp.sdk.core.api.ATBiddingResult;
import com.secmtp.sdk.nativead.unitgroup.api.CustomNativeAdapter;

import java.util.Map;
import java.util.UUID;

@SuppressWarnings({"rawtypes", "unchecked"})
public class TopOnATFeedAd extends CustomNativeAdapter {

    // Prefix for the AdLogger messages in this class; a few other log calls repeat the same text
    // inline.
    public final String logTag = "TopOn-AnyThink-信息流->";

    // Set from serverExtra's "slot_id" in startBiddingRequest; stays null until a bidding request
    // carries that key.
    public String placementId;
    // Holds the ad last delivered to onSuccess, so destory can release it.
    public BXNativeAd nativeAd;

    @Override
    public String getNetworkSDKVersion() {
        return BlueXSdk.config().getSdkVersion();
    }

    @Override
    public void destory() {

        if (nativeAd != null) {
            // The field is cleared after destroy, so a second destory call does nothing.
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    @Override
    public String getNetworkName() {
        return "BlueX";
    }

    @Override
    public String getNetworkPlacementId() {
        // Null or empty maps to "", so callers never receive null before a bid has set the id.
        String codeId = TextUtils.isEmpty(placementId) ? "" : placementId;
        LogUtil.log("TopOn-AnyThink-信息流->getNetworkPlacementId() -> codeId = ", codeId);
        return codeId;
    }

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {

        // Only logs; this adapter loads its ads through startBiddingRequest instead.
        AdLogger.logInfo(logTag + "发起正常广告请求");
    }

    /*
     * 竞价逻辑
     * */
    public boolean closeNativeViewClick  =false;

    @Override
    public boolean startBiddingRequest(final Context context, Map<String, Object> serverExtra, final Map<String, Object> localExtra, final ATBiddingListener biddingListener) {
        try {
            AdLogger.logInfoAlways(logTag + "发起bidding竞价请求,serverExtra =" +
                    (serverExtra == null ? "" : serverExtra.toString()) + " ,\nlocalExtra = " +
                    (localExtra == null ? "" : localExtra.toString()));

            // Without a slot id there is nothing to load: the failure goes to the listener, and
            // the method returns true before SDK init or loading.
            if (serverExtra == null || !serverExtra.containsKey("slot_id")) {
                if (biddingListener != null) {
                    biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("广告位Id获取失败"), null);
                }
                return true;
            }
            placementId = (String) serverExtra.get("slot_id");

            // The cast unboxes the value, so a null or non-Boolean value throws and ends in the
            // catch below as a failed bid. When the key is absent, the field keeps whatever an
            // earlier request set.
            if(localExtra !=null && localExtra.size()>0 && localExtra.containsKey("bx_close_native_view_click")){
                closeNativeViewClick = (boolean) localExtra.get("bx_close_native_view_click");
            }

            AdLogger.logInfoAlways("TopOn-AnyThink-信息流->codeId = " + placementId);

            // The SDK is initialized with localExtra before the config is built and the load
            // starts.
            DMSdkManager.getInstance().initSdk(context, localExtra);

            InternalAdConfig internalAdConfig = InternalAdConfig.create(placementId, "anythink");
            internalAdConfig.setCloseNativeViewClick(closeNativeViewClick);

            loadAd(context, internalAdConfig, biddingListener);
        } catch (Throwable e) {
            AdLogger.logErrorAlways(logTag + "竞价广告请求异常 : " + e);
            if (biddingListener != null) {
                biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("广告请求异常"), null);
            }
        }
        // True is returned on every path; success or failure is reported only through
        // biddingListener.
        return true;
    }

    /*
     * 发起信息流广告请求,结果回调给竞价监听
     * */
    public final void loadAd(Context context, InternalAdConfig internalAdConfig, final ATBiddingListener biddingListener) {
        if (SdkLogger.isEnabled()) {
            // The code id is logged as null when no config is passed.
            SdkLogger.logTriggered("ANYTHINK", "NATIVE", internalAdConfig != null ? internalAdConfig.getCodeId() : null);
        }
        BlueXSdk.getInstance().loadFeedNativeAd(context, internalAdConfig, new BXNativeAdListener() {

            @Override
            public void onSuccess(BXNativeAd ad) {

                try {

                    if (ad != null) {
                        // Stored before the listener check, so destory can release the ad even
                        // when no bidding listener was given.
                        nativeAd = ad;

                        if (biddingListener != null) {
                            //吐出成功
                            //回调给Anythink
                            ATNativeAd mTaTnAd = new ATNativeAd(ad, false);

                            double price = ad.getBidPrice();

                            // A fresh random token is used for each successful bid.
                            String token = UUID.randomUUID().toString();

                            ATBiddingNoticeNative atBiddingNoticeNative = new ATBiddingNoticeNative(ad);

                            // The bid uses the ad's own price in USD, and mTaTnAd is passed as the
                            // cached ad object.
                            biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(price, token, atBiddingNoticeNative, ATAdConst.CURRENCY.USD), mTaTnAd);
                        }

                    } else {
                        // The error codes -1 and -2 go through this listener's own onFailed, so
                        // the bidding listener hears the failure.
                        onFailed(-1, "广告请求对象为空");
                    }

                } catch (Throwable e) {

                    onFailed(-2, CrashMessages.format("广告请求成功后TopOn处理出现异常: ", e));
                }
            }

            @Override
            public void onFailed(BxError error) {
                // The BxError and this listener are passed to NativeAdErrorNotifier.
                NativeAdErrorNotifier.notifyFailed(this, error);
            }

            @Override
            public void onFailed(int code, String message) {

                if(biddingListener!=null){
                    biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(message),null);
                }
            }
        });
    }
}
