/*
 * Bridges the BlueX SDK's app-open ad into TopOn's client-side bidding as a custom splash adapter.
 * startBiddingRequest takes the slot id from serverExtra and an optional template size from
 * localExtra. It then initialises the BlueX SDK and loads an app-open ad; the ad's price is bid to
 * TopOn in USD as soon as it loads, and errors come back as failed bids. The loaded ad is kept in
 * splashAd for isAdReady and show. Its show, click and close events go to TopOn's impression
 * listener through the same listener that handled loading.
 */
package com.alsatro.sdk.ads.adapter.topon;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.adapter.DMSdkManager;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXAppOpenAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.logging.LogUtil;
import com.alsatro.sdk.log.CrashMessages;
import com.thinkup.core.api.TUAdConst;
import com.thinkup.core.api.TUBiddingListener;
import com.thinkup.core.api.TUBiddingResult;
import com.thinkup.splashad.unitgroup.api.CustomSplashAdapter;

import java.util.Map;
import java.util.UUID;

/**
 * @Description: BlueX SDK的TopOn开屏自定义广告适配器
 */
public class TopOnSplashAd extends CustomSplashAdapter {
    public final String logPrefix = "TopOn开屏->";
    public String slotId;
    public BXTemplateAd splashAd;
    /**
     * Width and height stay 0 unless localExtra supplies bx_splash_width or bx_splash_height, and
     * are then passed as they are to setTemplateViewSize.
     */
    public int width = 0;
    public int height = 0;

    public TopOnSplashAd() {
    }

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        AdLogger.logInfo("TopOn开屏->发起正常广告请求");
    }

    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra, TUBiddingListener tuBiddingListener) {
        try {
            AdLogger.logInfoAlways("TopOn开屏->发起bidding竞价请求,serverExtra =" + (serverExtra == null ? "" : serverExtra.toString()) + " ,\nlocalExtra = " + (localExtra != null ? localExtra.toString() : ""));
            if (null != serverExtra && serverExtra.containsKey("slot_id")) {
                slotId = (String) serverExtra.get("slot_id");
                if (null != localExtra && localExtra.size() > 0) {
                    if (localExtra.containsKey("bx_splash_width")) {
                        // The Object is unboxed as an Integer; a value of another type or null
                        // throws, and the outer catch turns that into a failed bid.
                        width = (int) localExtra.get("bx_splash_width");
                    }

                    if (localExtra.containsKey("bx_splash_height")) {
                        height = (int) localExtra.get("bx_splash_height");
                    }
                }

                AdLogger.logInfoAlways("TopOn开屏->codeId = " + slotId);

                // 初始化SDK

                DMSdkManager.getInstance().initSdk(context, localExtra);

                BXAdConfig config = InternalAdConfig.create(slotId, "topon");
                config.setTemplateViewSize(width, height);

                BlueXSdk.getInstance().loadAppOpenAd(context, config, new BXAppOpenAdListener() {
                    // Unlike the reward adapter, the bid is answered at load time, since this
                    // listener has no render callback.
                    @Override
                    public void onLoadSuccess(BXTemplateAd ad) {
                        try {
                            if (null != ad) {
                                splashAd = ad;

                                if (null != tuBiddingListener) {
                                    double price = ad.getBidPrice();
                                    String token = UUID.randomUUID().toString();
                                    BiddingNoticeTemplate mBiddingNoticeTemplate = new BiddingNoticeTemplate(ad, logPrefix);
                                    TUBiddingResult result = TUBiddingResult.success(price, token, mBiddingNoticeTemplate, TUAdConst.CURRENCY.USD);
                                    tuBiddingListener.onC2SBiddingResultWithCache(result, null);
                                }
                            } else {
                                // A null ad is routed to onError, which fails the bid; the code is
                                // not forwarded.
                                onError(-1, "广告请求对象为空");
                            }
                        } catch (Throwable e) {
                            onError(-2, CrashMessages.format("广告请求成功后TopOn处理出现异常: ", e));
                        }
                    }

                    @Override
                    public void onAdClose(int type) {
                        if (null != mImpressionListener) {
                            mImpressionListener.onSplashAdDismiss();
                        }
                    }

                    @Override
                    public void onAdClick() {
                        if (null != mImpressionListener) {
                            mImpressionListener.onSplashAdClicked();
                        }
                    }

                    @Override
                    public void onAdShow() {
                        if (null != mImpressionListener) {
                            mImpressionListener.onSplashAdShow();
                        }
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        if (null != tuBiddingListener) {
                            TUBiddingResult result = TUBiddingResult.fail(errMsg);
                            tuBiddingListener.onC2SBiddingResultWithCache(result, null);
                        }
                    }
                });
            } else {
                if (null != tuBiddingListener) {
                    tuBiddingListener.onC2SBiddingResultWithCache(TUBiddingResult.fail("广告位Id获取失败"), null);
                }
            }

        } catch (Throwable e) {
            AdLogger.logErrorAlways("TopOn开屏->竞价广告请求异常 : " + e);
            if (null != tuBiddingListener) {
                tuBiddingListener.onC2SBiddingResultWithCache(TUBiddingResult.fail("广告请求异常"), null);
            }
        }

        // Returns true on every path, because the bid outcome goes through tuBiddingListener.
        return true;
    }

    @Override
    public boolean isAdReady() {
        return (null != splashAd && splashAd.isReady());
    }

    @Override
    public void show(Activity activity, ViewGroup parent) {
        // Only the container is checked here, not the Activity, and the else branch only logs
        // without notifying the impression listener.
        if (null != splashAd && parent != null) {
            splashAd.show(activity, parent);
        } else {
            AdLogger.logErrorAlways("TopOn开屏->广告对象为空或容器为空,展示失败 " + (null != splashAd));
        }
    }

    @Override
    public void destory() {
        // splashAd is cleared only here, so isAdReady can stay true after the ad has closed.
        if (null != splashAd) {
            splashAd.destroy();
            splashAd = null;
        }
    }

    @Override
    public String getNetworkPlacementId() {
        // A null or empty slotId is reported as "".
        String codeId = TextUtils.isEmpty(slotId) ? "" : slotId;
        LogUtil.log("TopOn开屏->getNetworkPlacementId() -> codeId = ", codeId);
        return codeId;
    }

    @Override
    public String getNetworkName() {
        return "BlueX";
    }

    @Override
    public String getNetworkSDKVersion() {
        return BlueXSdk.config().getSdkVersion();
    }
}
