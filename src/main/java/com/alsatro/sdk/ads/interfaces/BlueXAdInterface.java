/*
 * Entry-point contract for the ad SDK: init with a Context and BXConfig, check isInitSuccess, then
 * load app-open, reward video, banner, feed native or interstitial ads. Each load method takes a
 * Context, a BXAdConfig describing the request, and a listener type specific to that ad kind,
 * through which results are reported.
 */
package com.alsatro.sdk.ads.interfaces;

import android.content.Context;

import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXAppOpenAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXBannerAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXInteractionAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXRewardAdListener;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAdListener;
import com.alsatro.sdk.common.config.BXConfig;

public interface BlueXAdInterface {

    /**
     * 初始化
     */
    void init(Context context, BXConfig config);

    /**
     * Reports whether init succeeded.
     */
    boolean isInitSuccess();

    /**
     * 加载开屏广告
     */
    void loadAppOpenAd(Context context, BXAdConfig adConfig, BXAppOpenAdListener listener);

    /**
     * 加载激励广告
     */
    void loadRewardVideoAd(Context context, BXAdConfig adConfig, BXRewardAdListener listener);


    /**
     * Loads a banner ad; results go to the given BXBannerAdListener.
     */
    void loadBannerAd(Context context, BXAdConfig adConfig, BXBannerAdListener listener);

    /**
     * feed 自渲染广告
     */
    void loadFeedNativeAd(Context context, BXAdConfig adConfig, BXNativeAdListener listener);

    /**
     * 加载插屏广告
     */
    void loadInteractionAd(Context context, BXAdConfig adConfig, BXInteractionAdListener listener);

}
