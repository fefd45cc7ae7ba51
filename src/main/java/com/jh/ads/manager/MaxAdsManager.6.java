package com.jh.ads.manager;

import sdk.bridge.MaxAdFetcherBridge;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.adv.core.AdsManager;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.common.common.utils.PriceFormatter;
import com.synovan.adapters.AmazonAdapterHelper;
import com.synovan.adapters.MaxReportPid;
import com.synovan.adapters.AdInitManager;
import com.jh.bean.MaxPriceBean;
import com.jh.report.ReportManager2;
import com.ads.utils.MaxNetworkUtils;
import com.ads.utils.AdRevenueReporter;
import com.ads.utils.MaxBiddingHelper;
import com.ads.utils.AdsUtil;
import java.util.Map;

import lorveno.RewardAdzConfig;
import lorveno.AdzBaseConfig;
import lorveno.AdzInfo;

import adlistener.AdListener2;

/**
 * Adapter that loads and shows one rewarded video unit through the MAX mediation SDK and turns its
 * callbacks into listener calls and reports.
 */
public class MaxAdsManager extends BaseAdAdapter {
    private static int PLATFORM = 760;

    private static volatile MaxAdsManager instance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Wait before a retry after a failed load: 30 * 1000 = 30000 ms.
     */
    private int DELAY_TIME = 30 * 1000;
    private int reloadAdType = 1; //1:延时重新请求,2:失败重载

    /**
     * Cleared by both load callbacks so that another request can be made.
     */
    private volatile boolean isRequestVideo3;
    private Context mContext;
    private MaxRewardedAd customRewardedAd;
    private RewardAdzConfig mDAUCustomVideoConfig;

    private String mCustomVideoLoadName;
    /**
     * Start time passed to the load success and failure reports to measure request duration.
     */
    private double customVideoStartTime = System.currentTimeMillis();
    private double video3Ecpm;
    private MaxPriceBean video3ShowPlatJhPriceBean;
    /**
     * Keyed by config, so each load replaces the entry from the previous load.
     */
    private Map<AdzBaseConfig, AdzInfo> networkPlatConfigs;
    private AdListener2 mDAUCustomVideoListener;
    private boolean isEnterGame;
    private int reloadCustomVideoCount;


    @Override
    public void loadCustomVideo() {
        // Cleared before the early returns, so no stale eCPM survives a call that does not load.
        video3Ecpm = 0.0;
        if (!AdInitManager.getInstance().InitAtRequest()) {
            return;
        }

        if (mDAUCustomVideoConfig == null || mDAUCustomVideoListener == null) {
            return;
        }

        // The rewarded ad and its listeners are built only once. Later calls reuse them and only
        // re-run the Amazon step and the load.
        if (customRewardedAd == null) {
            customRewardedAd = MaxRewardedAd.getInstance(mDAUCustomVideoConfig.adzUnionIdVals);
            customRewardedAd.setListener(new MaxRewardedAdListener() {
                @Override
                public void onAdDisplayed(MaxAd maxAd) {
                    MaxAdFetcherBridge.getInstance().registerAd(maxAd);
                    log( " customVideo onAdDisplayed : ");
                    mDAUCustomVideoListener.onShowAd(mDAUCustomVideoConfig.adzCode);
                    // Show, click, request success and completion reports are only sent for the
                    // two AppLovin network names. The boolean says which one, with true for
                    // Exchange. Other networks are not reported here.
                    if (MaxNetworkUtils.isMaxApplovin(mCustomVideoLoadName)) {
                        setVideoShowTime();
                        reportShowAd(mDAUCustomVideoConfig, false);
                        removeShowTimeout(3);
                    } else if (MaxNetworkUtils.isMaxApplovinExchange(mCustomVideoLoadName)) {
                        setVideoShowTime();
                        reportShowAd(mDAUCustomVideoConfig, true);
                        removeShowTimeout(3);
                    }
                }

                @Override
                public void onAdHidden(MaxAd maxAd) {
                    MaxAdFetcherBridge.getInstance().registerAd(maxAd);
                    log( " customVideo onAdHidden : ");
                    closeCustomVideo(false);
                }

                @Override
                public void onAdClicked(MaxAd maxAd) {
                    MaxAdFetcherBridge.getInstance().registerAd(maxAd);
                    log( " customVideo onAdClicked : ");
                    if (MaxNetworkUtils.isMaxApplovin(mCustomVideoLoadName)) {
                        reportClickAd(mDAUCustomVideoConfig, false);
                    } else if (MaxNetworkUtils.isMaxApplovinExchange(mCustomVideoLoadName)) {
                        reportClickAd(mDAUCustomVideoConfig, true);
                    }
                    mDAUCustomVideoListener.onClickAd(mDAUCustomVideoConfig.adzCode);
                }

                @Override
                public void onAdLoadFailed(String s, MaxError maxError) {
                    isRequestVideo3 = false;
                    reportRequestAd(mDAUCustomVideoConfig, false);
                    reportRequestAdError(mDAUCustomVideoConfig, false, maxError.getCode(), maxError.getMessage(), customVideoStartTime);
                    reportRotaRequestAd(mDAUCustomVideoConfig);
                    reportRotaRequestAdFail(mDAUCustomVideoConfig, customVideoStartTime);
                    log(" customVideo onAdLoadFailed  s : " + s + " getCode : " + maxError.getCode() + " getMessage : " + maxError.getMessage());
                    mDAUCustomVideoListener.onAdLoadFailed(mDAUCustomVideoConfig.adzCode, " code : " + maxError.getCode());
                    // Any reloadAdType other than 1 or 2 means no retry after a failed load.
                    if (reloadAdType == 1) {
                        // The handler is bound to the main looper, so the delayed retry runs on
                        // the main thread.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                log( " customVideo failed reloadAd");
                                loadCustomVideoAds();
                            }
                        }, DELAY_TIME);
                    } else if (reloadAdType == 2) {
                        reloadCustomVideoForFailed();
                    }

                }

                @Override
                public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                    MaxAdFetcherBridge.getInstance().registerAd(maxAd);
                    log( " customVideo onAdDisplayFailed : ");
                    log( " customVideo displayFailed reloadAd");
                    // A failed display starts a new load at once, with no delay and no
                    // reloadAdType check.
                    loadCustomVideoAds();
                    reportShowAdAdError(mDAUCustomVideoConfig, maxError.getCode(), maxError.getMessage(), maxAd.getNetworkName());
                }

                @Override
                public void onAdLoaded(MaxAd maxAd) {
                    MaxAdFetcherBridge.getInstance().registerAd(maxAd);
                    isRequestVideo3 = false;
                    log( " customVideo toString : "+ maxAd.toString());
                    // Clears the creative id saved for the previous ad. The review listener saves
                    // a new one for this ad.
                    cleanCreativeId(mDAUCustomVideoConfig);
                    video3Ecpm = maxAd.getRevenue();
                    // Resets the failure reload counter after any successful load.
                    reloadCustomVideoCount = 0;
                    mCustomVideoLoadName = maxAd.getNetworkName();
                    log( " customVideo onAdLoaded networkName: " + mCustomVideoLoadName);
                    mDAUCustomVideoListener.onAdLoad(mDAUCustomVideoConfig.adzCode);
                    if (MaxNetworkUtils.isMaxApplovin(mCustomVideoLoadName)) {
                        log( " customVideo onAdLoaded Applovin Bidding");
                        reportRequestAd(mDAUCustomVideoConfig, false);
                        reportRequestAdScucess(mDAUCustomVideoConfig, false, customVideoStartTime);
                    } else if (MaxNetworkUtils.isMaxApplovinExchange(mCustomVideoLoadName)) {
                        log( " customVideo onAdLoaded Applovin Exchange");
                        reportRequestAd(mDAUCustomVideoConfig, true);
                        reportRequestAdScucess(mDAUCustomVideoConfig, true, customVideoStartTime);
                    }
                    reportRotaRequestAd(mDAUCustomVideoConfig);
                    reportRotaRequestAdSuccess(mDAUCustomVideoConfig, customVideoStartTime);
                    String reportUnitId = MaxBiddingHelper.getInstance().getMaxBiddingReportPid(mCustomVideoLoadName, maxAd.getNetworkPlacement(), mDAUCustomVideoConfig, mDAUCustomVideoConfig.adzUnionIdVals, false);
                    AdzInfo networkPlatConfig = getVirIds(reportUnitId, maxAd.getAdUnitId());
                    networkPlatConfigs.put(mDAUCustomVideoConfig, networkPlatConfig);
                    // This price bean also supplies the second-price fields in the revenue
                    // callback below.
                    video3ShowPlatJhPriceBean = AdsUtil.getInstance().getMaxPriceBean(maxAd, mDAUCustomVideoConfig, false, getMaxPricePlatId(networkPlatConfig), getMaxPriceAdzPlat(networkPlatConfig), maxAd.getRevenue());
                    reportMaxBidPriceRequestSuccess(video3ShowPlatJhPriceBean.getMaxPriceSuccessPlat(), reportUnitId, mDAUCustomVideoConfig);
                }

                @Override
                public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
                    log( " customVideo onUserRewarded : ");
                    // Reward and completion go to the listener only when isVideoToInt is false for
                    // this config. Reward is always sent before completion.
                    if (!isVideoToInt(mDAUCustomVideoConfig)) {
                        mDAUCustomVideoListener.onVideoRewarded(mDAUCustomVideoConfig.adzCode, "");
                        mDAUCustomVideoListener.onVideoCompleted(mDAUCustomVideoConfig.adzCode);
                        if (MaxNetworkUtils.isMaxApplovin(mCustomVideoLoadName)) {
                            reportVideoCompleted(mDAUCustomVideoConfig, false);
                        } else if (MaxNetworkUtils.isMaxApplovinExchange(mCustomVideoLoadName)) {
                            reportVideoCompleted(mDAUCustomVideoConfig, true);
                        }
                    }
                }
            });
            customRewardedAd.setAdReviewListener(new MaxAdReviewListener() {
                @Override
                public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd maxAd) {
                    saveCreativeId(mDAUCustomVideoConfig, creativeId);
                }
            });

            customRewardedAd.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(MaxAd maxAd) {
                    MaxAdFetcherBridge.getInstance().registerAd(maxAd);
                    if (maxAd != null) {
                        String networkName = maxAd.getNetworkName();
                        // The eCPM callback gets every paid revenue, including zero, whatever the
                        // purchase filter decides.
                        AdsManager.getInstance().ecpmCallBack(mDAUCustomVideoConfig.adzType, maxAd.getRevenue());
                        boolean isPurchase = AdsUtil.canReportPurchase(maxAd.getRevenue(), AdsUtil.getAdzPlatByName(networkName), mDAUCustomVideoConfig.priceFilterMap);
                        String reportUnitId = MaxReportPid.getReportPid(maxAd, mDAUCustomVideoConfig, false);
                        // A price is only reported when the filter allows it and the revenue is
                        // above zero.
                        if (isPurchase && maxAd.getRevenue() > 0) {
                            // Scales revenue by one million before formatting, e.g. 0.0025 * 1000
                            // * 1000 = 2500.0.
                            String price = PriceFormatter.format(maxAd.getRevenue() * 1000 * 1000);
                            if (MaxNetworkUtils.isMaxApplovin(networkName)) {
                                reportPrice(mDAUCustomVideoConfig, price, 1, false, getCreative(mDAUCustomVideoConfig));
                            } else if (MaxNetworkUtils.isMaxApplovinExchange(networkName)) {
                                reportPrice(mDAUCustomVideoConfig, price, 1, true, getCreative(mDAUCustomVideoConfig));
                            } else {
                                ReportManager2.getInstance().reportPrice(reportUnitId, price, mDAUCustomVideoConfig.adzUnionIdVals, getCreative(mDAUCustomVideoConfig));
                            }
                        }
                        AdRevenueReporter.AdsRevenueBean bean = new AdRevenueReporter.AdsRevenueBean(maxAd.getRevenue(), PLATFORM, mDAUCustomVideoConfig.adzCode, networkName);
                        bean.setPrecisionTypeStr(maxAd.getRevenuePrecision());
                        boolean isMaxPlat = MaxNetworkUtils.isMaxMainNetWorkName(networkName);
                        // Both second-price fields fall back to 0 until a load has produced a
                        // price bean.
                        bean.setSecond_price_max(video3ShowPlatJhPriceBean == null ? 0 : video3ShowPlatJhPriceBean.getSecondBidPrice());
                        bean.setSecond_price_backup(video3ShowPlatJhPriceBean == null ? 0 : video3ShowPlatJhPriceBean.getSecondBidPriceBackUp());
                        String creativeId = maxAd.getCreativeId();
                        if (creativeId != null) {
                            bean.setCreativeId(creativeId);
                        }
                        // Tags the revenue with the ad code that the show manager currently maps
                        // to this adzCode.
                        bean.setJhAdzCode(com.jh.sdk.DauShowAdsManager.getInstance().getCurrentShowAdsCode(mDAUCustomVideoConfig.adzCode));
                        reportMaxValue(bean, isMaxPlat, mDAUCustomVideoConfig,reportUnitId, isPurchase);
                    }
                }
            });
        }

        // The Amazon step runs on every call, before any load starts.
        AmazonAdapterHelper.getInstance().addMaxAmazonVideo(mContext,mDAUCustomVideoConfig, customRewardedAd);
        // Without isEnterGame this call only prepares the ad. No load is requested here.
        if (this.isEnterGame) {
            this.loadCustomVideoAds();
        }
    }

}
