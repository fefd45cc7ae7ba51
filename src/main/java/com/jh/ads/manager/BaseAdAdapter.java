/*
 * Base for ad network adapters. Subclasses must implement the core banner, interstitial, video and
 * lifecycle methods. Every other format (numbered variants, icon, native overlay, collapsible
 * banner, splash, custom video, price cache) has a default that does nothing or returns false, 0,
 * 0.0, null or an empty map. A subclass overrides only the formats it serves. A caller asking an
 * adapter about an unsupported format then gets a "not ready" answer instead of an error.
 */
package com.jh.ads.manager;

import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import com.common.common.UserAppHelper;
import com.common.common.utils.DisplayUtils;
import com.synovan.adapters.BaseAdapter;
import com.jh.view.NativeAdContainer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorveno.BannerAdzConfig;
import lorveno.AdzBaseConfig;
import lorveno.InterstitialAdzConfig;
import lorveno.NativeAdzConfig;
import lorveno.NativeDrawAdzConfig;
import lorveno.RewardAdzConfig;
import lorveno.ShowRefreshAdzConfig;
import lorveno.SplashAdzConfig;

import adlistener.AdListener2;
import adlistener.BannerListener;
import adlistener.CollapseBannerListener;
import adlistener.HotSplashListener;
import adlistener.IconListener;
import adlistener.SplashAdListener;
import adlistener.NativeOverAdsListener;
import adlistener.VideoListener;

public abstract class BaseAdAdapter {
    /**
     * Abstract members: every concrete adapter must supply banner, interstitial and video handling
     * plus pause, resume and stop.
     */
    public abstract void hiddenBanner();

    public abstract void initBanner(BannerAdzConfig bannerAdzConfig, Context context, BannerListener bannerListener, ViewGroup viewGroup);

    public abstract void initInterstitial(InterstitialAdzConfig interstitialAdzConfig, Context context, AdListener2 adListener2);

    public abstract void initVideo(RewardAdzConfig rewardAdzConfig, Context context, AdListener2 adListener2);

    public abstract boolean isInterstitialReady();

    public abstract boolean isVideoReady();

    public abstract void loadInterstitial();

    public abstract void loadVideo();

    public abstract void pause(Context context);

    public abstract void reportGameAdsBack(String adType);

    public abstract void reportGameAdsRequest(String adType);

    public abstract void resume(Context context);

    public abstract void showInterstitial(AdListener2.AdShowListener adShowListener);

    public abstract void showVideo(AdListener2.AdShowListener adShowListener);

    public abstract void stop(Context context);

    /**
     * Optional SDK setup hook; the default does nothing, so adapters that need no early setup can
     * ignore it.
     */
    public void initAdsSdk(Application application) {
    }

    public void startRquestAds(Context context) {
    }

    public void openTestMode() {
    }

    public void initNatGameAd(ShowRefreshAdzConfig showRefreshAdzConfig, Context context, VideoListener videoListener) {
    }

    public void loadNatGameAd() {
    }

    public void hideNatGameAd() {
    }

    public void showNatGameAd(NativeAdContainer.AdShowParams adShowParams) {
    }

    public void reportVideoClick() {
    }

    /**
     * List-based variants take several configs at once and show by adzCode; all default to no-ops.
     */
    public void initVideo8(List<RewardAdzConfig> list, Context context, AdListener2 adListener2) {
    }

    public void loadVideo8() {
    }

    public void showVideo8(String adzCode, AdListener2.AdShowListener adShowListener) {
    }

    /**
     * Returning false by default means a caller that checks readiness first never reaches the
     * empty showVideo8.
     */
    public boolean isVideo8Ready() {
        return false;
    }

    public void initInterstitial8(List<InterstitialAdzConfig> list, Context context, AdListener2 adListener2) {
    }

    public void loadInterstitial8() {
    }

    public void showInterstitial8(String adzCode, AdListener2.AdShowListener adShowListener) {
    }

    public boolean isInterstitial8Ready() {
        return false;
    }

    public void initInterstitial4(InterstitialAdzConfig interstitialAdzConfig, Context context, AdListener2 adListener2) {
    }

    public void interOnAdShow() {
    }

    public void interOnAdClose() {
    }

    public void loadInterstitial4() {
    }

    public void showInterstitial4(AdListener2.AdShowListener adShowListener) {
    }

    public boolean isInterstitial4Ready() {
        return false;
    }

    /**
     * Receives the configs keyed by string; the default ignores them.
     */
    public void reSetConfig(Map<String, AdzBaseConfig> map) {
    }

    public void tryReportInt4GameRequest() {
    }

    public void initIcon(NativeDrawAdzConfig nativeDrawAdzConfig, Context context, IconListener iconListener) {
    }

    public void loadIconAds() {
    }

    public void showIconAds() {
    }

    public boolean isIconReady() {
        return false;
    }

    public void reportIconClick() {
    }

    public void initNativeOver(NativeAdzConfig nativeAdzConfig, Context context, NativeOverAdsListener nativeOverListener) {
    }

    public void loadNativeOverAds() {
    }

    public void playNativeOverAds() {
    }

    public void stopNativeOverAds() {
    }

    public void showNativeOverAds() {
    }

    public boolean showHotSplash() {
        return false;
    }

    public boolean isHotSplashShow() {
        return false;
    }

    /**
     * Default count is 0 for every adzCode.
     */
    public int getRequestAdsCount(String adzCode) {
        return 0;
    }

    public int getBannerHeight() {
        // The default height is 50.0 passed through DisplayUtils.dp2px with the context held by
        // UserAppHelper, not a caller's context.
        return DisplayUtils.dp2px(UserAppHelper.getInstance().getContext(), 50.0f);
    }

    public void initBanner3(BannerAdzConfig bannerAdzConfig, Context context, BannerListener bannerListener, ViewGroup viewGroup) {
    }

    public void loadBanner3() {
    }

    public boolean isBanner3Ready() {
        return false;
    }

    public void showBanner3(int position, boolean flag, int type) {
    }

    public void reportBanner3Request() {
    }

    public boolean isBanner3Show() {
        return false;
    }

    public void hiddenBanner3() {
    }

    public void loadBanner() {
    }

    public void showBanner(int position, boolean flag, int type) {
    }

    /**
     * Collapsible banner members all default to no-ops or false, so an adapter without that format
     * reports it as never ready.
     */
    public void setCollaspBannerShowListener(CollapseBannerListener collapseBannerListener) {
    }

    public boolean isCollaspBannerReady() {
        return false;
    }

    public void initCollaspBanner(BannerAdzConfig bannerAdzConfig, Context context, BannerListener bannerListener, ViewGroup viewGroup) {
    }

    public void loadCollaspBanner() {
    }

    public void hiddenCollaspBanner() {
    }

    public void reportCollaspBannerRequest() {
    }

    public boolean isBanner2Show() {
        return false;
    }

    public void showCollaspBanner(int position, boolean flag, int type) {
    }

    public void saveExploratoryPrice(String adzCode, double price) {
    }

    /**
     * A new HashMap is built on each call, so each caller gets its own empty map.
     */
    public Map<String, Double> getShare8CachePriceMap(String adzCode) {
        return new HashMap<>();
    }

    /**
     * Default best cached price is 0.0 for every adzCode.
     */
    public double getCacheBestPrice(String adzCode) {
        return 0.0d;
    }

    /**
     * Delegates to getCacheBestPrice, so a subclass that overrides only that method changes both
     * results.
     */
    public double getCacheBestRealPrice(String adzCode) {
        return getCacheBestPrice(adzCode);
    }

    /**
     * Returns null rather than an empty map, unlike getShare8CachePriceMap, so a caller using this
     * default gets null.
     */
    public HashMap<String, Double> getIntVideoSecondPrice(BaseAdapter adapter, String adzCode) {
        return null;
    }

    public void resetIntVideoShareExploratoryPrice(String adzCode, String shareAdzCode, double price) {
    }

    /**
     * Close notifications for an adzCode, and for a shared adzCode pair, are ignored by default.
     */
    public void onAdCloseRequest(String adzCode) {
    }

    public void onIntVideoShareCloseRequest(String adzCode, String shareAdzCode) {
    }

    public void onDestroy() {
    }

    /**
     * Game-play interstitial members default to no-ops and false.
     */
    public void loadGamePlayInterstitial() {
    }

    public void showGamePlayInterstitial(AdListener2.AdShowListener adShowListener) {
    }

    public boolean isGamePlayInterstitialReady() {
        return false;
    }

    public void initGamePlayInterstitial(InterstitialAdzConfig interstitialAdzConfig, Context context, AdListener2 adListener2) {
    }

    /**
     * The only default that answers its listener: it reports failure at once with a fixed message.
     * A null listener is skipped.
     */
    public void requestColdSplash(ViewGroup viewGroup, SplashAdzConfig splashAdzConfig, Context context, SplashAdListener splashAdListener) {
        if (splashAdListener != null) {
            splashAdListener.onReceiveAdFailed("cold splash not support");
        }
    }

    /**
     * With the default, a cold splash is never shown.
     */
    public boolean showColdSplash() {
        return false;
    }

    /**
     * Unlike requestColdSplash, the default gives the hot splash listener no callback at all.
     */
    public void initAndLoadHotSplash(ViewGroup viewGroup, SplashAdzConfig splashAdzConfig, Context context, HotSplashListener hotSplashListener) {
    }

    public void loadAdsFirstinit() {
    }

    /**
     * Custom video members default to no-ops and false, in the same pattern as the other optional
     * formats.
     */
    public void initCustomVideo(RewardAdzConfig rewardAdzConfig, Context context, AdListener2 adListener2) {
    }

    public void loadCustomVideo() {
    }

    public void showCustomVideo(AdListener2.AdShowListener adShowListener) {
    }

    public boolean isCustomVideoReady() {
        return false;
    }

    public void reportCustomVideoClick() {
    }
}
