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
import com.applovin.sdk.AppLovinSdk;
import com.common.common.UserApp;
import com.common.common.UserAppHelper;
import com.common.common.utils.PriceFormatter;
import com.synovan.adapters.AmazonAdapterHelper;
import com.synovan.adapters.MaxReportPid;
import com.synovan.adapters.AdInitManager;
import com.synovan.adapters.MaxJhBannerView;
import com.jh.bean.MaxPriceBean;
import com.jh.report.LevelReporter;
import com.jh.sdk.DauShowAdsManager;
import com.jh.sdk.GameParamProvider;
import com.ads.utils.AdsUtil;
import com.ads.utils.MaxNetworkUtils;
import com.ads.utils.AdRevenueReporter;
import com.ads.utils.MaxBiddingHelper;
import com.ads.utils.LogUtil;
import com.jh.view.ClickPositionTracker;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import lorveno.AdzBaseConfig;
import lorveno.AdzInfo;
import lorveno.InterstitialAdzConfig;
import lorveno.RewardAdzConfig;

import listener.AdListener2;

/**
 * Ad adapter for AppLovin MAX. It builds one rewarded video instance, reports its load, show,
 * click, reward and revenue events, and applies config resets for interstitial and video slots.
 */
public class MaxAdsManager extends BaseAdAdapter {

    private static volatile MaxAdsManager instance;
    /**
     * Platform ids sent in reports. Exchange fills go under PLATFORM_EXCHANGE, with PLATFORM as
     * the parent.
     */
    private static int PLATFORM = 760;
    private static int PLATFORM_EXCHANGE = 805;

    /**
     * Bound to the main looper, so the delayed video retry runs on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mContext;

    private InterstitialAdzConfig mDAUInterstitialConfig;
    private InterstitialAdzConfig mDAUInterstitialGamePlayConfig;
    private RewardAdzConfig mDAUVideoConfig;
    private RewardAdzConfig mDAUCustomVideoConfig;

    private MaxRewardedAd rewardedAd;
    private Map<AdzBaseConfig, AdzInfo> networkPlatConfigs;

    private AdListener2 mDAUVideoListener;
    private String mVideoLoadName;

    private MaxPriceBean videoShowPlatJhPriceBean;

    private int reloadVideoCount;
    private int DELAY_TIME = 30000;

    private boolean isVideoLoad;
    private boolean isEnterGame;
    private volatile boolean isRequestVideo;

    private boolean canReportClick = false;
    private double video1Ecpm;

    private int reloadAdType = 1;
    private double videoStartTime = System.currentTimeMillis();

    private boolean stopLoadInter;
    private boolean stopLoadVideo;
    private boolean stopLoadCusVideo;
    private boolean stopLoadGameInter;

    @Override
    public void pause(Context activity) {
        setBannerVisibility(false);
    }

    @Override
    public void openTestMode() {
        AppLovinSdk.getInstance(UserAppHelper.getApplication()).showMediationDebugger();
        AppLovinSdk.getInstance(UserAppHelper.getApplication()).getSettings().setVerboseLogging(true);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void reSetConfig(Map<String, AdzBaseConfig> baseConfigMap) {
        // The base config is applied first, then each slot picks its own config from AdzManager.
        super.reSetConfig(baseConfigMap);
        reSetBannerConfig();
        reSetInterstitialConfig();
        reSetGamePlayInterstitialConfig();
        reSetVideoConfig();
        reSetCustomVideoConfig();
    }

    public void reSetInterstitialConfig() {
        InterstitialAdzConfig tempConfig1 = com.jh.sdk.AdzManager.getInstance().getIntersConfig(1, 0);
        // Only configs with adzUnionType 3 are taken. Otherwise the slot is marked stopped and the
        // previously stored config is kept.
        if (tempConfig1 != null && tempConfig1.adzUnionType == 3) {
            stopLoadInter = false;
            mDAUInterstitialConfig = tempConfig1;
            // Interstitials load only after game entry and when AdzManager allows requests for
            // that code.
            if (isEnterGame && com.jh.sdk.AdzManager.getInstance().isRequestAds(mDAUInterstitialConfig.adzCode)) {
                loadInterstitial();
            }
        } else {
            stopLoadInter = true;
        }
    }

    public void reSetGamePlayInterstitialConfig() {
        InterstitialAdzConfig tempConfigGamePlay = com.jh.sdk.AdzManager.getInstance().getIntersConfig(1, 3);
        if (tempConfigGamePlay != null && tempConfigGamePlay.adzUnionType == 3) {
            stopLoadGameInter = false;
            mDAUInterstitialGamePlayConfig = tempConfigGamePlay;
            if (isEnterGame && com.jh.sdk.AdzManager.getInstance().isRequestAds(mDAUInterstitialGamePlayConfig.adzCode)) {
                loadGamePlayInterstitial();
            }
        } else {
            stopLoadGameInter = true;
        }
    }

    public void reSetVideoConfig() {
        RewardAdzConfig tempConfig2 = com.jh.sdk.AdzManager.getInstance().getVideoConfig(4, 0);
        if (tempConfig2 != null && tempConfig2.adzUnionType == 3) {
            stopLoadVideo = false;
            mDAUVideoConfig = tempConfig2;
            // Unlike interstitials, video reloads on any reset after game entry, with no
            // isRequestAds check.
            if (isEnterGame) {
                loadVideo();
            }
        } else {
            LogUtil.LogDByDebug("Max reSetVideoConfig");
            stopLoadVideo = true;
        }
    }

    public void reSetCustomVideoConfig() {
        RewardAdzConfig tempConfig = com.jh.sdk.AdzManager.getInstance().getVideoConfig(4, 2);
        if (tempConfig != null && tempConfig.adzUnionType == 3) {
            stopLoadCusVideo = false;
            mDAUCustomVideoConfig = tempConfig;
            if (isEnterGame) {
                loadCustomVideo();
            }
        } else {
            LogUtil.LogDByDebug("Max reSetCustomVideoConfig");
            stopLoadCusVideo = true;
        }
    }

    @Override
    public void loadVideo() {
        // Nothing loads until AdInitManager allows initialisation at request time.
        if (!AdInitManager.getInstance().InitAtRequest()) {
            return;
        }
        // A load needs both a config and a listener, because every callback dereferences both.
        if (mDAUVideoConfig == null || mDAUVideoListener == null) {
            return;
        }
        // The instance and its listeners are built once, from the unit id of the config present at
        // that moment. Later resets reuse it, and callbacks read mDAUVideoConfig as it is when
        // they fire.
        if (rewardedAd == null) {
            rewardedAd = MaxRewardedAd.getInstance(mDAUVideoConfig.adzUnionIdVals);
            rewardedAd.setListener(new MaxRewardedAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    MaxAdFetcherBridge.getInstance().registerAd(ad);
                    // Cleared on both success and failure so the next request is not blocked.
                    isRequestVideo = false;
                    log(" Video toString : " + ad.toString());

                    // Drops the creative id saved for the previous ad. The review listener stores
                    // the new one, and price reports read it.
                    cleanCreativeId(mDAUVideoConfig);
                    isVideoLoad = true;
                    reloadVideoCount = 0;
                    video1Ecpm = ad.getRevenue();
                    mVideoLoadName = ad.getNetworkName();
                    log(" Video onAdLoaded networkName: " + mVideoLoadName);

                    mDAUVideoListener.onAdLoad(mDAUVideoConfig.adzCode);
                    // Request and success are reported only for AppLovin or AppLovin exchange
                    // fills. The flag marks exchange. Rotation reports below cover every network.
                    if (MaxNetworkUtils.isMaxApplovin(mVideoLoadName)) {
                        reportRequestAd(mDAUVideoConfig, false);
                        reportRequestAdScucess(mDAUVideoConfig, false, videoStartTime);
                    } else if (MaxNetworkUtils.isMaxApplovinExchange(mVideoLoadName)) {
                        reportRequestAd(mDAUVideoConfig, true);
                        reportRequestAdScucess(mDAUVideoConfig, true, videoStartTime);
                    }
                    reportRotaRequestAd(mDAUVideoConfig);
                    reportRotaRequestAdSuccess(mDAUVideoConfig, videoStartTime);

                    String pid = MaxBiddingHelper.getInstance().getMaxBiddingReportPid(mVideoLoadName, ad.getNetworkPlacement(), mDAUVideoConfig, mDAUVideoConfig.adzUnionIdVals, false);
                    AdzInfo adzInfo = getVirIds(pid, ad.getAdUnitId());
                    // networkPlatConfigs must already be non-null when a load succeeds, or this
                    // throws inside the callback.
                    networkPlatConfigs.put(mDAUVideoConfig, adzInfo);
                    videoShowPlatJhPriceBean = AdsUtil.getInstance().getMaxPriceBean(ad, mDAUVideoConfig, false, getMaxPricePlatId(adzInfo), getMaxPriceAdzPlat(adzInfo), ad.getRevenue());
                    reportMaxBidPriceRequestSuccess(videoShowPlatJhPriceBean.getMaxPriceSuccessPlat(), pid, mDAUVideoConfig);
                }

                @Override
                public void onAdLoadFailed(String s, MaxError maxError) {
                    isRequestVideo = false;
                    reportRequestAd(mDAUVideoConfig, false);
                    reportRequestAdError(mDAUVideoConfig, false, maxError.getCode(), maxError.getMessage(), videoStartTime);
                    reportRotaRequestAd(mDAUVideoConfig);
                    reportRotaRequestAdFail(mDAUVideoConfig, videoStartTime);
                    log(" video onAdLoadFailed  s : " + s + " getCode : " + maxError.getCode() + " getMessage : " + maxError.getMessage());
                    mDAUVideoListener.onAdLoadFailed(mDAUVideoConfig.adzCode, " code : " + maxError.getCode());

                    // reloadAdType 1 retries after DELAY_TIME (30000 ms, so 30 s). Type 2
                    // delegates to reloadVideoForFailed. Any other value leaves the slot unloaded
                    // until something else calls load.
                    if (reloadAdType == 1) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                log(" video failed reloadAd");
                                loadVideoAds();
                            }
                        }, DELAY_TIME);
                    } else if (reloadAdType == 2) {
                        reloadVideoForFailed();
                    }
                    isVideoLoad = false;
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    MaxAdFetcherBridge.getInstance().registerAd(ad);
                    log(" video onAdDisplayed : ");
                    mDAUVideoListener.onShowAd(mDAUVideoConfig.adzCode);

                    // Show time is recorded and show timeout 1 is cancelled only for AppLovin or
                    // exchange fills.
                    if (MaxNetworkUtils.isMaxApplovin(mVideoLoadName)) {
                        setVideoShowTime();
                        reportShowAd(mDAUVideoConfig, false);
                        removeShowTimeout(1);
                    } else if (MaxNetworkUtils.isMaxApplovinExchange(mVideoLoadName)) {
                        setVideoShowTime();
                        reportShowAd(mDAUVideoConfig, true);
                        removeShowTimeout(1);
                    }
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    MaxAdFetcherBridge.getInstance().registerAd(ad);
                    log(" video onAdHidden : ");
                    closeVideo(false);
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    MaxAdFetcherBridge.getInstance().registerAd(ad);
                    log(" video onAdClicked : " );
                    if (MaxNetworkUtils.isMaxApplovin(mVideoLoadName)) {
                        reportClickAd(mDAUVideoConfig, false);
                    } else if (MaxNetworkUtils.isMaxApplovinExchange(mVideoLoadName)) {
                        reportClickAd(mDAUVideoConfig, true);
                    }
                    mDAUVideoListener.onClickAd(mDAUVideoConfig.adzCode);
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    MaxAdFetcherBridge.getInstance().registerAd(ad);
                    log(" video onAdDisplayFailed : ");
                    // A failed display triggers an immediate reload before the error is reported.
                    loadVideoAds();
                    reportShowAdAdError(mDAUVideoConfig, error.getCode(), error.getMessage(), ad.getNetworkName());
                }

                @Override
                public void onUserRewarded(MaxAd ad, MaxReward reward) {
                    log(" video onUserRewarded : ");
                    // Reward and completion go to the listener only when isVideoToInt is false for
                    // this config.
                    if (!isVideoToInt(mDAUVideoConfig)) {
                        mDAUVideoListener.onVideoRewarded(mDAUVideoConfig.adzCode, "");
                        mDAUVideoListener.onVideoCompleted(mDAUVideoConfig.adzCode);
                        if (MaxNetworkUtils.isMaxApplovin(mVideoLoadName)) {
                            reportVideoCompleted(mDAUVideoConfig, false);
                        } else if (MaxNetworkUtils.isMaxApplovinExchange(mVideoLoadName)) {
                            reportVideoCompleted(mDAUVideoConfig, true);
                        }
                    }
                }

            });

            rewardedAd.setAdReviewListener(new MaxAdReviewListener() {
                @Override
                public void onCreativeIdGenerated(@NonNull String s, @NonNull MaxAd maxAd) {
                    saveCreativeId(mDAUVideoConfig, s);
                }
            });

            rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(final MaxAd ad) {
                    MaxAdFetcherBridge.getInstance().registerAd(ad);
                    if (ad != null) {
                        String networkName = ad.getNetworkName();
                        String precisionType = ad.getRevenuePrecision();
                        // The eCPM callback gets every revenue event, including zero revenue and
                        // filtered ones.
                        AdsManager.getInstance().ecpmCallBack(mDAUVideoConfig.adzType, ad.getRevenue());

                        boolean reportPrice = AdsUtil.canReportPurchase(ad.getRevenue(), AdsUtil.getAdzPlatByName(networkName), mDAUVideoConfig.priceFilterMap);
                        String reportPid = MaxReportPid.getReportPid(ad, mDAUVideoConfig, false);

                        // Price is reported only if the filter allows it and revenue is positive.
                        // Revenue is scaled by one million before formatting: 0.0025 becomes 2500.
                        if (reportPrice && ad.getRevenue() > 0) {
                            String price = PriceFormatter.format(ad.getRevenue() * 1000000);
                            if (MaxNetworkUtils.isMaxApplovin(networkName)) {
                                reportPrice(mDAUVideoConfig, price, 1, false, getCreative(mDAUVideoConfig));
                            } else if (MaxNetworkUtils.isMaxApplovinExchange(networkName)) {
                                reportPrice(mDAUVideoConfig, price, 1, true, getCreative(mDAUVideoConfig));
                            } else {
                                com.jh.report.ReportManager2.getInstance().reportPrice(reportPid, price, mDAUVideoConfig.adzUnionIdVals, getCreative(mDAUVideoConfig));
                            }
                        }

                        AdRevenueReporter.AdsRevenueBean revenueBean = new AdRevenueReporter.AdsRevenueBean(ad.getRevenue(), PLATFORM, mDAUVideoConfig.adzCode, networkName);
                        revenueBean.setPrecisionTypeStr(precisionType);
                        boolean isBiddingOrigin = MaxNetworkUtils.isMaxMainNetWorkName(networkName);
                        // Second prices are 0 when no load has produced a price bean yet.
                        revenueBean.setSecond_price_max(videoShowPlatJhPriceBean == null ? 0 : videoShowPlatJhPriceBean.getSecondBidPrice());
                        revenueBean.setSecond_price_backup(videoShowPlatJhPriceBean == null ? 0 : videoShowPlatJhPriceBean.getSecondBidPriceBackUp());

                        String creativeId = ad.getCreativeId();
                        // The creative id is set only when MAX supplies one.
                        if (creativeId != null) {
                            revenueBean.setCreativeId(creativeId);
                        }
                        // 关联显示的jh配置code
                        revenueBean.setJhAdzCode(DauShowAdsManager.getInstance().getCurrentShowAdsCode(mDAUVideoConfig.adzCode));
                        reportMaxValue(revenueBean, isBiddingOrigin, mDAUVideoConfig, reportPid, reportPrice);
                    }

                }
            });
            // The Amazon helper is attached once, when the instance is created.
            AmazonAdapterHelper.getInstance().addMaxAmazonVideo(mContext, mDAUVideoConfig, rewardedAd);
        }
        LogUtil.LogDByDebug("max loadVideo");
        if (rewardedAd != null) {
            loadVideoAds();
        } else {
            LogUtil.LogDByDebug("rewardedAd is null");
        }
    }

    protected void reportClickAd(AdzBaseConfig config, boolean isExchange) {
        // A full click report goes out only while canReportClick is true, and the flag is cleared
        // at once. Every other click sends only the new click event with code 1.
        if (!(canReportClick)) {
            adsOnClickNewEvent(config, 1);
            return;
        }
        canReportClick = false;
        HashMap<String, Object> reportMap = getReportMap(config);
        // Exchange clicks are sent as a sub-platform (isSubPlat 3) with PLATFORM as the parent id.
        if (isExchange == true) {
            reportMap.put("platformId", PLATFORM_EXCHANGE);
            reportMap.put("isSubPlat", 3);
            reportMap.put("pPlatId", PLATFORM);
        } else {
            reportMap.put("platformId", PLATFORM);
        }
        // Click position is added only for adzType 0.
        if (config.adzType == 0) {
            reportMap.put("pos", ClickPositionTracker.lastClickPosition);
        }
        reportMap.putAll(GameParamProvider.getInstance().getGameParam());
        reportMap.put("upType", 4);
        AdsUtil.getInstance().updateSceneAdzCode(reportMap, 4, config.adzCode);
        reportEventSever(reportMap, config.adzUnionIdVals, 4);
        if (canReportInterLevel(config)) {
            LevelReporter.handleAdsLevel("inters_click_level");
        }
        adsOnClickNewEvent(config, 0);
        // After a reported click, interstitials are blocked through UserApp.
        UserApp.setAllowShowInter(false);

        setNumCount(config.adzId, 4);
    }

    public void reportBannerRotaRequestAd(AdzBaseConfig config, MaxJhBannerView maxBannerView) {
        HashMap<String, Object> map = getReportMap(config);
        map.put("platformId", PLATFORM);
        if (isStartExplore()) {
            // Locale.US keeps '.' as the decimal separator. A floor of 0.0012 gives "0.00120000",
            // and a non-positive floor gives "0.00000000".
            map.put("winPrice", String.format(Locale.US, "%.8f", maxBannerView.getFloorPrice() > 0 ? maxBannerView.getFloorPrice() : 0.0));
        }
        map.put("upType", 7);
        reportEventSever(map);
    }
}
