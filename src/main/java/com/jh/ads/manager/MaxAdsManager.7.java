package com.jh.ads.manager;

import adtracker.AdEventTracker;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.adv.core.AdsManager;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.common.common.utils.PriceFormatter;
import com.synovan.adapters.AmazonAdapterHelper;
import com.synovan.adapters.MaxReportPid;
import com.synovan.adapters.AdInitManager;
import com.jh.bean.MaxPriceBean;
import com.ads.utils.MaxNetworkUtils;
import com.ads.utils.AdRevenueReporter;
import com.ads.utils.MaxBiddingHelper;
import com.ads.utils.AdsUtil;
import com.jh.sdk.DauShowAdsManager;
import com.jh.report.ReportManager2;
import java.util.Map;

import lorveno.InterstitialAdzConfig;
import lorveno.AdzBaseConfig;
import lorveno.AdzInfo;

import adlistener.AdListener2;

/**
 * Interstitial adapter for the AppLovin MAX game-play placement. It loads the ad, retries failed
 * loads, and forwards load, show, click and revenue events to the reports and to the listener.
 */
public class MaxAdsManager extends BaseAdAdapter {


    private static volatile MaxAdsManager instance = null;

    private static int PLATFORM = 760;
    
    /**
     * Retries are posted on the main looper, so reloads run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private Context mContext;

    private MaxInterstitialAd interstitialGamePlayAd;
    private InterstitialAdzConfig mDAUInterstitialGamePlayConfig;
    private AdListener2 mDAUInterstitialGamePlayListener;
    private String mIntersGamePlayLoadName;

    /**
     * 30 000 ms is the fixed retry delay used when reloadAdType is 1.
     */
    private int DELAY_TIME = 30 * 1000;

    private int reloadGamePlayInterCount;
    private int reloadAdType = 1;

    private double interGamePlayStartTime = System.currentTimeMillis();

    private MaxPriceBean int5ShowPlatJhPriceBean;

    private Map<AdzBaseConfig, AdzInfo> networkPlatConfigs ;

    private double int5Ecpm;

    /**
     * Creates the interstitial on the first call and then requests a load. It returns without
     * doing anything while init, the config or the listener is missing.
     */
    @Override
    public void loadGamePlayInterstitial() {

        // No request is made until ad init reports ready at request time.
        if (!AdInitManager.getInstance().InitAtRequest()) {
            return;
        }

        // Every callback below dereferences the config and the listener, so both must be set
        // before the ad is created.
        if (mDAUInterstitialGamePlayConfig == null || mDAUInterstitialGamePlayListener == null) {
            return;
        }

        // The ad, its listeners and the Amazon bidding hookup are set up only once. Later calls
        // reload the same object, so the unit id stays the one from the config seen on the first
        // call.
        if (interstitialGamePlayAd == null) {

            interstitialGamePlayAd = new MaxInterstitialAd(mDAUInterstitialGamePlayConfig.adzUnionIdVals);

            interstitialGamePlayAd.setListener(new MaxAdListener() {
                @Override
                public void onAdClicked(MaxAd ad) {
                    AdEventTracker.getInstance().registerAd(ad);
                    log("gamePlayInters onAdClicked");
                    if (MaxNetworkUtils.isMaxApplovin(mIntersGamePlayLoadName)) {
                        reportClickAd(mDAUInterstitialGamePlayConfig,false);
                    } else if (MaxNetworkUtils.isMaxApplovinExchange(mIntersGamePlayLoadName)) {
                        reportClickAd(mDAUInterstitialGamePlayConfig,true);
                    }

                    mDAUInterstitialGamePlayListener.onClickAd(mDAUInterstitialGamePlayConfig.adzCode);

                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    AdEventTracker.getInstance().registerAd(ad);
                    log("gamePlayInters onAdHidden");
                    closeInterGamePlay(mDAUInterstitialGamePlayConfig, mIntersGamePlayLoadName, false);
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    // The flag is cleared on failure as well as on success, so a finished load
                    // never leaves it set.
                    isRequestGameInterstitial = false;

                    reportRequestAd(mDAUInterstitialGamePlayConfig, false);
                    reportRequestAdError(mDAUInterstitialGamePlayConfig, false, error.getCode(), error.getMessage(), interGamePlayStartTime);
                    reportRotaRequestAd(mDAUInterstitialGamePlayConfig);
                    reportRotaRequestAdFail(mDAUInterstitialGamePlayConfig, interGamePlayStartTime);

                    mDAUInterstitialGamePlayListener.onAdLoadFailed(mDAUInterstitialGamePlayConfig.adzCode, "onAdLoadFailed, id: " + adUnitId + ", error: " + error.getCode() + error.getMessage());

                    // Type 1 retries after the fixed DELAY_TIME and type 2 retries with growing
                    // delays. Any other value leaves a failed load without a retry.
                    if (reloadAdType == 1) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                log("gamePlayInters failed reload");
                                loadGamePlayInters();
                            }
                        }, DELAY_TIME);
                    } else if (reloadAdType == 2) {

                        reloadGamePlayInterCount++;
                        log(" reloadGamePlayInterForFailed reloadInterCount " + reloadGamePlayInterCount);

                        // exponential backoff, capped at 2^10 seconds
                        int retryAttempt = (int) Math.pow(2, Math.min(reloadGamePlayInterCount, 10));
                        // Delay is 2^count seconds. The first failure waits 2 s, the third 8 s,
                        // and from the tenth failure on it stays at 1024 s.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                log("gamePlayInters Runnable reloadInter");
                                loadGamePlayInters();
                            }
                        }, retryAttempt * 1000);
                    }
                }

                @Override
                public void onAdLoaded(MaxAd ad) {
                    AdEventTracker.getInstance().registerAd(ad);
                    isRequestGameInterstitial = false;
                    int5Ecpm = ad.getRevenue();
                    cleanCreativeId(mDAUInterstitialGamePlayConfig);
                    // Resetting the count here makes the next failure's backoff start again at 2
                    // s.
                    reloadGamePlayInterCount = 0;
                    mIntersGamePlayLoadName = ad.getNetworkName();
                    log("gamePlayInters onAdLoaded networkName: " + mIntersGamePlayLoadName );
                    mDAUInterstitialGamePlayListener.onAdLoad(mDAUInterstitialGamePlayConfig.adzCode);

                    if (MaxNetworkUtils.isMaxApplovin(mIntersGamePlayLoadName)) {
                        reportRequestAd(mDAUInterstitialGamePlayConfig, false);
                        reportRequestAdScucess(mDAUInterstitialGamePlayConfig, false, interGamePlayStartTime);
                    } else if (MaxNetworkUtils.isMaxApplovinExchange(mIntersGamePlayLoadName)) {
                        reportRequestAd(mDAUInterstitialGamePlayConfig, true);
                        reportRequestAdScucess(mDAUInterstitialGamePlayConfig, true, interGamePlayStartTime);
                    }

                    reportRotaRequestAd(mDAUInterstitialGamePlayConfig);
                    reportRotaRequestAdSuccess(mDAUInterstitialGamePlayConfig, interGamePlayStartTime);
                    String reportAdsPid = MaxBiddingHelper.getInstance().getMaxBiddingReportPid(mIntersGamePlayLoadName, ad.getNetworkPlacement(),
                        mDAUInterstitialGamePlayConfig, mDAUInterstitialGamePlayConfig.adzUnionIdVals, false);

                    AdzInfo virIds = getVirIds(reportAdsPid, ad.getAdUnitId());
                    networkPlatConfigs.put(mDAUInterstitialGamePlayConfig,virIds);
                    // Stored for the revenue callback. Until the first successful load it stays
                    // null, which is why the second-price fields fall back to 0.
                    int5ShowPlatJhPriceBean = AdsUtil.getInstance().getMaxPriceBean(ad, mDAUInterstitialGamePlayConfig,false, getMaxPricePlatId(virIds), getMaxPriceAdzPlat(virIds), ad.getRevenue());
                    //报告竞胜
                    reportMaxBidPriceRequestSuccess(int5ShowPlatJhPriceBean.getMaxPriceSuccessPlat(), reportAdsPid, mDAUInterstitialGamePlayConfig);

                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    AdEventTracker.getInstance().registerAd(ad);
                    log("gamePlayInters onAdDisplayed : ");
                    mDAUInterstitialGamePlayListener.onShowAd(mDAUInterstitialGamePlayConfig.adzCode);
                    // Show time, show report and timeout removal happen only for the two AppLovin
                    // names. Other networks are only forwarded to the listener.
                    if (MaxNetworkUtils.isMaxApplovin(mIntersGamePlayLoadName)) {
                        setInterShowTime();
                        reportShowAd(mDAUInterstitialGamePlayConfig,false);
                        removeShowTimeout(10);
                    } else if (MaxNetworkUtils.isMaxApplovinExchange(mIntersGamePlayLoadName)) {
                        setInterShowTime();
                        reportShowAd(mDAUInterstitialGamePlayConfig,true);
                        removeShowTimeout(10);
                    }
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    AdEventTracker.getInstance().registerAd(ad);
                    log("onAdDisplayFailed");
                    // A display failure reloads right away instead of going through the retry
                    // delays.
                    loadGamePlayInters();
                    reportShowAdAdError(mDAUInterstitialGamePlayConfig, error.getCode(), error.getMessage(), ad.getNetworkName());
                }
            });

            interstitialGamePlayAd.setAdReviewListener(new MaxAdReviewListener() {
                @Override
                public void onCreativeIdGenerated(@NonNull String s, @NonNull MaxAd maxAd) {
                    saveCreativeId(mDAUInterstitialGamePlayConfig, s);
                }
            });

            interstitialGamePlayAd.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(MaxAd ad) {
                    AdEventTracker.getInstance().registerAd(ad);
                    if (ad != null) {
                        String networkName = ad.getNetworkName();
                        AdsManager.getInstance().ecpmCallBack(mDAUInterstitialGamePlayConfig.adzType,ad.getRevenue());
                        double ecpm = ad.getRevenue();
                        boolean canReportPurchase = AdsUtil.canReportPurchase(ecpm,
                                AdsUtil.getAdzPlatByName(networkName),
                                mDAUInterstitialGamePlayConfig.priceFilterMap);
                        String reportAdsPid = MaxReportPid.getReportPid(ad, mDAUInterstitialGamePlayConfig, false);

                        // A price is reported only when the price filter allows this network and
                        // the revenue is positive. The revenue bean below is reported either way
                        // and carries the same flag.
                        if(canReportPurchase && ad.getRevenue() > 0){
                            // Revenue is turned into micros before formatting, so 0.0015 becomes
                            // 1500.0.
                            double revenueMicro = ad.getRevenue() * 1000000d;
                            String currency = PriceFormatter.format(revenueMicro);

                            // AppLovin and AppLovin exchange names go through reportPrice with the
                            // exchange flag. Every other network is reported under its resolved
                            // report pid.
                            if (MaxNetworkUtils.isMaxApplovin(networkName)) {
                                reportPrice(mDAUInterstitialGamePlayConfig, currency, 1,false, getCreative(mDAUInterstitialGamePlayConfig));
                            }else if (MaxNetworkUtils.isMaxApplovinExchange(networkName)){
                                reportPrice(mDAUInterstitialGamePlayConfig, currency, 1,true, getCreative(mDAUInterstitialGamePlayConfig));
                            }else {
                                ReportManager2.getInstance().reportPrice(reportAdsPid, currency, mDAUInterstitialGamePlayConfig.adzUnionIdVals, getCreative(mDAUInterstitialGamePlayConfig));
                            }

                        }

                        AdRevenueReporter.AdsRevenueBean mRevenueBean = new AdRevenueReporter.AdsRevenueBean(ad.getRevenue(), PLATFORM,mDAUInterstitialGamePlayConfig.adzCode,networkName);
                        mRevenueBean.setPrecisionTypeStr(ad.getRevenuePrecision());
                        boolean isMaxApplovin = MaxNetworkUtils.isMaxMainNetWorkName(networkName);

                        mRevenueBean.setSecond_price_max(int5ShowPlatJhPriceBean ==null? 0 : int5ShowPlatJhPriceBean.getSecondBidPrice());
                        mRevenueBean.setSecond_price_backup(int5ShowPlatJhPriceBean ==null? 0 : int5ShowPlatJhPriceBean.getSecondBidPriceBackUp());
                        String creativeId = ad.getCreativeId();
                        if(creativeId != null){
                            mRevenueBean.setCreativeId(creativeId);
                        }
                        mRevenueBean.setJhAdzCode(DauShowAdsManager.getInstance().getCurrentShowAdsCode(mDAUInterstitialGamePlayConfig.adzCode));
                        reportMaxValue(mRevenueBean,isMaxApplovin,mDAUInterstitialGamePlayConfig,reportAdsPid,canReportPurchase);
                    }
                }
            });

            //添加亚马逊竞价
            AmazonAdapterHelper.getInstance().addMaxAmazonInterstitial(mContext, mDAUInterstitialGamePlayConfig, interstitialGamePlayAd);
        }


        log("Max loadGamePlayInterstitial");

        if (interstitialGamePlayAd != null) {
            loadGamePlayInters();
        } else {
            log("load error interstitialGamePlayAd is null");
        }
    }

    private volatile boolean isRequestGameInterstitial;
}
