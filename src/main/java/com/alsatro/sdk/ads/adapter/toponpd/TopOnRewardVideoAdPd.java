/*
 * Adapts a mediation reward-video slot to BlueXSdk. loadCustomNetworkAd reads slot_id from
 * serverExtra, initialises through DMSdkManager, requests a reward video, and reports the outcome
 * on mLoadListener. The ad is stored in mRewardVideo and reported as cached only on render
 * success. show reports a win at the ad's own bid price, attaches a listener that forwards
 * playback, reward, click and close events to mImpressionListener, and then displays the ad.
 * isAdReady, show, destory and the close callback all share mRewardVideo, so a load must finish
 * before show, and after a close or destory the adapter reports not ready.
 */
package com.alsatro.sdk.ads.adapter.toponpd;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alsatro.sdk.device.SdkLogger;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.UiUtils;
import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.adapter.DMSdkManager;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXRewardAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.logging.LogUtil;
import com.thinkup.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;

import java.util.Map;

/**
 * TopOn激励视频Adapter - PD
 */
public class TopOnRewardVideoAdPd extends CustomRewardVideoAdapter {
    /**
     * Prepended to every log line from this adapter, so its output can be told apart from the
     * splash adapter's.
     */
    public final String logPrefix = "TopOn激励视频-PD->";
    /**
     * Set only when a load sees slot_id; until then getNetworkPlacementId returns an empty string.
     */
    public String codeId;
    /**
     * Holds at most one rendered ad; onAdClose and destory both null it.
     */
    public BXTemplateAd mRewardVideo;

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        try {
            // A null extras map is logged as empty text instead of being dereferenced.
            AdLogger.logInfoAlways(logPrefix+"发起非竞价请求,serverExtra ="+(null ==serverExtra? "" : serverExtra.toString())+" ,\nlocalExtra = "+(null == localExtra ? "" : localExtra.toString() ));
            // Without slot_id no request is sent and the else branch reports code -2.
            if (null != serverExtra && serverExtra.containsKey("slot_id")) {
                codeId = (String) serverExtra.get("slot_id");
                AdLogger.logInfoAlways(logPrefix+"codeId: "+codeId);

                // 初始化SDK
                DMSdkManager.getInstance().initSdk(context, localExtra);

                // 创建广告配置
                InternalAdConfig bxRewardAdConfig = InternalAdConfig.create(codeId, "toponpd");

                if (SdkLogger.isEnabled()) {
                    SdkLogger.logTriggered("TOPON_PD", "REWARD_VIDEO", codeId);
                }
                // The result arrives through the listener, so this method returns before the ad is
                // loaded.
                BlueXSdk.getInstance().loadRewardVideoAd(context, bxRewardAdConfig, new BXRewardAdListener() {
                    // Left empty on purpose: the framework is told the ad is cached only after
                    // rendering succeeds.
                    @Override
                    public void onLoadSuccess(BXTemplateAd ad) {

                    }

                    @Override
                    public void onRenderSuccess(BXTemplateAd ad) {
                        if (mLoadListener != null) {
                            // A null ad on render success is still answered with error -1, so the
                            // framework is not left waiting for a result.
                            if (ad != null) {
                                mRewardVideo= ad;
                                mLoadListener.onAdCacheLoaded();
                            } else {
                                mLoadListener.onAdLoadError("-1", "广告请求对象为空");
                            }
                        }
                    }

                    // Render and load failures are both passed on with the numeric code converted
                    // to a string, for example 4001 becomes "4001".
                    @Override
                    public void onRenderFail(int code, String message) {
                        if (mLoadListener != null) {
                            mLoadListener.onAdLoadError("" + code, message);
                        }
                    }

                    @Override
                    public void onLoadFailed(int code, String message) {
                        if (mLoadListener != null) {
                            mLoadListener.onAdLoadError(code + "", message);
                        }
                    }

                });
            } else {
                // This is the same inherited listener the callbacks use, since this class declares
                // no field of that name.
                if (null != super.mLoadListener) {
                    super.mLoadListener.onAdLoadError("-2", "广告位Id获取失败");
                }
            }

        } catch (Throwable e) {
            // Catches any Throwable, including one from initSdk or a non-String slot_id cast, and
            // reports code -3.
            AdLogger.logErrorAlways(logPrefix+"竞价广告请求异常 : "+ e);
            if (null != super.mLoadListener) {
                super.mLoadListener.onAdLoadError("-3", "广告请求异常");
            }
        }
    }

    @Override
    public String getNetworkSDKVersion() {
        // The version reported is taken from BlueXSdk's config, not from this adapter.
        return BlueXSdk.config().getSdkVersion();
    }

    @Override
    public String getNetworkName() {
        return "BlueX";
    }

    @Override
    public boolean isAdReady() {
        // Both checks are needed: the field must be set, and the ad itself must report that it is
        // ready.
        return null != mRewardVideo && mRewardVideo.isReady();
    }

    @Override
    public String getNetworkPlacementId() {
        // TextUtils.isEmpty is true for null, so a missing codeId is returned as "".
        String mixedAdInfoInfo = TextUtils.isEmpty(codeId) ? "" : codeId;
        LogUtil.log(logPrefix+"getNetworkPlacementId() -> codeId = ", mixedAdInfoInfo);

        return mixedAdInfoInfo;
    }

    @Override
    public void destory() {
        // The null guard makes repeated calls, or a call after close, do nothing.
        if (null != mRewardVideo) {
            mRewardVideo.destroy();
            mRewardVideo =null;
        }
    }

    @Override
    public void show(Activity atv) {
         // Showing needs a loaded ad and an Activity that UiUtils.isActivityAlive accepts.
         boolean canShow = null != mRewardVideo && UiUtils.isActivityAlive(atv);
        if (canShow) {
            // Reports the win at the ad's own bid price, unchanged, before it is displayed.
            mRewardVideo.biddingSuccess(mRewardVideo.getBidPrice());
            // The listener is attached before showRewardVideoAd, so events raised once playback
            // starts reach it.
            mRewardVideo.setRewardAdListener(new BXTemplateAd.RewardAdListener(){

                @Override
                public void onRewardArrived(boolean isRewardValid, Bundle rewardInfo) {
                    // A reward flagged invalid is dropped without any callback.
                    if (isRewardValid) {
                        if (mImpressionListener != null) {
                            mImpressionListener.onReward();
                        }
                    }
                }

                @Override
                public void onVideoError() {
                    if (mImpressionListener != null) {
                        mImpressionListener.onRewardedVideoAdPlayFailed("-1", "播放失败");
                    }
                }


                // The impression is not forwarded here; play start is signalled from
                // onAdVideoStart instead.
                @Override
                public void onAdShow() {
                }

                @Override
                public void onAdVideoStart() {
                    if (mImpressionListener != null) {
                        mImpressionListener.onRewardedVideoAdPlayStart();
                    }
                }

                @Override
                public void onAdVideoEnd() {
                    if (mImpressionListener != null) {
                        mImpressionListener.onRewardedVideoAdPlayEnd();
                    }
                }

                @Override
                public void onAdClose() {
                    // Clearing the field makes isAdReady false and a second show fail; the ad is
                    // not destroyed here.
                    mRewardVideo = null;
                    if (mImpressionListener != null) {
                        mImpressionListener.onRewardedVideoAdClosed();
                    }
                }

                @Override
                public void onAdClick() {
                    if (mImpressionListener != null) {
                        mImpressionListener.onRewardedVideoAdPlayClicked();
                    }
                }
            });
            mRewardVideo.showRewardVideoAd(atv);
        }
        else {
            // Logs whether the ad was present, which tells which of the two conditions failed.
            AdLogger.logErrorAlways(logPrefix+"广告对象为空或Activity为空,展示失败 "+( null != mRewardVideo));
            if (mImpressionListener != null) {
                mImpressionListener.onRewardedVideoAdPlayFailed("-1", "广告对象为空或Activity为空,展示失败");
            }
        }
    }
}
