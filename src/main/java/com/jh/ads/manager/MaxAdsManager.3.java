package com.jh.ads.manager;
import android.content.Context;

import androidx.annotation.NonNull;

import com.adv.core.AdsManager;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.common.common.utils.PriceFormatter;
import com.synovan.adapters.MaxReportPid;
import com.synovan.adapters.MaxJhBannerView;
import com.jh.bean.MaxPriceBean;
import com.jh.report.ReportManager2;
import com.jh.sdk.DauShowAdsManager;
import com.ads.utils.AdsUtil;
import com.ads.utils.NetworkNameUtils;
import com.ads.utils.AdRevenueReporter;
import com.ads.utils.MaxBiddingHelper;
import com.ads.utils.LogUtil;
import com.ads.utils.LogUtils;
import java.util.UUID;

import lorveno.AdzBaseConfig;
import lorveno.AdzInfo;
import lorveno.BannerAdzConfig;
import lorveno.InterstitialAdzConfig;
import lorveno.RewardAdzConfig;
import lorveno.SplashAdzConfig;

import adlistener.AdListener2;
import adlistener.SplashAdListener;

/**
 * Drives AppLovin MAX app-open, interstitial, game-play interstitial, rewarded and custom rewarded
 * ads for this adapter, and reports loads, shows, clicks and revenue under PLATFORM.
 */
public class MaxAdsManager extends BaseAdAdapter {

    private static String TAG = "DAUAdsManagerMAX ";

    private AdListener2 mDAUInterstitialListener;
    private AdListener2 mDAUInterstitialGamePlayListener;
    private AdListener2 mDAUVideoListener;
    private AdListener2 mDAUCustomVideoListener;
    private InterstitialAdzConfig mDAUInterstitialConfig;
    private InterstitialAdzConfig mDAUInterstitialGamePlayConfig;
    private RewardAdzConfig mDAUVideoConfig;
    private RewardAdzConfig mDAUCustomVideoConfig;
    private BannerAdzConfig mDAUBannerConfig;
    private SplashAdzConfig coldDAUSplashConfig;

    private static int PLATFORM = 760;

    private MaxAppOpenAd coldMaxAppOpenAd;
    private MaxInterstitialAd interstitialAd;
    private MaxInterstitialAd interstitialGamePlayAd;
    private MaxRewardedAd rewardedAd;
    private MaxRewardedAd customRewardedAd;

    private String coldSplashLoadName;

    private MaxPriceBean coldSplashShowPlatJhPriceBean;

    private ShowTimeoutHandler mShowTimeoutHandler;

    private boolean stopLoadInter;
    private boolean stopLoadVideo;
    private boolean stopLoadGameInter;
    private boolean stopLoadCusVideo;

    private volatile boolean isRequestInterstitial;
    private volatile boolean isRequestGameInterstitial;
    private volatile boolean isRequestVideo;
    private volatile boolean isRequestVideo3;

    private double coldSplashStartTime;
    private double interStartTime = System.currentTimeMillis();
    private double interGamePlayStartTime = System.currentTimeMillis();
    private double videoStartTime = System.currentTimeMillis();
    private double customVideoStartTime = System.currentTimeMillis();

    private String videoMediationUniqueId;
    private String interMediationUniqueId;
    private String gameInterMediationUniqueId;
    private String customVideoMediationUniqueId;

    private double exploreCoefficient;
    private boolean continueExplore;

    private double int1Ecpm;
    private double int5Ecpm;
    private double video1Ecpm;


    private void initMaxSDK(Context context){
        initMaxSDK(context,null);
    }

    private boolean isStartExplore() {
        return exploreCoefficient > 0.0;
    }

    private boolean isVideoToInt(@NonNull AdzBaseConfig config) {
        return DauShowAdsManager.getInstance().isVideoToInt(config.adzCode);
    }

    private boolean isIntToVideo(@NonNull AdzBaseConfig config) {
        return DauShowAdsManager.getInstance().isIntToVideo(config.adzCode);
    }

    private void loadFailureRequest(@NonNull MaxJhBannerView maxJhBannerView, boolean isBidding){
        // Banner retry is scheduled only while exploration is on (coefficient above 0). Otherwise
        // a failed banner load schedules nothing here.
        if (isStartExplore()){
            long delayTimeMillis;
            // bidAdvanceTime is multiplied by 1000 to get the fixed retry delay in milliseconds. A
            // negative result falls back to 1000 ms below.
            long addExploreDelayMiles = PriceFormatter.toLongValue((mDAUBannerConfig.bidAdvanceTime * 1000), 10 * 1000);
            if (addExploreDelayMiles < 0){
                addExploreDelayMiles = 1000;
            }
            // With no floor price left, retries back off exponentially instead of lowering the
            // floor again.
            if (maxJhBannerView.getFloorPrice() <= 0){
                maxJhBannerView.setShowType(-1);
                // Delay is 1000 * 2^min(failures + 1, 10) ms. For example, 0 failures gives 2000
                // ms and 2 failures gives 8000 ms. The exponent stops at 10, so the delay never
                // grows past 1 024 000 ms.
                long addExponentionMiles = PriceFormatter.toLongValue(1_000L * Math.pow(2, Math.min(maxJhBannerView.getRequestFailureCount() + 1, 10)), addExploreDelayMiles);
                delayTimeMillis = addExponentionMiles ;
                log(" loadFailureRequest maxJhBannerView " + maxJhBannerView);
                putBannerLoadRunnable(maxJhBannerView, delayTimeMillis, !isBidding);
            }else{
                if (continueExplore){
                    // 持续探索
                    if (maxJhBannerView.getRequestFailureCount() <= 1){
                        // 重试一次
                        maxJhBannerView.setShowType(0);
                        // Only while the failure count is 0 or 1, the floor is lowered to (1 -
                        // coefficient) times the current banner eCPM and retried after 1 s. For
                        // example, coefficient 0.2 and eCPM 5.0 gives 4.0 before
                        // getEffectivePrice.
                        maxJhBannerView.setBannerBackFloorPriceToMax(getEffectivePrice((1 - exploreCoefficient) * maxJhBannerView.getCurrentShowBannerEcpm()));
                        delayTimeMillis = 1000;
                    }else{
                        maxJhBannerView.setShowType(-1);
                        delayTimeMillis = addExploreDelayMiles;
                        // Dropping the floor to 0 sends the next failure into the exponential
                        // back-off branch above.
                        if (maxJhBannerView.getFloorPrice() > 0){
                            maxJhBannerView.setBannerBackFloorPriceToMax(0);
                        }
                    }
                }else{
                    // 非持续探索
                    maxJhBannerView.setShowType(-1);
                    delayTimeMillis = addExploreDelayMiles;
                    // Same reset as the continuous branch, so without continueExplore a floor is
                    // tried at most once before back-off.
                    if (maxJhBannerView.getFloorPrice() > 0){
                        maxJhBannerView.setBannerBackFloorPriceToMax(0);
                    }
                }
                log(" loadFailureRequest maxJhBannerView " + maxJhBannerView);
                putBannerLoadRunnable(maxJhBannerView, delayTimeMillis, !isBidding);
            }
        }
    }


    // 冷启动大开
    private void loadColdSplashAd(SplashAdzConfig splashAdzConfig, SplashAdListener adListener){
        String unitId = splashAdzConfig.adzUnionIdVals;
        // Each call builds a new app-open ad and replaces the field, so the listeners below belong
        // to this instance only.
        coldMaxAppOpenAd = new MaxAppOpenAd(unitId);
        coldMaxAppOpenAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                // On a null ad, coldSplashLoadName keeps the previous network name, and that name
                // drives every report below.
                if (ad != null) {
                    coldSplashLoadName = ad.getNetworkName();
                }
                // The creative id saved for this config is cleared on each load.
                // onCreativeIdGenerated stores the new one, and the revenue report reads it back
                // through getCreative.
                cleanCreativeId(coldDAUSplashConfig);
                log(" cold splash onAdLoaded: " + coldSplashLoadName);
                adListener.onReceiveAdSuccess();
                // Request reports go out only for the two MAX-owned networks, with the exchange
                // flagged as true. Rota reports below are sent for every network.
                if (NetworkNameUtils.isMaxApplovin(coldSplashLoadName)){
                    reportRequestAd(coldDAUSplashConfig, false);
                    reportRequestAdScucess(coldDAUSplashConfig, false, coldSplashStartTime);
                } else if (NetworkNameUtils.isMaxApplovinExchange(coldSplashLoadName)){
                    reportRequestAd(coldDAUSplashConfig, true);
                    reportRequestAdScucess(coldDAUSplashConfig, true, coldSplashStartTime);
                }
                reportRotaRequestAd(coldDAUSplashConfig);
                reportRotaRequestAdSuccess(coldDAUSplashConfig, coldSplashStartTime);
                // Without an ad no price bean is built and coldSplashShowPlatJhPriceBean keeps its
                // old value, which may be null. That is why the revenue listener checks it for
                // null.
                if (ad != null){
                    String maxMainNetworkPlatAdzId = MaxBiddingHelper.getInstance().getMaxBiddingReportPid(coldSplashLoadName, ad.getNetworkPlacement(), coldDAUSplashConfig, coldDAUSplashConfig.adzUnionIdVals, false);
                    AdzInfo bestGroupAdz = getVirIds(maxMainNetworkPlatAdzId, ad.getAdUnitId());
                    coldSplashShowPlatJhPriceBean = AdsUtil.getInstance().getMaxPriceBean(
                            ad,
                            coldDAUSplashConfig,
                            false,
                            getMaxPricePlatId(bestGroupAdz),
                            getMaxPriceAdzPlat(bestGroupAdz),
                            ad.getRevenue());
                    reportMaxBidPriceRequestSuccess(coldSplashShowPlatJhPriceBean.getMaxPriceSuccessPlat(), maxMainNetworkPlatAdzId, coldDAUSplashConfig);
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                log(" cold splash onAdLoadFailed errorCode: " + maxError.getCode() + " errorMsg: " + maxError.getMessage());
                adListener.onReceiveAdFailed(maxError.getMessage());
                // A failed load has no network name, so it is always reported with the exchange
                // flag false.
                reportRequestAd(coldDAUSplashConfig, false);
                reportRequestAdError(coldDAUSplashConfig, false, maxError.getCode(), maxError.getMessage(), coldSplashStartTime);
                reportRotaRequestAd(coldDAUSplashConfig);
                reportRotaRequestAdFail(coldDAUSplashConfig, coldSplashStartTime);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                log(" cold splash onAdDisplayed: " + coldSplashLoadName);
                adListener.onShowAd();
                if (NetworkNameUtils.isMaxApplovin(coldSplashLoadName)){
                    reportShowAd(coldDAUSplashConfig, false);
                } else if (NetworkNameUtils.isMaxApplovinExchange(coldSplashLoadName)){
                    reportShowAd(coldDAUSplashConfig, true);
                }
                // Display success and display failure both cancel the pending show timeout of type
                // 15 posted by postShowTimeout.
                removeShowTimeout(15);
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                log(" cold splash onAdHidden: " + coldSplashLoadName);
                adListener.onCloseAd();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                log(" cold splash onAdClicked: " + coldSplashLoadName);
                adListener.onClickAd();
                if (NetworkNameUtils.isMaxApplovin(coldSplashLoadName)){
                    reportClickAd(coldDAUSplashConfig, false);
                } else if (NetworkNameUtils.isMaxApplovinExchange(coldSplashLoadName)){
                    reportClickAd(coldDAUSplashConfig, true);
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {
                log(" cold splash onAdDisplayFailed: " + coldSplashLoadName);
                adListener.onShowAdFailed(maxError.getMessage());
                reportShowAdAdError(coldDAUSplashConfig, maxError.getCode(),  maxError.getMessage(), ad.getNetworkName());
                removeShowTimeout(15);
            }
        });


        coldMaxAppOpenAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                if(ad != null){
                    String name = ad.getNetworkName();
                    // The eCPM callback receives every revenue event, before and regardless of the
                    // purchase filter.
                    AdsManager.getInstance().ecpmCallBack(coldDAUSplashConfig.adzType,ad.getRevenue());

                    boolean isCanReportPurchase = AdsUtil.canReportPurchase(ad.getRevenue(), AdsUtil.getAdzPlatByName(name), coldDAUSplashConfig.priceFilterMap);
                    String maxMainNetworkPlatAdzId = MaxReportPid.getReportPid(ad, coldDAUSplashConfig, false);
                    // A price is reported only if the filter accepts this network and revenue is
                    // strictly positive.
                    if(isCanReportPurchase && ad.getRevenue() > 0){
                        double priceValue = ad.getRevenue();
                        // Revenue is scaled by 1 000 000 before formatting. For example, 0.0025
                        // becomes 2500.
                        String price = PriceFormatter.doubleToString(priceValue * 1000000);
                        if (NetworkNameUtils.isMaxApplovin(name)) {
                            reportPrice(coldDAUSplashConfig, price, 1, false, getCreative(coldDAUSplashConfig));
                        } else if (NetworkNameUtils.isMaxApplovinExchange(name)) {
                            reportPrice(coldDAUSplashConfig,price, 1, true, getCreative(coldDAUSplashConfig));
                        } else {
                            // Networks other than the two MAX-owned ones are reported under the id
                            // from MaxReportPid.
                            ReportManager2.getInstance().reportPrice(maxMainNetworkPlatAdzId, price, coldDAUSplashConfig.adzUnionIdVals);
                        }
                    }
                    AdRevenueReporter.AdsRevenueBean bean = new AdRevenueReporter.AdsRevenueBean(ad.getRevenue(), PLATFORM, coldDAUSplashConfig.adzCode, name);
                    bean.setPrecisionTypeStr(ad.getRevenuePrecision());
                    boolean isMaxMainNetworkName = NetworkNameUtils.isMaxMainNetWorkName(name);
                    bean.setSecond_price_max(coldSplashShowPlatJhPriceBean == null ? 0.0 : coldSplashShowPlatJhPriceBean.getSecondBidPrice());
                    bean.setSecond_price_backup(coldSplashShowPlatJhPriceBean == null ? 0.0 : coldSplashShowPlatJhPriceBean.getSecondBidPriceBackUp());
                    String creativeid = ad.getCreativeId();
                    if(creativeid != null){
                        bean.setCreativeId(creativeid);
                    }
                    // The revenue bean is reported even when the purchase filter rejects it. The
                    // filter result is passed along as a flag.
                    reportMaxValue(bean, isMaxMainNetworkName, coldDAUSplashConfig, maxMainNetworkPlatAdzId, isCanReportPurchase);
                }
            }
        });
        coldMaxAppOpenAd.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String s, @NonNull MaxAd maxAd) {
                saveCreativeId(coldDAUSplashConfig, s);
            }
        });
        coldMaxAppOpenAd.loadAd();
    }


    private void loadInterAds() {
        // The stored eCPM resets to 0 as soon as a load is attempted, even if the checks below
        // skip the load.
        int1Ecpm = 0;
        log("max load start inter");
        // Loading is deferred through the "maxInter" time task. The same conditions are checked
        // again when the task fires, because stopLoadInter or the objects may change in between.
        if (interstitialAd != null && mDAUInterstitialConfig != null && mDAUInterstitialListener != null && !stopLoadInter) {
            LogUtils.getInstance().addTimeTask("maxInter", new LogUtils.TimeDownListener() {
                @Override
                public void taskTimeDown() {
                    LogUtil.LogDByDebug("net controller time down : maxInter");
                    if (interstitialAd != null && mDAUInterstitialConfig != null && mDAUInterstitialListener != null && !stopLoadInter) {
                        // Every request gets a fresh id in the "mediation_unique_id" local extra,
                        // so consecutive loads never share one.
                        interMediationUniqueId = UUID.randomUUID().toString();
                        interstitialAd.setLocalExtraParameter("mediation_unique_id", interMediationUniqueId);
                        // The request flag is raised before loadAd, so callbacks triggered during
                        // the call already see it set.
                        isRequestInterstitial = true;
                        interstitialAd.loadAd();
                        // The start time is taken after loadAd returns, so the measured duration
                        // leaves out the call itself.
                        interStartTime = System.currentTimeMillis();
                    }
                }
            });
        } else {
            log(" inter null");
        }
    }

    private void loadGamePlayInters() {
        int5Ecpm = 0;
        log("max load start inter");
        if (interstitialGamePlayAd != null && mDAUInterstitialGamePlayConfig != null && mDAUInterstitialGamePlayListener != null && !stopLoadGameInter) {
            LogUtils.getInstance().addTimeTask("maxInter5", new LogUtils.TimeDownListener() {
                @Override
                public void taskTimeDown() {
                    LogUtil.LogDByDebug("net controller time down : maxInter5");
                    // Unlike the outer check, this re-check looks only at the ad object and the
                    // stop flag, not at the config or listener.
                    if (interstitialGamePlayAd != null && !stopLoadGameInter) {
                        gameInterMediationUniqueId = UUID.randomUUID().toString();
                        interstitialGamePlayAd.setLocalExtraParameter("mediation_unique_id", gameInterMediationUniqueId);
                        isRequestGameInterstitial = true;
                        interstitialGamePlayAd.loadAd();
                        interGamePlayStartTime = System.currentTimeMillis();
                    }else {
                        log("load error interstitialGamePlayAd is null");
                    }
                }
            });
        } else {
            log(" inter null");
        }
    }
    private void loadVideoAds() {
        video1Ecpm = 0;
        log("max load start video");
        if (mDAUVideoConfig != null && mDAUVideoListener != null && rewardedAd != null && !stopLoadVideo) {
            LogUtils.getInstance().addTimeTask("maxVideo", new LogUtils.TimeDownListener() {
                @Override
                public void taskTimeDown() {
                    LogUtil.LogDByDebug("net controller time down : maxVideo");
                    if (rewardedAd != null && mDAUVideoConfig != null && mDAUVideoListener != null && !stopLoadVideo) {
                        videoMediationUniqueId = UUID.randomUUID().toString();
                        rewardedAd.setLocalExtraParameter("mediation_unique_id", videoMediationUniqueId);
                        isRequestVideo = true;
                        rewardedAd.loadAd();
                        videoStartTime = System.currentTimeMillis();
                    }
                }
            });
        } else {
            log(" video null");
        }
    }


    private void loadCustomVideoAds() {
        log("max load start cus video");
        if (mDAUCustomVideoConfig != null && mDAUCustomVideoListener != null && customRewardedAd != null && !stopLoadCusVideo) {
            LogUtils.getInstance().addTimeTask("maxCusVideo", new LogUtils.TimeDownListener() {
                @Override
                public void taskTimeDown() {
                    LogUtil.LogDByDebug("net controller time down : maxCusVideo");
                    if (customRewardedAd != null && mDAUCustomVideoConfig != null && mDAUCustomVideoListener != null && !stopLoadCusVideo) {
                        customVideoMediationUniqueId = UUID.randomUUID().toString();
                        customRewardedAd.setLocalExtraParameter("mediation_unique_id", customVideoMediationUniqueId);
                        isRequestVideo3 = true;
                        customRewardedAd.loadAd();
                        customVideoStartTime = System.currentTimeMillis();
                    }
                }
            });
        } else {
            log(" custom video null");
        }
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(TAG + "---" + msg);
    }

    private void notifyTryShowResult(AdListener2.AdShowListener showListener, String adzCode, boolean isShowSuccess, String error, double showEcpm){
        // A null listener makes this a no-op.
        if (showListener == null) return;
        if (isShowSuccess){
            showListener.onTryShowSuccess(adzCode, showEcpm, PLATFORM, getLoadName(adzCode));
        }else {
            showListener.onTryShowFailed(adzCode, error);
        }
    }

    private void postShowTimeout(int type, String loadName, AdzBaseConfig config){
        // A show timeout is armed only for MAX main network names and only when a handler exists.
        if(NetworkNameUtils.isMaxMainNetWorkName(loadName)){
            if (mShowTimeoutHandler != null){
                // 2000 ms is used when no config is given. Otherwise the config's showOutTime is
                // converted by AdsUtil.
                int showOutTiem = 2000;
                if(config != null) {
                    showOutTiem = AdsUtil.getInstance().getShowOutTime(config.showOutTime);
                }
                // The message's what is the type, which is the value removeShowTimeout must
                // receive to cancel it.
                mShowTimeoutHandler.sendEmptyMessageDelayed(type, showOutTiem);
            }
        }
    }

}
