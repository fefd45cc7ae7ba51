/*
 * Connects TopOn's custom banner adapter to the BlueX SDK for a placement that the server
 * supplies. loadCustomNetworkAd reads slot_id, initializes through DMSdkManager and asks BlueXSdk
 * for a banner. The BXTemplateAd it gets back is kept in templateAd. getBannerView later reads
 * templateAd to report the bid, send show, click and close events to the inherited
 * mImpressionEventListener, and return the view. destory releases the ad and clears the field.
 * Load results go to the inherited mLoadListener as string codes: the SDK's own code on failure,
 * -1 for a null ad, -2 for no slot_id and -3 for a thrown error.
 */
package com.alsatro.sdk.ads.adapter.toponpd;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.SdkLogger;
import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.adapter.DMSdkManager;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXBannerAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.logging.LogUtil;
import com.thinkup.banner.unitgroup.api.CustomBannerAdapter;
import com.thinkup.core.api.BaseAd;

import java.util.Map;

public class TopOnBannerAdPd extends CustomBannerAdapter {
    public final String logPrefix = "TopOn-Banner-PD->";
    /**
     * Placement id read from serverExtra's slot_id. It stays null until a load reads it, and
     * getNetworkPlacementId returns an empty string in that case.
     */
    public String codeId;
    /**
     * Set only when the SDK reports success with a non-null ad while a load listener is present.
     * destory clears it.
     */
    public BXTemplateAd templateAd;

    @Override
    public void loadCustomNetworkAd(Context context, Map<String,Object> serverExtra,Map<String,Object> localExtra) {
        try {
            AdLogger.logInfoAlways(logPrefix + "发起非竞价请求,serverExtra ="
                    + (serverExtra == null ? "" : serverExtra.toString()) + " ,\nlocalExtra = "
                    + (localExtra == null ? "" : localExtra.toString()));
            // Without a slot_id key the load stops at once with code -2 and the SDK is never
            // initialized. A slot_id value that is not a String throws ClassCastException in the
            // cast below, and the catch turns that into -3.
            if (serverExtra != null && serverExtra.containsKey("slot_id")) {
                codeId = (String) serverExtra.get("slot_id");
                AdLogger.logInfoAlways(logPrefix + "codeId = " + codeId);

                // 1.初始化
                DMSdkManager.getInstance().initSdk(context, localExtra);
                // 2.加载广告
                InternalAdConfig adConfig = InternalAdConfig.create(codeId, "toponpd");
                // The trace call runs only while SdkLogger is enabled and has no effect on the
                // load itself.
                if (SdkLogger.isEnabled()) {
                    SdkLogger.logTriggered("TOPON_PD", "BANNER", codeId);
                }
                BlueXSdk.getInstance().loadBannerAd(context, adConfig, new BXBannerAdListener() {
                    @Override
                    public void onSuccess(BXTemplateAd bannerAd) {
                        // If no load listener is set, the outcome is dropped entirely and
                        // templateAd stays unset, so getBannerView would later return null.
                        if (mLoadListener != null) {
                            // A success callback that carries null is reported as error -1, so
                            // TopOn is not told the slot loaded when there is no ad to show. The
                            // empty BaseAd array reports a cached load with no ad objects, because
                            // the banner view is served later from templateAd.
                            if (bannerAd != null) {
                                templateAd = bannerAd;
                                mLoadListener.onAdCacheLoaded(new BaseAd[0]);
                            } else {
                                mLoadListener.onAdLoadError("-1", "广告请求对象为空");
                            }
                        }
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        if (mLoadListener != null) {
                            mLoadListener.onAdLoadError(code + "", message);
                        }
                    }
                });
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


    @Override
    public View getBannerView() {
        // Each call reports bidding success at the ad's own bid price and replaces the event
        // listener before returning the view. It returns null before a successful load and after
        // destory.
        if (templateAd != null) {
            templateAd.biddingSuccess(templateAd.getBidPrice());
            templateAd.setTemplateAdListener(new BXTemplateAd.AdListener() {
                @Override
                public void onAdShow() {
                    if (mImpressionEventListener != null) {
                        mImpressionEventListener.onBannerAdShow();
                    }
                }

                @Override
                public void onAdClick() {
                    if (mImpressionEventListener != null) {
                        mImpressionEventListener.onBannerAdClicked();
                    }
                }

                @Override
                public void onAdClose() {
                    if (mImpressionEventListener != null) {
                        mImpressionEventListener.onBannerAdClose();
                    }
                }
            });
            return templateAd.getTemplateView();
        }
        return null;
    }

    @Override
    public String getNetworkName() {
        return "BlueX";
    }

    @Override
    public void destory() {
        if (templateAd != null) {
            templateAd.destroy();
            templateAd = null;
        }
    }

    @Override
    public String getNetworkSDKVersion() {
        return BlueXSdk.config().getSdkVersion();
    }

    @Override
    public String getNetworkPlacementId() {
        // A null or empty codeId is returned as an empty string, so this method never hands TopOn
        // a null.
        String codeId = TextUtils.isEmpty(this.codeId) ? "" : this.codeId;
        LogUtil.log(logPrefix + "getNetworkPlacementId() -> codeId = ", codeId);
        return codeId;
    }
}
