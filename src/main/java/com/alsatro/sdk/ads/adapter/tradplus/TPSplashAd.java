/*
 * Adapts BlueX app-open ads to TradPlus splash client-side bidding. getC2SBidding reads the
 * placementId and an optional template size, loads the ad, and on success sends its bid price as
 * ecpm and sets adReady. loadCustomAd reports the load only once adReady is set. The same load
 * listener also carries show, click and close events to TradPlus's show listener. showAd needs
 * both the loaded ad and TradPlus's container and shows the ad in the container's Activity; show
 * problems go to notifyShowFailed and bidding problems to notifyBiddingFailed.
 */
package com.alsatro.sdk.ads.adapter.tradplus;

import callbacks.ErrorCallbackBridge;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.adapter.DMSdkManager;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXAppOpenAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.log.ErrorLogger;
import com.alsatro.sdk.common.error.BxError;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.error.InnerError;
import com.tradplus.ads.base.adapter.splash.TPSplashAdapter;
import com.tradplus.ads.base.common.TPError;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告闭环SDK- 开屏adapter层封装
 *
 */
public class TPSplashAd extends TPSplashAdapter {

    /**
     * Client-side bidding adapter for splash ads. As in the rewarded adapter, the win is reported
     * to the ad when it is shown, not as soon as it loads.
     */
    public final String tag = "TradPlus开屏->";
    public String placementId;
    public OnC2STokenListener c2sTokenListener;
    public BXTemplateAd templateAd;
    /**
     * Set when a loaded ad's price has reached TradPlus, and cleared by clean and by the ad's
     * close event.
     */
    public boolean adReady;
    /**
     * Zero unless the local extras give a size. A value set by an earlier call on the same
     * instance stays when a later call omits the key.
     */
    public int splashWidth = 0;
    public int splashHeight = 0;

    @Override
    public void clean() {
        adReady = false;
        if (templateAd != null) {
            templateAd.destroy();
            templateAd = null;
        }
    }

    @Override
    public void getC2SBidding(Context context, Map<String, Object> local, Map<String, String> service, OnC2STokenListener c2STokenListener) {
        try {
            c2sTokenListener = c2STokenListener;
            AdLogger.logInfoAlways("TradPlus开屏->发起bidding竞价请求,serverExtra =" + (service == null ? "" : service.toString()) + " ,\nlocalExtra = " + (local == null ? "" : local.toString()));
            if (null == service || !service.containsKey("placementId")) {
                notifyBiddingFailed(InnerError.fromErrorCodeWithMessage(BxErrorCode.REQUEST_FAILED, "服务端配置为空,无法获取广告位Id"));
                return;
            }
            placementId = service.get("placementId");
            //容错处理: 先设置的渲染参数
            if (null != local && local.size() > 0) {
                if (local.containsKey("bx_splash_width")) {
                    splashWidth = (int) local.get("bx_splash_width");
                }
                if (local.containsKey("bx_splash_height")) {
                    splashHeight = (int) local.get("bx_splash_height");
                }
            }

            AdLogger.logInfoAlways(tag + "codeId = " + placementId);
            DMSdkManager.getInstance().initSdk(context, local);
            BXAdConfig config = InternalAdConfig.create(placementId, "tradplus");
            // With no size in the extras, 0 by 0 is passed here.
            config.setTemplateViewSize(splashWidth,splashHeight);
            BlueXSdk.getInstance().loadAppOpenAd(context, config, new BXAppOpenAdListener() {

                @Override
                public void onLoadSuccess(BXTemplateAd ad) {
                    // A null ad is ignored with no callback, so TradPlus hears neither a result
                    // nor a failure.
                    if (null == ad) return;
                    // The bid goes out at the ad's own price, so 2.0 becomes {ecpm=2.0}. Without a
                    // listener the ad is not stored and adReady stays false.
                    if (null != c2sTokenListener) {
                        templateAd = ad;
                        double price = ad.getBidPrice();
                        HashMap<String, Object> bid = new HashMap<>();
                        bid.put("ecpm", price);
                        c2sTokenListener.onC2SBiddingResult(bid);


                        adReady = true;
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    if (null != c2sTokenListener) {
                        c2sTokenListener.onC2SBiddingFailed(code + "", msg);
                    }
                }

                @Override
                public void onError(BxError error) {
                    ErrorCallbackBridge.notifyError(this, error);
                }

                @Override
                public void onAdClose(int reason) {
                    // A close only clears adReady. The ad itself is kept until clean runs.
                    adReady = false;
                    if (null != mShowListener) {
                        mShowListener.onAdClosed();
                    }
                }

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

            });
        } catch (Throwable throwable) {
            notifyBiddingFailed(InnerError.fromErrorCodeWithMessage(BxErrorCode.REQUEST_FAILED, "广告请求异常 : " + throwable).withCause(throwable));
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
        return templateAd != null && templateAd.isReady();
    }

    @Override
    public void loadCustomAd(Context context, Map<String, Object> local, Map<String, String> service) {
        // Returns without reporting anything when bidding has not produced an ad, so TradPlus gets
        // no load callback from this call.
        if (!adReady) return;
        if (mLoadAdapterListener != null) {
            AdLogger.logInfo(tag + "竞价完成,回调请求成功");
            mLoadAdapterListener.loadAdapterLoaded(null);
        }

    }

    @Override
    public void setLossNotifications(String s, String s1, String s2) {
        super.setLossNotifications(s, s1, s2);
        try {
            if (templateAd == null) {
                return;
            }

            if (!TextUtils.isEmpty(s)) {
                // The first argument is parsed as a price. An empty value skips the report, and a
                // bad number is caught and logged.
                double price = Double.valueOf(s);
                templateAd.biddingFailed(price,0);
            }
        } catch (Throwable e) {
            ErrorLogger.log(tag + "竞价失败回调处理异常: ", e);
        }
    }

    @Override
    public void showAd() {
        // mAdContainerView is the container TradPlus supplies for the splash, and both it and the
        // ad must be present.
        View containerView = mAdContainerView;
        if (templateAd == null || containerView == null) {
            notifyShowFailed("templateAd 或 mAdContainerView 为空,开屏无法展示");
            return;
        }

        Context context = containerView.getContext();
        // The splash is shown only when the container's context is an Activity. Otherwise
        // TradPlus hears a video error.
        if (context instanceof Activity) {
            //竞价广告
            templateAd.biddingSuccess(templateAd.getBidPrice());
            // Shows into the same container whose context was checked. The win was reported just
            // before at the ad's own bid price, not getC2sprice as in the rewarded adapter.
            templateAd.show((Activity) context,mAdContainerView);
        } else {
            notifyShowFailed("mAdContainerView.getContext() 不是 Activity,开屏无法展示");
        }
    }

    /**
     * Always logs, then passes show failures to TradPlus's video-error callback with the
     * AD_SHOW_FAILED code and the given message.
     */
    public final void notifyShowFailed(String message) {
        AdLogger.logErrorAlways(tag + message);
        if (mShowListener != null) {
            TPError tpError = new TPError("Third-party network failed to show an ad.");
            tpError.setErrorCode(String.valueOf(BxErrorCode.AD_SHOW_FAILED.getCode()));
            tpError.setErrorMessage(message);
            mShowListener.onAdVideoError(tpError);
        }
    }

    /**
     * Always logs, then reports the code as a string only when a bidding listener was given.
     */
    public final void notifyBiddingFailed(InnerError error) {
        AdLogger.logErrorAlways(tag + error.getMessage());
        if (c2sTokenListener != null) {
            c2sTokenListener.onC2SBiddingFailed(error.getErrorCode() + "", error.getMessage());
        }
    }

}
