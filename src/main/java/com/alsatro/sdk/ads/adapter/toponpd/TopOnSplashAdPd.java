/*
 * Adapts a mediation splash slot to BlueXSdk's app-open ad. loadCustomNetworkAd reads slot_id from
 * serverExtra and an optional template size from localExtra, initialises through DMSdkManager, and
 * requests the ad. A single listener reports both the load result to mLoadListener and show, click
 * and dismiss events to mImpressionListener. The loaded ad stays in mSplash until destory. show
 * reports a win at the ad's bid price and draws the ad into the supplied container.
 */
package com.alsatro.sdk.ads.adapter.toponpd;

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
import com.thinkup.splashad.unitgroup.api.CustomSplashAdapter;

import java.util.Map;

/**
 * TopOn开屏Adapter - PD
 */
public class TopOnSplashAdPd extends CustomSplashAdapter {
    /**
     * Prepended to every log line from this adapter.
     */
    public final String logPrefix="TopOn开屏-PD->";
    /**
     * Left null when no load has seen slot_id, in which case getNetworkPlacementId returns "".
     */
    public String codeId;
    public BXTemplateAd mSplash;
    /**
     * The width and height default to 0 and are overwritten only when localExtra carries the key,
     * so a later load without the keys keeps the earlier values.
     */
    public int width=0;
    public int height=0;

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        try {
            AdLogger.logInfoAlways(logPrefix+"发起非竞价请求,serverExtra ="+(null ==serverExtra? "" : serverExtra.toString())+" ,\nlocalExtra = "+(null == localExtra ? "" : localExtra.toString() ));

            if (null != serverExtra && serverExtra.containsKey("slot_id")) {
                codeId = (String) serverExtra.get("slot_id");
                // A value that is not an Integer, or is null, throws on the cast or unboxing, and
                // the catch block reports it as -3.
                if(localExtra != null && localExtra.size() >0){
                    if (localExtra.containsKey("bx_splash_width")) {
                        width = (Integer) localExtra.get("bx_splash_width");
                    }
                    if (localExtra.containsKey("bx_splash_height")) {
                        height= (Integer) localExtra.get("bx_splash_height");
                    }
                }
                AdLogger.logInfoAlways(logPrefix+"codeId = "+codeId);

                // 初始化SDK
                DMSdkManager.getInstance().initSdk(context, localExtra);

                // 创建广告配置
                BXAdConfig bxSplashAdConfig = InternalAdConfig.create(codeId, "toponpd");
                // The size is always passed, even as 0 by 0 when localExtra supplied none.
                bxSplashAdConfig.setTemplateViewSize(width,height);
                // One listener handles both load and display events, so the impression callbacks
                // read mImpressionListener at the time each event fires, not at load time.
                BlueXSdk.getInstance().loadAppOpenAd(context, bxSplashAdConfig,new BXAppOpenAdListener(){
                    @Override
                    public void onLoadSuccess(BXTemplateAd ad) {
                        // Unlike the reward adapter, the ad is stored on load success with no
                        // render step.
                        if(mLoadListener != null){
                            if(ad != null){
                                mSplash = ad;
                                mLoadListener.onAdCacheLoaded();
                            }else {
                                // A null ad is still answered with error -1, so the load does not
                                // hang.
                                mLoadListener.onAdLoadError("-1","广告请求对象为空");
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        if(mLoadListener!= null){
                            mLoadListener.onAdLoadError(""+errorCode,message);
                        }
                    }
                    @Override
                    public void onAdShow() {
                        if(mImpressionListener != null){
                            mImpressionListener.onSplashAdShow();
                        }
                    }

                    @Override
                    public void onAdClick() {
                        if (mImpressionListener != null) {
                            mImpressionListener.onSplashAdClicked();
                        }
                    }

                    @Override
                    public void onAdClose(int dismissType) {
                        if (mImpressionListener != null) {
                            mImpressionListener.onSplashAdDismiss();
                        }
                    }
                });

            } else {
                // Missing slot_id is reported as code -2 with no request sent.
                if (null != super.mLoadListener) {
                    super.mLoadListener.onAdLoadError("-2", "广告位Id获取失败");
                }
            }
        } catch (Throwable e) {
            // Any Throwable from setup, including the casts above, is logged and reported as -3.
            AdLogger.logErrorAlways(logPrefix+"竞价广告请求异常 : "+ e);
            if (null != super.mLoadListener) {
                super.mLoadListener.onAdLoadError("-3", "广告请求异常");
            }
        }
    }

    @Override
    public String getNetworkSDKVersion() {
        return BlueXSdk.config().getSdkVersion();
    }

    @Override
    public String getNetworkName() {
        return "BlueX";
    }

    @Override
    public boolean isAdReady() {
        // Ready only when an ad is held and the ad itself reports that it is ready.
        return null != mSplash && mSplash.isReady();
    }

    @Override
    public String getNetworkPlacementId() {
        // A null or empty codeId is returned as "".
        String mixedAdInfoInfo = TextUtils.isEmpty(codeId) ? "" : codeId;
        LogUtil.log(logPrefix+"getNetworkPlacementId() -> codeId = ", mixedAdInfoInfo);

        return mixedAdInfoInfo;
    }

    @Override
    public void destory() {
        // The null guard makes repeated calls do nothing.
        if (null != mSplash) {
            mSplash.destroy();
            mSplash =null;
        }
    }

    @Override
    public void show(Activity atv, ViewGroup container) {
        // Only the ad and the container are checked here; the Activity is passed through
        // unchecked.
        boolean canShow = null != mSplash && null != container ;
        if (canShow) {
            // Reports the win at the ad's own bid price before drawing it into the container.
            mSplash.biddingSuccess(mSplash.getBidPrice());
            mSplash.show(atv,container);
        }
        else {
            // On failure this only logs; no listener is told that the show failed.
            AdLogger.logErrorAlways(logPrefix+"广告对象为空或容器为空,展示失败 "+( null != mSplash));
        }
    }

}
