package com.jh.ads.manager;

import sdk.bridge.MaxAdFetcherBridge;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdViewConfiguration;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdkUtils;
import com.common.common.UserAppHelper;
import com.common.common.utils.DisplayUtils;
import com.synovan.adapters.AmazonAdapterHelper;
import com.synovan.adapters.MaxJhBannerView;
import com.jh.bean.MaxPriceBean;
import com.jh.report.LevelReporter;
import com.jh.sdk.DauShowAdsManager;
import com.ads.utils.AdsUtil;
import com.ads.utils.LogUtil;
import com.ads.utils.MaxBiddingHelper;
import com.ads.utils.FullScreenViewUtil;
import com.ads.utils.MaxNetworkUtils;

import java.util.HashMap;

import lorveno.AdzBaseConfig;
import lorveno.AdzInfo;
import lorveno.BannerAdzConfig;
import lorveno.InterstitialAdzConfig;
import lorveno.RewardAdzConfig;

import listener.BannerListener;

public class MaxAdsManager extends BaseAdAdapter {

    private static volatile MaxAdsManager instance;
    private Context mContext;
    private BannerAdzConfig mDAUBannerConfig;
    private BannerListener mDAUBannerListener;
    private InterstitialAdzConfig mDAUInterstitialGamePlayConfig;
    private InterstitialAdzConfig mDAUInterstitialConfig;
    private RewardAdzConfig mDAUVideoConfig;
    private RewardAdzConfig mDAUCustomVideoConfig;
    private FullScreenViewUtil fullScreenViewUtil;
    private String mIntersLoadName, mIntersGamePlayLoadName, mVideoLoadName, mCustomVideoLoadName;
    private static int PLATFORM = 760;
    private static int PLATFORM_EXCHANGE = 805;
    private String ZMaticooNetWorkName = "ZMaticoo";//maticoo聚合max时的网络名

    private HashMap<AdzBaseConfig, String> creativeIdMap = new HashMap<>();
    //横幅广告相关
    private int mBannerPosition;
    private int mBannerHeight;
    private boolean mGameShowBanner;
    /** 横幅广告视图*/
    private MaxJhBannerView bannerAdView;
    private MaxJhBannerView exploreBannerAdView;
    private String bannerUnionId = "";
    private RelativeLayout mBannerContainer;

    /**
     * This is read inside the banner load callback, so writes must be visible across threads.
     */
    private volatile boolean isNeedLoadOnceShow;

    @NonNull
    private MaxJhBannerView createBannerAdView(boolean isExploreBanner) {
        bannerUnionId = mDAUBannerConfig.adzUnionIdVals;

        int bannerHeight;
        MaxAdViewConfiguration adaptiveBannerConfiguration;
        // In portrait the height follows the activity's adaptive size. In landscape the width is
        // fixed at 360 dp, and getBannerRootViewLayoutParams uses the same 360 dp. mContext must
        // be an Activity here.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            bannerHeight = MaxAdFormat.BANNER.getAdaptiveSize((Activity) mContext).getHeight();
            adaptiveBannerConfiguration =
                    MaxAdViewConfiguration.builder()
                            .setAdaptiveType(MaxAdViewConfiguration.AdaptiveType.ANCHORED)
                            .build();

        } else {
            bannerHeight = MaxAdFormat.BANNER.getAdaptiveSize(360, mContext).getHeight();
            adaptiveBannerConfiguration =
                    MaxAdViewConfiguration.builder()
                            .setAdaptiveType(MaxAdViewConfiguration.AdaptiveType.ANCHORED)
                            .setAdaptiveWidth(360)
                            .build();
        }

        MaxJhBannerView adView = new MaxJhBannerView(mDAUBannerConfig.adzUnionIdVals, (Activity) mContext
                , mDAUBannerConfig, adaptiveBannerConfiguration);
        // The explore view gets its own plat id, and the main view uses the same value as
        // PLATFORM.
        adView.setPlatId(isExploreBanner ? 76001 : 760);
        adView.setBannerRequestListener(new MaxJhBannerView.RequestTimeOutListener() {
            @Override
            public void requestTimeOut() {
                // A timeout counts as a failed request and is reported only while exploring. In
                // every case the view goes to failure handling with the timeout flag set.
                if (isStartExplore()) {
                    adView.addRequestFailureCount();
                    reportTimeOutFail(mDAUBannerConfig);
                }

                log(" createBannerAdView requestTimeOut " + adView);
                //加载失败
                loadFailureRequest(adView, true);
            }
        });
        adView.setExploreBanner(isExploreBanner);
        adView.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String s, @NonNull MaxAd maxAd) {
                // Only the main banner writes into creativeIdMap, so an explore view cannot
                // overwrite its entry. Each main-banner load removes the entry. The view always
                // keeps its own copy.
                if (!adView.isExploreBanner()) {
                    saveCreativeId(mDAUBannerConfig, s);
                }
                adView.setCreativeId(s);
            }
        });

        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(MaxAd maxAd) {
                log(" Banner onAdExpanded " + adView.getPlatId());
            }

            @Override
            public void onAdCollapsed(MaxAd maxAd) {
                log(" Banner onAdCollapsed : " + adView.getPlatId());
            }

            @Override
            public void onAdLoaded(MaxAd maxAd) {
                MaxAdFetcherBridge.getInstance().registerAd(maxAd);
                log(" onAdLoaded maxAd " + maxAd);
                log(" Banner onAdLoaded adView: " + adView);

                if (!adView.isExploreBanner()) {
                    cleanCreativeId(mDAUBannerConfig);
                }
                setLoadBannerMessage(adView, maxAd);

                //非首次并且回调过广告价格，需要再次回调更新价格
                if (adView.isRefreshNeedReportAdsRevenue()) {
                    //刷新广告回调价格
                    adView.setRefreshNeedReportAdsRevenue(false);
                    reportJhAdvPrice(mDAUBannerConfig, adView);
                }
                //重置标记位
                resetSdkRevenueCheckFlag(mDAUBannerConfig, adView);
                //loaded之后在显示
                if (!mGameShowBanner) {
                    adView.setVisibility(View.GONE);
                    stopAutoRefresh(adView);
                } else {
                    // During exploration the view is shown only through showExploreBannerView, and
                    // only when isNeedLoadOnceShow is set. Outside exploration only the main view
                    // is ever shown from here.
                    if (isStartExplore()) {
                        if (isNeedLoadOnceShow) {
                            showExploreBannerView(mBannerPosition);
                        }
                    } else {
                        if (!adView.isExploreBanner()) {
                            LogUtil.LogDByDebug("max loaded显示Banner");
                            showBanner(mBannerPosition);
                        }
                    }
                }

                // Request, success and show reports are sent only when the loaded network is
                // AppLovin itself or its exchange; the boolean tells the two apart. Loads from any
                // other network get none of these three reports.
                if (MaxNetworkUtils.isMaxApplovin(adView.getmBannerLoadName())) {
                    reportRequestAd(mDAUBannerConfig, false);
                    reportRequestAdScucess(mDAUBannerConfig, false, adView.getBannerStartTime());
                    if (!isStartExplore() && !adView.isExploreBanner()) {
                        reportShowAd(mDAUBannerConfig, false);
                    }
                } else if (MaxNetworkUtils.isMaxApplovinExchange(adView.getmBannerLoadName())) {
                    reportRequestAd(mDAUBannerConfig, true);
                    reportRequestAdScucess(mDAUBannerConfig, true, adView.getBannerStartTime());
                    if (!isStartExplore() && !adView.isExploreBanner()) {
                        reportShowAd(mDAUBannerConfig, true);
                    }
                }
                String mMaxReportPid = MaxBiddingHelper.getInstance().getMaxBiddingReportPid(adView.getmBannerLoadName(), maxAd.getNetworkPlacement()
                        , mDAUBannerConfig, mDAUBannerConfig.adzUnionIdVals, false);
                // This is null when either id is empty. The price bean then falls back to PLATFORM
                // and adzPlat 41.
                AdzInfo VirIds = getVirIds(mMaxReportPid, maxAd.getAdUnitId());

                tryReportApiAdsShow(VirIds, mMaxReportPid, maxAd.getAdUnitId());
                reportBannerRotaRequestAd(mDAUBannerConfig, adView);
                reportRotaRequestAdSuccess(mDAUBannerConfig, adView.getBannerStartTime());
                MaxPriceBean bannerShowPlatJhPriceBean = AdsUtil.getInstance().getMaxPriceBean(maxAd, mDAUBannerConfig, false
                        , getMaxPricePlatId(VirIds), getMaxPriceAdzPlat(VirIds)
                        , maxAd.getRevenue());
                adView.setBannerShowPlatJhPriceBean(bannerShowPlatJhPriceBean);

                reportMaxBidPriceRequestSuccess(bannerShowPlatJhPriceBean.getMaxPriceSuccessPlat(), mMaxReportPid, mDAUBannerConfig);

                //非探测期间记录横幅开始时间
                if (!isStartExplore() && !adView.isExploreBanner()) {
                    adView.setBannerStartTime(System.currentTimeMillis());
                }
                // Success and show are sent to the listener on every load, including explore loads
                // and loads kept hidden.
                mDAUBannerListener.onReceiveAdSuccess();
                mDAUBannerListener.onShowAd();
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                log(" Banner onAdLoadFailed : " + adView);
                // Clearing the loaded flag keeps getBestPriceBannerView from choosing a view that
                // failed.
                adView.setLoadBanner(false);
                adView.addRequestFailureCount();
                resetSdkRevenueCheckFlag(mDAUBannerConfig, adView);
                // Failures are always reported with the exchange flag false, whichever network was
                // tried.
                reportRequestAd(mDAUBannerConfig, false);
                reportRequestAdError(mDAUBannerConfig, false, error.getCode(), error.getMessage(), adView.getBannerStartTime());
                reportBannerRotaRequestAd(mDAUBannerConfig, adView);
                reportRotaRequestAdFail(mDAUBannerConfig, adView.getBannerStartTime());

                mDAUBannerListener.onReceiveAdFailed(" Banner FailedToLoad = " + error.getCode());
                loadFailureRequest(adView, false);
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                MaxAdFetcherBridge.getInstance().registerAd(maxAd);
                log(" Banner onAdDisplayed : adView " + adView);
                adView.setBannerShowCallback(true);
                reportJhAdvPrice(mDAUBannerConfig, adView);
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                MaxAdFetcherBridge.getInstance().registerAd(maxAd);
                log(" Banner onAdHidden : adView " + adView);
                adView.setRefreshNeedReportAdsRevenue(false);
                reportJhAdvPrice(mDAUBannerConfig, adView);
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                MaxAdFetcherBridge.getInstance().registerAd(maxAd);
                log(" Banner onAdClicked : " + adView);
                mDAUBannerListener.onClickAd();
                if (MaxNetworkUtils.isMaxApplovin(adView.getmBannerLoadName())) {
                    reportClickAd(mDAUBannerConfig, false);
                } else if (MaxNetworkUtils.isMaxApplovinExchange(adView.getmBannerLoadName())) {
                    reportClickAd(mDAUBannerConfig, true);
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                MaxAdFetcherBridge.getInstance().registerAd(maxAd);
                log(" Banner onAdDisplayFailed : " + adView);
                reportShowAdAdError(mDAUBannerConfig, maxError.getCode(), maxError.getMessage(), maxAd.getNetworkName());
            }
        });

        //注册横幅广告收益回调
        adView.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd maxAd) {
                MaxAdFetcherBridge.getInstance().registerAd(maxAd);
                log("max 价格回调 onAdRevenuePaid " + maxAd);
                //延迟2秒处理收益回调
                new Handler(Looper.getMainLooper())
                        .postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //是否回调了广告价格
                                adView.setBannerRevenueCallback(true);

                                adView.setMaxBannerRevenueAd(maxAd);


                                if (maxAd != null) {
                                    // ZMaticoo revenue is reported through reportJhAdvPrice, and
                                    // only once a display callback has been seen. Every other
                                    // network goes through reportAdsRevenue straight away.
                                    if (TextUtils.equals(maxAd.getNetworkName(), ZMaticooNetWorkName)) {
                                        if (adView.isBannerShowCallback()) {
                                            reportJhAdvPrice(mDAUBannerConfig, adView);
                                        }
                                    } else {
                                        reportAdsRevenue(maxAd, mDAUBannerConfig, adView);
                                    }
                                }
                            }
                        }, 2000);
            }
        });

        //调整横幅高度
        mBannerHeight = AppLovinSdkUtils.dpToPx(mContext, bannerHeight);

        // This asks the view for adaptive sizing, matching the configuration built above.
        adView.setExtraParameter("adaptive_banner", "true");

        //处理亚马逊
        AmazonAdapterHelper.getInstance().addMaxAmazonBanner(this.mContext, this.mDAUBannerConfig, adView);

        return adView;
    }

    /**
     * Mediation events are tagged with the same value as PLATFORM.
     */
    private HashMap<String, Object> createBaseNewEvent(AdzBaseConfig adzBaseConfig) {
        return LevelReporter.newMediationEventReportParamsMap(adzBaseConfig, 760);
    }

    private HashMap<String, Object> getReportMap(AdzBaseConfig adzBaseConfig) {
        return LevelReporter.newMediationAdsReportParamsMap(adzBaseConfig);
    }

    @NonNull
    private RelativeLayout.LayoutParams getBannerRootViewLayoutParams(String thirdName) {
        RelativeLayout.LayoutParams bannerRootViewLayoutParams;
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            bannerRootViewLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, mBannerHeight);
        } else {
            bannerRootViewLayoutParams = new RelativeLayout.LayoutParams(
                    DisplayUtils.dip2px(mContext, 360.0F), mBannerHeight);
        }

        // Position 1 is bottom, 2 is top, and any other value falls back to bottom. The Admob and
        // Ad Manager margin applies only to position 1.
        if (mBannerPosition == 1) {
            bannerRootViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            if ("Google Admob".equalsIgnoreCase(thirdName) || "Google Ad Manager".equalsIgnoreCase(thirdName)) {
                bannerRootViewLayoutParams.bottomMargin = AdsUtil.getAdmobBannerBottomMargin();
            }
        } else if (mBannerPosition == 2) {
            bannerRootViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            bannerRootViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        bannerRootViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return bannerRootViewLayoutParams;
    }

    /**
     * This returns null, not an empty string, when the config has no saved creative id.
     */
    private String getCreative(AdzBaseConfig adzBaseConfig) {
        if (creativeIdMap != null) {
            return creativeIdMap.get(adzBaseConfig);
        }
        return "";
    }

    public static BaseAdAdapter getInstance() {
        if (instance == null) {
            instance = new MaxAdsManager();
        }
        return instance;
    }

    /**
     * A loaded view is preferred. When both are loaded the higher eCPM wins, with ties going to
     * the main view. When neither is loaded the main view is returned. Both views must already
     * exist.
     */
    private MaxJhBannerView getBestPriceBannerView() {
        if (bannerAdView.isLoadBanner() && !exploreBannerAdView.isLoadBanner()) {
            return bannerAdView;
        } else if (!bannerAdView.isLoadBanner() && exploreBannerAdView.isLoadBanner()) {
            return exploreBannerAdView;
        } else if (!bannerAdView.isLoadBanner() && !exploreBannerAdView.isLoadBanner()) {
            return bannerAdView;
        } else if (exploreBannerAdView.getEcpm() > bannerAdView.getEcpm()) {
            return exploreBannerAdView;
        } else {
            return bannerAdView;
        }
    }

    //根据广告位类型取对应的配置
    private AdzBaseConfig getDAUAdzBaseConfig(String adzType) {
        if (TextUtils.isEmpty(adzType)) {
            return null;
        }
        switch (adzType) {
            case "VIDEO3":
                return mDAUCustomVideoConfig;
            case "INTERSTITAL5":
                return mDAUInterstitialGamePlayConfig;
            case "VIDEO":
                return mDAUVideoConfig;
            case "INTERSTITAL":
                return mDAUInterstitialConfig;
            default:
                return null;
        }
    }

    private FullScreenViewUtil getFullScreenView() {
        if (fullScreenViewUtil == null) {
            fullScreenViewUtil = new FullScreenViewUtil(mContext);
        }
        return fullScreenViewUtil;
    }

    //根据广告位类型取对应的加载名
    private String getLoadName(String adzType) {
        if (TextUtils.isEmpty(adzType)) {
            return "";
        }
        switch (adzType) {
            case "VIDEO3":
                return mCustomVideoLoadName;
            case "INTERSTITAL5":
                return mIntersGamePlayLoadName;
            case "VIDEO":
                return mVideoLoadName;
            case "INTERSTITAL":
                return mIntersLoadName;
            default:
                return "";
        }
    }

    private String getNewEventAdzCode(@NonNull AdzBaseConfig adzBaseConfig) {
        return DauShowAdsManager.getInstance().getCurrentShowAdsCode(adzBaseConfig.adzCode);
    }

    /**
     * Negative revenue is clamped, so -1 becomes 0 and 0.002 stays 0.002.
     */
    private double getEffectivePrice(double revenue) {
        if (revenue < 0) {
            return 0;
        }
        return revenue;
    }

    private int getMaxPricePlatId(AdzInfo adzInfo) {
        if (adzInfo == null) return PLATFORM;
        else return adzInfo.platformId;
    }

    private int getMaxPriceAdzPlat(AdzInfo adzInfo) {
        if (adzInfo == null) return 41;
        else return adzInfo.adzPlat;
    }

    private AdzInfo getVirIds(String mMaxPricePid, String adUnitId) {
        if (!TextUtils.isEmpty(mMaxPricePid) && !TextUtils.isEmpty(adUnitId)) {
            return MaxBiddingHelper.getInstance().getMaxVirIdsByUnitid(mMaxPricePid, adUnitId);
        } else {
            return null;
        }
    }

    /**
     * Returns null if any input is empty, if a third-party network has no virtual ids, or if those
     * ids are not bidding. Exchange and bidding entries are marked as sub-platforms of PLATFORM.
     */
    private HashMap<String, Object> getMaxPriceExtraMessage(String loadName, String mMaxPricePid, String mMaxReportPid) {
        if (TextUtils.isEmpty(loadName) || TextUtils.isEmpty(mMaxPricePid) || TextUtils.isEmpty(mMaxReportPid)) {
            return null;
        } else {
            HashMap<String, Object> pMap = new HashMap<>();
            if (MaxNetworkUtils.isMaxApplovin(loadName)) {
                pMap.put("platformId", PLATFORM);
            } else if (MaxNetworkUtils.isMaxApplovinExchange(loadName)) {
                pMap.put("platformId", PLATFORM_EXCHANGE);
                pMap.put("isSubPlat", 3);
                pMap.put("pPlatId", PLATFORM);
            } else {
                // For third-party networks the report pid is passed where the lookup takes a unit
                // id.
                AdzInfo maxVir = MaxBiddingHelper.getInstance().getMaxVirIdsByUnitid(mMaxPricePid, mMaxReportPid);
                if (maxVir == null) {
                    return null;
                }
                if (maxVir.bidding == 1) {
                    pMap.put("platformId", maxVir.platformId);
                    pMap.put("adzPlat", maxVir.adzPlat);
                    pMap.put("adIdVals", maxVir.virId);
                    pMap.put("isSubPlat", 3);
                    pMap.put("pPlatId", PLATFORM);
                } else {
                    return null;
                }
            }
            return pMap;
        }
    }

    /**
     * The container is set only once, and later calls ignore rootView. A supplied rootView must be
     * a RelativeLayout. Without one, a full-screen layout is added to the app context, which must
     * then be an Activity.
     */
    private void initBannerRootViewIfNeed(ViewGroup rootView) {
        if (mBannerContainer == null) {
            if (rootView != null) {
                mBannerContainer = (RelativeLayout) rootView;
            } else {
                mBannerContainer = new RelativeLayout(UserAppHelper.getInstance().getContext());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ((Activity) UserAppHelper.getInstance().getContext()).addContentView(
                        mBannerContainer, layoutParams);
            }
        }
    }

}
