package com.jh.ads.manager;

import sdk.bridge.MaxAdFetcherBridge;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.adv.core.AdsManager;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.common.common.AppConfig2;
import com.common.common.UserAppHelper;
import com.common.common.utils.PriceFormatter;
import com.synovan.adapters.AppOpenAdManager;
import com.synovan.adapters.AdInitManager;
import com.synovan.adapters.MaxJhBannerView;
import com.synovan.adapters.ReportPidHelper;
import com.jh.bean.MaxPriceBean;
import com.jh.sdk.AdzManager;
import com.jh.report.ReportManager2;
import com.ads.utils.AdRevenueReporter;
import com.ads.utils.AdsUtil;
import com.ads.utils.LogUtil;
import com.ads.utils.MaxBiddingHelper;
import com.ads.utils.NetworkNameUtils;

import lorveno.AdzBaseConfig;
import lorveno.AdzInfo;
import lorveno.BannerAdzConfig;
import lorveno.InterstitialAdzConfig;
import lorveno.RewardAdzConfig;
import lorveno.SplashAdzConfig;

import adlistener.AdListener2;
import adlistener.BannerListener;
import adlistener.HotSplashListener;

public class MaxAdsManager extends BaseAdAdapter {

    /**
     * Set at construction and reset each time a hot splash load starts. Every splash request
     * success or failure report measures its duration from this value.
     */
    private double splashStartTime = System.currentTimeMillis();
    private MaxInterstitialAd interstitialAd;
    private MaxJhBannerView bannerAdView, exploreBannerAdView, showBannerAdView;
    private MaxPriceBean hotSplashShowPlatJhPriceBean;

    private MaxRewardedAd rewardedAd;

    private Context mContext;

    private String mSplashLoadName;

    private BannerAdzConfig mDAUBannerConfig;

    private InterstitialAdzConfig mDAUInterstitialConfig, mDAUInterstitialGamePlayConfig;

    private RewardAdzConfig mDAUCustomVideoConfig, mDAUVideoConfig;

    private SplashAdzConfig mDAUSplashConfig;

    private BannerListener mDAUBannerListener;

    private AdListener2 mDAUInterstitialListener, mDAUVideoListener, mDAUCustomVideoListener;

    private AdListener2 mDAUInterstitialGamePlayListener;

    private boolean isEnterGame, mGameShowBanner;

    private MaxInterstitialAd interstitialGamePlayAd;

    private MaxRewardedAd customRewardedAd;
    /**
     * Volatile because getRequestAdsCount may read these from a different thread than the one that
     * sets them. Each one stands for at most one request in flight, so a count is only ever 0 or
     * 1.
     */
    private volatile boolean isRequestInterstitial, isRequestVideo, isRequestVideo3,
            isRequestGameInterstitial;

    /**
     * Cleared in hiddenBanner, so hiding a banner cancels any pending one-time show.
     */
    private volatile boolean isNeedLoadOnceShow;

    private static final String VIDEO = "VIDEO";
    private static final String VIDEO3 = "VIDEO3";

    private static final String INTERSTITAL = "INTERSTITAL";


    private static final String INTERSTITAL5 = "INTERSTITAL5";

    /**
     * Sent as the platform value on every revenue report from this adapter.
     */
    private static int PLATFORM = 760;

    private static volatile MaxAdsManager instance;

    /**
     * Returns 1 while a request for the given type is in flight and 0 otherwise. Unknown type
     * strings return 0. "SPLASH2" is answered by AppOpenAdManager, not by a field here.
     */
    @Override
    public int getRequestAdsCount(String adsType) {
        switch (adsType) {
            case VIDEO:
                return isRequestVideo ? 1 : 0;
            case INTERSTITAL:
                return isRequestInterstitial ? 1 : 0;
            case "SPLASH2":
                return AppOpenAdManager.getInstance().isRequestHotSplash() ? 1 : 0;
            case VIDEO3:
                return isRequestVideo3 ? 1 : 0;
            case INTERSTITAL5:
                return isRequestGameInterstitial ? 1 : 0;
            default:
                return 0;
        }
    }

    @Override
    public void initAndLoadHotSplash(ViewGroup parent, SplashAdzConfig config, Context context, HotSplashListener listener) {
        LogUtil.LogDByDebug("MAX initSplash");
        // When the SDK is not set to initialise at request time, nothing loads and the listener is
        // never called.
        if (!AdInitManager.getInstance().InitAtRequest()) {
            return;
        }
        initHotSplash(parent, config, context, listener);
        // Reset after the listeners are registered and just before the load, so reported durations
        // cover only this load.
        splashStartTime = System.currentTimeMillis();
        AppOpenAdManager.getInstance().loadHotSplash(config.adzUnionIdVals);
    }

    @Override
    public boolean isHotSplashShow() {
        return AppOpenAdManager.getInstance().isPossiblyShowActivity();
    }

    @Override
    public void initAdsSdk(Application application) {
        LogUtil.LogDByDebug("DAUAdsManagerMAX initAdsSdk");
        String initSdkDelay = AppConfig2.getOnlineConfigParams("max_initsdk_delay");
        // A non-empty max_initsdk_delay other than "0" moves initialisation to loadAdsFirstinit,
        // so startup skips it.
        if (!TextUtils.isEmpty(initSdkDelay) && !"0".equals(initSdkDelay)) {
            return;
        }
        if (!AdInitManager.getInstance().initAtStart()) {
            return;
        }
        // Initialises once, and only if at least one ad slot has union type 3.
        for (AdzBaseConfig config : AdzManager.getInstance().adzConfigs.values()) {
            if (config.adzUnionType != 3) {
                continue;
            }
            initMaxSDK(application);
            break;
        }
    }

    @Override
    public void loadAdsFirstinit() {
        isEnterGame = true;
        // The break means only the first union type 3 config is checked, so initMaxSDK runs at
        // most once per call.
        for (AdzBaseConfig config : AdzManager.getInstance().adzConfigs.values()) {
            if (config.adzUnionType != 3) {
                continue;
            }
            String initSdkDelay = AppConfig2.getOnlineConfigParams("max_initsdk_delay");
            if ((!TextUtils.isEmpty(initSdkDelay) && !"0".equals(initSdkDelay))
                    // 请求前初始化时
                    || AdInitManager.getInstance().InitAtRequest()) {
                initMaxSDK(UserAppHelper.getApplication());
            }
            break;
        }
    }

    /**
     * AppOpenAdManager is a shared singleton, so each call replaces the listeners of earlier
     * calls. onAdDisplayed and onAdHidden use the captured config. The other callbacks read
     * mDAUSplashConfig, which later calls can overwrite.
     */
    public void initHotSplash(final ViewGroup parent, final SplashAdzConfig config, Context context, final HotSplashListener listener) {
        mDAUSplashConfig = config;
        AppOpenAdManager.getInstance().initSplash(context);
        AppOpenAdManager.getInstance().setAdListener(new AppOpenAdManager.AppOpenSplashListener() {

            @Override
            public void onAdLoaded(MaxAd ad) {
                MaxAdFetcherBridge.getInstance().registerAd(ad);
                if (ad != null) {
                    // A null ad keeps the previous network name. Display, click and hide reports
                    // classify by this last loaded name, not by the ad they receive.
                    mSplashLoadName = ad.getNetworkName();
                }
                // Clears any creative id from an earlier load, so price reports cannot reuse one
                // from another ad.
                cleanCreativeId(mDAUSplashConfig);
                log(" splash onAdLoaded: " + mSplashLoadName);
                listener.onReceiveAdSuccess();
                // Only the two AppLovin network names get request reports here, with the flag
                // telling exchange from direct. Other networks get only the rotation reports
                // below.
                if (NetworkNameUtils.isMaxApplovin(mSplashLoadName)) {
                    reportRequestAd(mDAUSplashConfig, false);
                    reportRequestAdScucess(mDAUSplashConfig, false, splashStartTime);
                } else if (NetworkNameUtils.isMaxApplovinExchange(mSplashLoadName)) {
                    reportRequestAd(mDAUSplashConfig, true);
                    reportRequestAdScucess(mDAUSplashConfig, true, splashStartTime);
                }

                //轮询
                reportRotaRequestAd(mDAUSplashConfig);
                reportRotaRequestAdSuccess(mDAUSplashConfig, splashStartTime);
                if (ad != null) {
                    String realPid = MaxBiddingHelper.getInstance().getMaxBiddingReportPid(mSplashLoadName, ad.getNetworkPlacement(), mDAUSplashConfig, mDAUSplashConfig.adzUnionIdVals, false);
                    AdzInfo adzInfo = getVirIds(realPid, ad.getAdUnitId());

                    // Kept so the revenue callback can attach this bid's second prices.
                    hotSplashShowPlatJhPriceBean = AdsUtil.getInstance().getMaxPriceBean(ad,
                            mDAUSplashConfig, false,
                            getMaxPricePlatId(adzInfo), getMaxPriceAdzPlat(adzInfo), ad.getRevenue());
                    // 竞价成功上报
                    reportMaxBidPriceRequestSuccess(hotSplashShowPlatJhPriceBean.getMaxPriceSuccessPlat(), realPid, mDAUSplashConfig);
                }

            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                MaxAdFetcherBridge.getInstance().registerAd(ad);
                log(" splash onAdDisplayed: " + mSplashLoadName);
                listener.onShowAd();
                if (config.hotsplash == 1) {
                    reportPlatformBack(config);
                }
                if (NetworkNameUtils.isMaxApplovin(mSplashLoadName)) {
                    reportShowAd(mDAUSplashConfig, false);
                    // The pending show timeout is cleared only for AppLovin network names.
                    removeShowTimeout(14);
                } else if (NetworkNameUtils.isMaxApplovinExchange(mSplashLoadName)) {
                    reportShowAd(mDAUSplashConfig, true);
                    removeShowTimeout(14);
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                MaxAdFetcherBridge.getInstance().registerAd(ad);
                log(" splash onAdClicked: " + mSplashLoadName);
                listener.onClickAd();
                if (NetworkNameUtils.isMaxApplovin(mSplashLoadName)) {
                    reportClickAd(mDAUSplashConfig, false);
                } else if (NetworkNameUtils.isMaxApplovinExchange(mSplashLoadName)) {
                    reportClickAd(mDAUSplashConfig, true);
                }
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                MaxAdFetcherBridge.getInstance().registerAd(ad);
                log(" splash onAdHidden: " + mSplashLoadName);
                listener.onCloseAd();
                if (config.hotsplash == 1) {
                    // The close event fires only for hot splash configs whose loaded network is a
                    // main MAX network.
                    if (NetworkNameUtils.isMaxMainNetWorkName(mSplashLoadName)) {
                        adsOnInsertCloseNewEvent(mDAUSplashConfig);
                    }
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, int errorCode, String errorMsg) {
                log(" splash onAdLoadFailed errorCode: " + errorCode + " errorMsg: " + errorMsg);
                listener.onReceiveAdFailed(errorMsg);
                // No ad exists on a failed load, so the failure is always reported as
                // non-exchange.
                reportRequestAd(mDAUSplashConfig, false);
                reportRequestAdError(mDAUSplashConfig, false, errorCode, errorMsg, splashStartTime);

                reportRotaRequestAd(mDAUSplashConfig);
                reportRotaRequestAdFail(mDAUSplashConfig, splashStartTime);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, int errorCode, String errorMsg) {
                MaxAdFetcherBridge.getInstance().registerAd(ad);
                log(" splash onAdDisplayFailed: " + mSplashLoadName);
                listener.onCloseAd();
                // Unlike the other callbacks, this one uses the failing ad's own network name.
                reportShowAdAdError(mDAUSplashConfig, errorCode, errorMsg, ad.getNetworkName());
            }
        });

        AppOpenAdManager.getInstance().setAdReviewListener(new AppOpenAdManager.CreativeIdListener() {
            @Override
            public void onCreativeIdGenerated(String s, MaxAd maxAd) {
                saveCreativeId(mDAUSplashConfig, s);
            }
        });

        AppOpenAdManager.getInstance().setRevenueListener(new AppOpenAdManager.AppOpenRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd maxAd) {
                MaxAdFetcherBridge.getInstance().registerAd(maxAd);
                if (maxAd != null) {
                    String netWorkId = maxAd.getNetworkName();
                    // The eCPM callback fires for every paid event, before the purchase filter
                    // below.
                    AdsManager.getInstance().ecpmCallBack(mDAUSplashConfig.adzType, maxAd.getRevenue());
                    boolean isPurchase = AdsUtil.canReportPurchase(maxAd.getRevenue(),
                            AdsUtil.getAdzPlatByName(netWorkId), mDAUSplashConfig.priceFilterMap);

                    String pid = ReportPidHelper.getReportPid(maxAd, mDAUSplashConfig, false);
                    // Zero revenue is never reported as a price, even when the filter allows it.
                    if (isPurchase && maxAd.getRevenue() > 0) {
                        // Scales revenue by one million before formatting, e.g. 0.0025 becomes
                        // 2500.
                        String realPrice = PriceFormatter.format(maxAd.getRevenue() * 1000000);
                        if (NetworkNameUtils.isMaxApplovin(netWorkId)) {
                            reportPrice(mDAUSplashConfig, realPrice, 1, false, getCreative(mDAUSplashConfig));
                        } else if (NetworkNameUtils.isMaxApplovinExchange(netWorkId)) {
                            reportPrice(mDAUSplashConfig, realPrice, 1, true, getCreative(mDAUSplashConfig));
                        } else {
                            ReportManager2.getInstance().reportPrice(pid, realPrice, mDAUSplashConfig.adzUnionIdVals,
                                    getCreative(mDAUSplashConfig));
                        }
                    }

                    AdRevenueReporter.AdsRevenueBean revenueBean
                            = new AdRevenueReporter.AdsRevenueBean(
                            maxAd.getRevenue(), PLATFORM,
                            mDAUSplashConfig.adzCode, netWorkId);
                    revenueBean.setPrecisionTypeStr(maxAd.getRevenuePrecision());
                    boolean isMainNetworkName = NetworkNameUtils.isMaxMainNetWorkName(netWorkId);
                    // Stays 0.0 until a load callback with a non-null ad has stored a price bean.
                    revenueBean.setSecond_price_max(hotSplashShowPlatJhPriceBean == null ? 0.0 : hotSplashShowPlatJhPriceBean.getSecondBidPrice());
                    revenueBean.setSecond_price_backup(hotSplashShowPlatJhPriceBean == null ? 0.0 : hotSplashShowPlatJhPriceBean.getSecondBidPriceBackUp());
                    String creativeId = maxAd.getCreativeId();
                    if (creativeId != null) {
                        revenueBean.setCreativeId(creativeId);
                    }
                    reportMaxValue(revenueBean, isMainNetworkName, mDAUSplashConfig, pid,isPurchase);
                }
            }
        });
    }

    @Override
    public void loadBanner() {
        if (!AdInitManager.getInstance().InitAtRequest()) {
            return;
        }
        // Loading before initBanner has stored a config and listener does nothing.
        if (mDAUBannerConfig == null || mDAUBannerListener == null) {
            return;
        }
        log("max load start banner");
        // The banner view is created once and reused by later loads.
        if (bannerAdView == null) {
            bannerAdView = createBannerAdView(false);
        }

        LogUtil.LogDByDebug("max loadBanner");
        if (bannerAdView != null) {

            LogUtil.LogDByDebug(" load Banner loadRunnable " + bannerAdView);

            bannerAdView.loadAd();
            bannerAdView.setBannerStartTime(System.currentTimeMillis());
        } else {
            LogUtil.LogE("No init Banner");
        }
    }

    @Override
    public void initBanner(BannerAdzConfig config, Context context, BannerListener listener,
                           final ViewGroup layout) {
        log(" initBanner id : " + config.adzUnionIdVals);
        // mContext is shared by every init method, so the most recent call decides it.
        mContext = context;
        mDAUBannerConfig = config;
        mDAUBannerListener = listener;
        initBannerRootViewIfNeed(layout);
    }

    @Override
    public void hiddenBanner() {
        log(" hiddenBanner ");
        // Revenue reporting on refresh is turned off before the price report and hiding, so a
        // refresh during hiding does not report revenue again.
        removeShowCacheBannerRunnable();
        this.isNeedLoadOnceShow = false;
        this.mGameShowBanner = false;
        if (bannerAdView != null) {
            bannerAdView.setRefreshNeedReportAdsRevenue(false);
        }
        if (exploreBannerAdView != null) {
            exploreBannerAdView.setRefreshNeedReportAdsRevenue(false);
        }
        reportJhAdvPrice(mDAUBannerConfig, showBannerAdView);
        if (bannerAdView != null) {
            bannerAdView.setVisibility(View.GONE);
            // While exploring is active, auto refresh keeps running on the hidden view.
            if (!isStartExplore()) {
                stopAutoRefresh(bannerAdView);
            }
        }
        if (exploreBannerAdView != null) {
            exploreBannerAdView.setVisibility(View.GONE);
            if (!isStartExplore()) {
                stopAutoRefresh(exploreBannerAdView);
            }
        }
    }

    @Override
    public void initVideo(final RewardAdzConfig config, Context context, final AdListener2 listener) {
        mContext = context;
        mDAUVideoConfig = config;
        mDAUVideoListener = listener;
        log(" initVideo id : " + config.adzUnionIdVals);
    }

    @Override
    public void initCustomVideo(final RewardAdzConfig config, Context context, final AdListener2 listener) {
        mContext = context;
        mDAUCustomVideoConfig = config;
        mDAUCustomVideoListener = listener;
        log(" initCustomVideo id : " + config.adzUnionIdVals);
    }

    @Override
    public void initInterstitial(final InterstitialAdzConfig config,
                                 Context context, final AdListener2 listener) {
        log(" initInterstitial id : " + config.adzUnionIdVals);
        mContext = context;
        mDAUInterstitialConfig = config;
        mDAUInterstitialListener = listener;
    }

    @Override
    public void initGamePlayInterstitial(InterstitialAdzConfig config, Context context,
                                         AdListener2 listener) {
        mContext = context;
        mDAUInterstitialGamePlayConfig = config;
        mDAUInterstitialGamePlayListener = listener;
        log(" initGamePlayInterstitial id: " + config.adzUnionIdVals);
    }

    @Override
    public boolean isVideoReady() {
        // Stays false until a rewarded ad object exists and reports ready.
        if (rewardedAd != null && rewardedAd.isReady()) {
            log(" isVideoReady  true ");
            return true;
        }
        log(" isVideoReady  false ");
        return false;
    }

    @Override
    public boolean isInterstitialReady() {
        if (interstitialAd != null && interstitialAd.isReady()) {
            log(" isInterstitialReady true : ");
            return true;
        } else {
            log(" isInterstitialReady false : ");
            return false;
        }
    }

    @Override
    public boolean isGamePlayInterstitialReady() {
        if (interstitialGamePlayAd != null && interstitialGamePlayAd.isReady()) {
            log("isGamePlayInterstitialReady: true");
            return true;
        } else {
            log("isGamePlayInterstitialReady: false");
            return false;
        }
    }

    @Override
    public boolean isCustomVideoReady() {
        if (customRewardedAd != null && customRewardedAd.isReady()) {
            log(" isCustomVideoReady  true ");
            return true;
        }
        log(" isCustomVideoReady  false ");
        return false;
    }

}
