package com.jh.ads.manager;

import sdk.bridge.MaxAdFetcherBridge;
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
import com.ads.utils.LogUtil;
import com.ads.utils.AdsUtil;
import com.jh.report.ReportManager2;
import com.jh.sdk.DauShowAdsManager;
import java.util.Map;

import lorveno.AdzBaseConfig;
import lorveno.AdzInfo;
import lorveno.InterstitialAdzConfig;

import adlistener.AdListener2;

public class MaxAdsManager extends BaseAdAdapter {
    private static int PLATFORM = 760;

    private volatile static MaxAdsManager instance;

    private Context mContext;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private InterstitialAdzConfig mDAUInterstitialConfig;
    private AdListener2 mDAUInterstitialListener;

    private MaxInterstitialAd interstitialAd;
    private int DELAY_TIME = 30 * 1000;
    private int reloadAdType = 1;
    private double interStartTime = System.currentTimeMillis();
    private double int1Ecpm;
    private String mIntersLoadName;
    private MaxPriceBean intShowPlatJhPriceBean;
    private Map<AdzBaseConfig, AdzInfo> networkPlatConfigs;
    private int reloadInterCount;
    private volatile boolean isRequestInterstitial;


    @Override
    public void loadInterstitial() {
        // The call returns at once, with no callback, when initialisation is not ready at request
        // time.
        if (!AdInitManager.getInstance().InitAtRequest()) {
            return;
        }

        // Both the config and the listener must be set first. Every callback below reads them
        // without a null check.
        if (mDAUInterstitialConfig == null || mDAUInterstitialListener == null)
            return;

        // The ad object and its listeners are built only on the first call. Later calls reuse them
        // and go straight to the load below.
        if (interstitialAd == null) {
            interstitialAd = new MaxInterstitialAd(mDAUInterstitialConfig.adzUnionIdVals);


            interstitialAd.setAdReviewListener(new MaxAdReviewListener() {
                @Override
                public void onCreativeIdGenerated(@NonNull String s, @NonNull MaxAd maxAd) {
                    saveCreativeId(mDAUInterstitialConfig, s);
                }
            });
            interstitialAd.setListener(new MaxAdListener() {

                @Override
                public void onAdLoaded(MaxAd maxAd) {
                    MaxAdFetcherBridge.getInstance().registerAd(maxAd);
                    // Cleared on both load and failure, so a request never stays marked as pending
                    // after the SDK answers.
                    isRequestInterstitial = false;
                    // Cleared on each successful load, so a creative id saved for the previous ad
                    // is not carried over to this one.
                    cleanCreativeId(mDAUInterstitialConfig);
                    int1Ecpm = maxAd.getRevenue();
                    // The reload counter restarts from zero after every successful load.
                    reloadInterCount = 0;
                    mIntersLoadName = maxAd.getNetworkName();
                    log(" Inters onAdLoaded networkName: " + mIntersLoadName);
                    mDAUInterstitialListener.onAdLoad(mDAUInterstitialConfig.adzCode);

                    // Only the AppLovin and AppLovin exchange networks get request and success
                    // reports here. The rotation reports below are sent for every network.
                    if(MaxNetworkUtils.isMaxApplovin(mIntersLoadName)){
                        reportRequestAd(mDAUInterstitialConfig,false);
                        reportRequestAdScucess(mDAUInterstitialConfig,false,interStartTime);
                    }else if(MaxNetworkUtils.isMaxApplovinExchange(mIntersLoadName)){
                        reportRequestAd(mDAUInterstitialConfig,true);
                        reportRequestAdScucess(mDAUInterstitialConfig,true,interStartTime);
                    }
                    reportRotaRequestAd(mDAUInterstitialConfig);
                    reportRotaRequestAdSuccess(mDAUInterstitialConfig,interStartTime);

                    String reportPid = MaxBiddingHelper.getInstance().getMaxBiddingReportPid(mIntersLoadName,
                            maxAd.getNetworkPlacement(), mDAUInterstitialConfig,
                            mDAUInterstitialConfig.adzUnionIdVals, false);
                    AdzInfo networkPlatConfig = getVirIds(reportPid,maxAd.getAdUnitId());
                    //保存
                    networkPlatConfigs.put(mDAUInterstitialConfig, networkPlatConfig);
                    intShowPlatJhPriceBean = AdsUtil.getInstance().getMaxPriceBean(maxAd,mDAUInterstitialConfig,false,
                            getMaxPricePlatId(networkPlatConfig),getMaxPriceAdzPlat(networkPlatConfig),maxAd.getRevenue());
                    // Replaced on every load. The revenue callback reads its second-bid prices
                    // from here.
                    reportMaxBidPriceRequestSuccess(intShowPlatJhPriceBean.getMaxPriceSuccessPlat(),reportPid,mDAUInterstitialConfig);
                }

                @Override
                public void onAdLoadFailed(String s, MaxError maxError) {
                    isRequestInterstitial = false;
                    // A failed load carries no network name, so it is always reported with the
                    // exchange flag false.
                    reportRequestAd(mDAUInterstitialConfig,false);
                    reportRequestAdError(mDAUInterstitialConfig,false,maxError.getCode(),maxError.getMessage(),interStartTime);
                    reportRotaRequestAd(mDAUInterstitialConfig);
                    reportRotaRequestAdFail(mDAUInterstitialConfig,interStartTime);
                    mDAUInterstitialListener.onAdLoadFailed(mDAUInterstitialConfig.adzCode, " Inters onAdLoadFailed :   s : " + s + " getCode : " + maxError.getCode() + " getMessage : " + maxError.getMessage());
                    // reload type 1: retry after a fixed delay; type 2: retry through reloadInterForFailed
                    if(reloadAdType == 1){
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                log(" Inters failed reloadAd ");
                                loadInterAds();
                            }
                        },DELAY_TIME);
                    }else if(reloadAdType == 2){
                        reloadInterForFailed();
                    }

                }

                @Override
                public void onAdDisplayed(MaxAd maxAd) {
                    MaxAdFetcherBridge.getInstance().registerAd(maxAd);
                    log(" Inters onAdDisplayed : ");
                    mDAUInterstitialListener.onShowAd(mDAUInterstitialConfig.adzCode);
                    // Show time is set and the show timeout removed only for the AppLovin and
                    // AppLovin exchange networks. Other networks skip both steps.
                    if(MaxNetworkUtils.isMaxApplovin(mIntersLoadName)){
                        setInterShowTime();
                        reportShowAd(mDAUInterstitialConfig,false);
                        removeShowTimeout(6);
                    }else if(MaxNetworkUtils.isMaxApplovinExchange(mIntersLoadName)){
                        setInterShowTime();
                        reportShowAd(mDAUInterstitialConfig,true);
                        removeShowTimeout(6);
                    }
                }

                @Override
                public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                    MaxAdFetcherBridge.getInstance().registerAd(maxAd);
                    log(" Inters onAdDisplayFailed : ");
                    // A new load starts before the failure is reported, so the next ad is already
                    // requested when the report goes out.
                    loadInterAds();
                    reportShowAdAdError(mDAUInterstitialConfig,maxError.getCode(),maxError.getMessage(),maxAd.getNetworkName());
                }

                @Override
                public void onAdHidden(MaxAd maxAd) {
                    MaxAdFetcherBridge.getInstance().registerAd(maxAd);
                    log(" Inters onAdHidden : ");
                    closeInter(mDAUInterstitialConfig,mIntersLoadName,false);

                }

                @Override
                public void onAdClicked(MaxAd maxAd) {
                    MaxAdFetcherBridge.getInstance().registerAd(maxAd);
                    log(" Inters onAdClicked : ");
                    if(MaxNetworkUtils.isMaxApplovin(mIntersLoadName)){
                        reportClickAd(mDAUInterstitialConfig,false);
                    }else if(MaxNetworkUtils.isMaxApplovinExchange(mIntersLoadName)){
                        reportClickAd(mDAUInterstitialConfig,true);
                    }

                    mDAUInterstitialListener.onClickAd(mDAUInterstitialConfig.adzCode);
                }
            });

            interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(MaxAd ad) {
                    MaxAdFetcherBridge.getInstance().registerAd(ad);
                    if(ad != null){
                        String networkName = ad.getNetworkName();
                        AdsManager.getInstance().ecpmCallBack(mDAUInterstitialConfig.adzType,ad.getRevenue());

                        boolean canReport = AdsUtil.canReportPurchase(ad.getRevenue(),
                                AdsUtil.getAdzPlatByName(networkName), mDAUInterstitialConfig.priceFilterMap);
                        String reportPid = MaxReportPid.getReportPid(ad,mDAUInterstitialConfig,false);

                        // A price goes out only when the price filter allows this network's
                        // revenue and the revenue is positive. Revenue is scaled by one million
                        // before formatting, so 0.0025 becomes 2500.0.
                        if(canReport && ad.getRevenue() > 0){
                            String price = PriceFormatter.format(ad.getRevenue() * 1000000);
                            if(MaxNetworkUtils.isMaxApplovin(networkName)){
                                reportPrice(mDAUInterstitialConfig,price,1,false,getCreative(mDAUInterstitialConfig));
                            }else if(MaxNetworkUtils.isMaxApplovinExchange(networkName)){
                                reportPrice(mDAUInterstitialConfig,price,1,true,getCreative(mDAUInterstitialConfig));
                            }else {
                                // Any other network is reported through ReportManager2 under the
                                // pid worked out from the ad.
                                ReportManager2.getInstance().reportPrice(reportPid,price,mDAUInterstitialConfig.adzUnionIdVals,getCreative(mDAUInterstitialConfig));
                            }
                        }
                        AdRevenueReporter.AdsRevenueBean adsRevenueBean = new AdRevenueReporter.AdsRevenueBean(
                                ad.getRevenue(), PLATFORM,mDAUInterstitialConfig.adzCode,networkName);
                        adsRevenueBean.setPrecisionTypeStr(ad.getRevenuePrecision());
                        boolean isMaxMainNetWork = MaxNetworkUtils.isMaxMainNetWorkName(networkName);
                        // No ad has loaded yet, so both second-bid prices are reported as 0.
                        adsRevenueBean.setSecond_price_max(intShowPlatJhPriceBean == null? 0: intShowPlatJhPriceBean.getSecondBidPrice());
                        adsRevenueBean.setSecond_price_backup(intShowPlatJhPriceBean == null? 0: intShowPlatJhPriceBean.getSecondBidPriceBackUp());
                        String creativeId = ad.getCreativeId();
                        // The creative id is set only when the SDK supplies one; otherwise the
                        // bean keeps its default.
                        if (creativeId != null) {
                            adsRevenueBean.setCreativeId(creativeId);
                        }
                        // This takes the code of the ad now being shown, not the code this ad was
                        // loaded under.
                        adsRevenueBean.setJhAdzCode(DauShowAdsManager.getInstance().getCurrentShowAdsCode(mDAUInterstitialConfig.adzCode));
                        // This runs whether or not the price passed the filter; the filter result
                        // is handed on as canReport.
                        reportMaxValue(adsRevenueBean,isMaxMainNetWork,mDAUInterstitialConfig,reportPid,canReport);

                    }
                }
            });
            //插屏 addMaxAmazon
            AmazonAdapterHelper.getInstance().addMaxAmazonInterstitial(mContext,mDAUInterstitialConfig, interstitialAd);
        }

        LogUtil.LogDByDebug("Max loadInterstitial");

        if (interstitialAd != null) {
            loadInterAds();
        } else {
            LogUtil.LogDByDebug("interstitialAd is null");
        }
    }

}
