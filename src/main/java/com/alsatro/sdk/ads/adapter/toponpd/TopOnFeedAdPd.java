/*
 * Loads a BlueX native feed ad for a TopOn custom native slot. loadCustomNetworkAd reads slot_id
 * and an optional close-click flag, initializes through DMSdkManager, builds the request config
 * and passes it to loadFeedNativeAd2. On success the ad is kept in nativeAd, wrapped in a
 * TopOnNativeAd for TopOn's cache, and then told its bid won at its own price. Failures reach the
 * inherited mLoadListener as string codes: the SDK's code, -1 for a null ad, -2 for no slot_id, -3
 * for a setup error and -5 for an error while handling a success. destory releases nativeAd.
 */
package com.alsatro.sdk.ads.adapter.toponpd;

import android.content.Context;
import android.text.TextUtils;

import com.alsatro.sdk.device.SdkLogger;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.adapter.DMSdkManager;
import com.alsatro.sdk.ads.adapter.topon.TopOnNativeAd;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAd;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAdListener;
import com.alsatro.sdk.logging.LogUtil;
import com.alsatro.sdk.log.CrashMessages;
import com.thinkup.core.api.BaseAd;
import com.thinkup.nativead.unitgroup.api.CustomNativeAdapter;

import java.util.Map;

public class TopOnFeedAdPd extends CustomNativeAdapter {
    public final String logPrefix = "TopOn信息流-PD->";
    public BXNativeAd nativeAd;
    public String codeId;
    /**
     * Starts as false and is overwritten only when localExtra carries bx_close_native_view_click.
     * If a reused adapter loads again without that key, it keeps the value from the earlier load.
     */
    public boolean closeNativeViewClick = false;

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        try {
            AdLogger.logInfoAlways(logPrefix + "发起非竞价请求,serverExtra ="
                    + (serverExtra == null ? "" : serverExtra.toString()) + " ,\nlocalExtra = "
                    + (localExtra == null ? "" : localExtra.toString()));
            if (serverExtra != null && serverExtra.containsKey("slot_id")) {
                codeId = (String) serverExtra.get("slot_id");
                if (localExtra != null && localExtra.size() > 0 && localExtra.containsKey("bx_close_native_view_click")) {
                    // The cast unboxes the value. A null value raises NullPointerException and a
                    // non-Boolean value raises ClassCastException, and both end in the -3 report
                    // below.
                    closeNativeViewClick = (boolean) localExtra.get("bx_close_native_view_click");
                }
                AdLogger.logInfoAlways(logPrefix + "codeId = " + codeId);
                // 1.初始化
                DMSdkManager.getInstance().initSdk(context, localExtra);
                // 2.加载广告
                InternalAdConfig config = InternalAdConfig.create(codeId, "toponpd");
                // The close-click flag reaches the SDK only through this config. The adapter reads
                // it nowhere else.
                config.setCloseNativeViewClick(closeNativeViewClick);
                loadFeedNativeAd2(context,config);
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

    /**
     * Can also be called directly with a prepared config. A null config is traced with a null code
     * id but is still passed to the SDK.
     */
    public final void loadFeedNativeAd2(Context context, InternalAdConfig config) {
        if (SdkLogger.isEnabled()) {
            SdkLogger.logTriggered("TOPON_PD", "NATIVE", config != null ? config.getCodeId() : null);
        }
        BlueXSdk.getInstance().loadFeedNativeAd(context, config, new BXNativeAdListener() {
            @Override
            public void onSuccess(BXNativeAd bxNativeAd) {
                try {
                    if (mLoadListener != null) {
                        if (bxNativeAd != null) {
                            nativeAd = bxNativeAd;
                            // The order here is to store the ad, announce the cached wrapper to
                            // TopOn, and then report the winning bid at the ad's own price.
                            mLoadListener.onAdCacheLoaded(new BaseAd[]{new TopOnNativeAd(bxNativeAd, false)});

                            bxNativeAd.biddingSuccess(bxNativeAd.getBidPrice());
                        } else {
                            mLoadListener.onAdLoadError("-1", "广告请求对象为空");
                        }
                    }
                } catch (Throwable exception) {
                    // Any exception while handling the success is routed through this listener's
                    // own onFailed. It therefore reaches mLoadListener as code -5, with a message
                    // built by CrashMessages.
                    onFailed(-5, CrashMessages.format("广告请求成功后TopOn处理出现异常: ", exception));
                }
            }

            @Override
            public void onFailed(int code, String message) {
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError(code + "", message);
                }
            }
        });
    }

    @Override
    public String getNetworkName() {
        return "BlueX";
    }

    @Override
    public void destory() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    @Override
    public String getNetworkSDKVersion() {
        return BlueXSdk.config().getSdkVersion();
    }

    @Override
    public String getNetworkPlacementId() {
        // An empty string replaces a null or empty codeId, so TopOn is never given null.
        String codeId = TextUtils.isEmpty(this.codeId) ? "" : this.codeId;
        LogUtil.log(logPrefix + "getNetworkPlacementId() -> codeId = ", codeId);
        return codeId;
    }
}
