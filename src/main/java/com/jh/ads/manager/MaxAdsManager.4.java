package com.jh.ads.manager;

import sdk.bridge.MaxAdFetcherBridge;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.adv.core.AdsManager;
import com.applovin.mediation.MaxAd;
import com.common.common.utils.DebugFlags;
import com.common.common.utils.PriceFormatter;
import com.synovan.adapters.MaxReportPid;
import com.synovan.adapters.MaxJhBannerView;
import com.jh.bean.MaxPriceBean;
import com.jh.report.ReportManager2;
import com.jh.sdk.AdzConfigManager;
import com.jh.sdk.GameParamProvider;
import com.ads.utils.AdsUtil;
import com.ads.utils.MaxNetworkUtils;
import com.ads.utils.AdRevenueReporter;
import com.ads.utils.FullScreenViewUtil;
import com.ads.utils.LogUtil;
import com.ads.utils.ReflectReportUtil;

import java.util.HashMap;
import java.util.List;

import lorveno.AdzBaseConfig;

public class MaxAdsManager extends BaseAdAdapter {
    private static int PLATFORM = 760;
    private static int PLATFORM_EXCHANGE = 805;

    private String bannerUnionId = "";
    private FullScreenViewUtil fullScreenViewUtil;
    private int reloadInterCount;// 插屏加载间隔累加参数
    private int reloadVideoCount;// 激励加载间隔累加参数
    private int reloadCustomVideoCount;// 激励加载间隔累加参数
    private boolean mGameShowBanner;
    private MaxJhBannerView bannerAdView;
    private MaxJhBannerView exploreBannerAdView;
    private boolean isEnterGame;

    private long interShowTime;
    private double int1Ecpm;
    private double int5Ecpm;
    private double video1Ecpm;
    private double video3Ecpm;
    private volatile boolean isNeedLoadOnceShow;

    private MaxPriceBean intShowPlatJhPriceBean;
    private MaxPriceBean int5ShowPlatJhPriceBean;
    private MaxPriceBean videoShowPlatJhPriceBean;
    private MaxPriceBean video3ShowPlatJhPriceBean;
    private MaxPriceBean coldSplashShowPlatJhPriceBean;
    private MaxPriceBean hotSplashShowPlatJhPriceBean;
    private ShowTimeoutHandler mShowTimeoutHandler;

    /**
     * Bound to the main looper, so all reload, refresh and delayed report runnables posted here
     * run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private void printPriceLog(String adzCode) {
        // Runs only in debug builds.
        if (!DebugFlags.isDebug) {
            return;
        }
        if (TextUtils.isEmpty(adzCode)) {
            log(" printPriceLog adzCode null ");
            return;
        }
        List<HashMap<String, Object>> maxPriceList = null;
        // Any code containing "BANNER" reads bannerAdView. Other codes must match exactly, with
        // spellings as written here.
        if (adzCode.contains("BANNER")) {
            if (bannerAdView.getBannerShowPlatJhPriceBean() == null) {
                log(" printPriceLog bannerShowPlatJhPriceBean null ");
                return;
            }
            maxPriceList = bannerAdView.getBannerShowPlatJhPriceBean().getMaxPriceSuccessPlat();

        } else if (TextUtils.equals("INTERSTITAL", adzCode)) {
            if (intShowPlatJhPriceBean == null) {
                log(" printPriceLog intShowPlatJhPriceBean null ");
                return;
            }
            maxPriceList = intShowPlatJhPriceBean.getMaxPriceSuccessPlat();
            log(" printPriceLog getSecondBidPrice " + intShowPlatJhPriceBean.getSecondBidPrice() + " getSecondBidPriceBackUp" + intShowPlatJhPriceBean.getSecondBidPriceBackUp() + " int1Ecpm " + int1Ecpm);
        } else if (TextUtils.equals("INTERSTITAL5", adzCode)) {
            if (int5ShowPlatJhPriceBean == null) {
                log(" printPriceLog int5ShowPlatJhPriceBean null ");
                return;
            }
            maxPriceList = int5ShowPlatJhPriceBean.getMaxPriceSuccessPlat();
            log(" printPriceLog getSecondBidPrice " + int5ShowPlatJhPriceBean.getSecondBidPrice() + " getSecondBidPriceBackUp" + int5ShowPlatJhPriceBean.getSecondBidPriceBackUp() + " int5Ecpm " + int5Ecpm);

        } else if (TextUtils.equals("VIDEO", adzCode)) {
            if (videoShowPlatJhPriceBean == null) {
                log(" printPriceLog videoShowPlatJhPriceBean null ");
                return;
            }
            maxPriceList = videoShowPlatJhPriceBean.getMaxPriceSuccessPlat();
            log(" printPriceLog getSecondBidPrice " + videoShowPlatJhPriceBean.getSecondBidPrice() + " getSecondBidPriceBackUp" + videoShowPlatJhPriceBean.getSecondBidPriceBackUp() + " video1Ecpm " + video1Ecpm);

        } else if (TextUtils.equals("VIDEO3", adzCode)) {
            if (video3ShowPlatJhPriceBean == null) {
                log(" printPriceLog video3ShowPlatJhPriceBean null ");
                return;
            }
            maxPriceList = video3ShowPlatJhPriceBean.getMaxPriceSuccessPlat();
            log(" printPriceLog getSecondBidPrice " + video3ShowPlatJhPriceBean.getSecondBidPrice() + " getSecondBidPriceBackUp" + video3ShowPlatJhPriceBean.getSecondBidPriceBackUp() + " video3Ecpm " + video3Ecpm);

        } else if (TextUtils.equals("SPLASH2", adzCode)) {
            if (hotSplashShowPlatJhPriceBean == null) {
                log(" printPriceLog hotSplashShowPlatJhPriceBean null ");
                return;
            }
            maxPriceList = hotSplashShowPlatJhPriceBean.getMaxPriceSuccessPlat();
            log(" printPriceLog getSecondBidPrice " + hotSplashShowPlatJhPriceBean.getSecondBidPrice() + " getSecondBidPriceBackUp" + hotSplashShowPlatJhPriceBean.getSecondBidPriceBackUp());

        } else if (TextUtils.equals("SPLASH", adzCode)) {
            if (coldSplashShowPlatJhPriceBean == null) {
                log(" printPriceLog coldSplashShowPlatJhPriceBean null ");
                return;
            }
            maxPriceList = coldSplashShowPlatJhPriceBean.getMaxPriceSuccessPlat();
            log(" printPriceLog getSecondBidPrice " + coldSplashShowPlatJhPriceBean.getSecondBidPrice() + " getSecondBidPriceBackUp" + coldSplashShowPlatJhPriceBean.getSecondBidPriceBackUp());

        } else {
            log(" printPriceLog adzCode 未知：" + adzCode);
            return;
        }
        StringBuilder priceInfo = new StringBuilder();
        if (maxPriceList == null) {
            log(" printPriceLog maxPriceSuccessPlat null ");
            return;
        }
        for (HashMap<String, Object> price : maxPriceList) {
            // Null entries are skipped; the list itself must be non-null.
            if (price != null) {
                priceInfo.append(price);
                priceInfo.append(" ");
            }
        }

        log(" printPriceLog price adzCode " + adzCode + "==" + priceInfo);

    }

    private void putBannerLoadRunnable(MaxJhBannerView bannerAdView, long retryTime, boolean needReFresh) {
        if (bannerAdView == null) {
            return;
        }
        // Auto refresh is stopped before the load is posted, so the two do not both reload the
        // view.
        if (needReFresh) {
            stopAutoRefresh(bannerAdView);
        }
        bannerAdView.postLoadRunnable(retryTime);
    }

    private void putExtraCreativeInfo(HashMap<String, Object> map, String adzCode, int upType) {
        MaxAdFetcherBridge.getInstance().putCreativeInfo(map, adzCode, upType);
    }

    private String ZMaticooNetWorkName = "ZMaticoo";

    private void putRefreshBannerRunnable(long refreshTime) {
        log(" putRefreshBannerRunnable refreshTime " + refreshTime);
        // Clears any pending post first, so only one showCacheBannerRunnable is queued.
        removeShowCacheBannerRunnable();
        mHandler.postDelayed(showCacheBannerRunnable, refreshTime);
    }

    private Runnable showCacheBannerRunnable;

    private void reSetBannerConfig() {
        AdzBaseConfig bannerAdzConfig = AdzConfigManager.getInstance().getBannerConfig(0, 0);
        // With no banner config or a union type other than 3, both banner views are torn down and
        // nothing is reloaded.
        if (bannerAdzConfig == null || bannerAdzConfig.adzUnionType != 3) {
            removeShowCacheBannerRunnable();
            removeBannerParentView(bannerAdView);
            if (bannerAdView != null) {
                bannerAdView.removeTimeOutRunnable();
                bannerAdView.removeLoadRunnable();
                bannerAdView.destroy();
                bannerAdView = null;
                // Clearing the ID makes the next comparison with the config's union ID differ.
                bannerUnionId = "";
            }
            removeBannerParentView(exploreBannerAdView);
            if (exploreBannerAdView != null) {
                exploreBannerAdView.removeTimeOutRunnable();
                exploreBannerAdView.removeLoadRunnable();
                exploreBannerAdView.destroy();
                exploreBannerAdView = null;
            }
            return;
        }
        // A changed union ID rebuilds the banners only after entering the game; before that the
        // current views stay.
        if (!bannerAdzConfig.adzUnionIdVals.equals(bannerUnionId) && isEnterGame) {
            removeShowCacheBannerRunnable();
            removeBannerParentView(bannerAdView);
            if (bannerAdView != null) {
                bannerAdView.removeTimeOutRunnable();
                bannerAdView.removeLoadRunnable();
                bannerAdView.destroy();
                bannerAdView = null;
                bannerUnionId = "";
            }
            removeBannerParentView(exploreBannerAdView);
            if (exploreBannerAdView != null) {
                exploreBannerAdView.removeTimeOutRunnable();
                exploreBannerAdView.removeLoadRunnable();
                exploreBannerAdView.destroy();
                exploreBannerAdView = null;

            }
            // Marks the reloaded banner to be shown once, only when explore has started and the
            // game wants a banner.
            if (isStartExplore() && mGameShowBanner) {
                isNeedLoadOnceShow = true;
            }
            loadBanner();
        }

    }

    private void reloadCustomVideoDelay(long delaytime) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                log(" Video Runnable reloadCustomVideo");
                loadCustomVideoAds();
            }
        }, delaytime);
    }

    private void reloadCustomVideoForFailed() {
        reloadCustomVideoCount++;
        log(" reloadCustomVideoForFailed reloadCustomVideoCount " + reloadCustomVideoCount);
        // Waits 2^n seconds, capped at n = 10: the 1st failure waits 2000 ms, the 3rd 8000 ms, and
        // the 10th and later 1024000 ms. The counter only grows here.
        long delaytime = (long) (Math.pow(2, Math.min(reloadCustomVideoCount, 10)) * 1000);
        log(" reloadCustomVideoForFailed delaytime " + delaytime);
        reloadCustomVideoDelay(delaytime);
    }

    private void reloadInterDelay(long delaytime) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                log(" Inters Runnable reloadInter");
                loadInterAds();
            }
        }, delaytime);
    }

    /**
     * The first failure retries after 2 s, and the wait doubles on each further failure.
     */
    private void reloadInterForFailed() {
        reloadInterCount++;
        log(" reloadInterForFailed reloadInterCount " + reloadInterCount);
        // 重试间隔按 2 的幂递增，最多 1024 秒
        long delaytime = (long) (Math.pow(2, Math.min(reloadInterCount, 10)) * 1000);
        reloadInterDelay(delaytime);
    }

    private void reloadVideoDelay(long delaytime) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                log(" Video Runnable reloadVideo");
                loadVideoAds();
            }
        }, delaytime);
    }

    private void reloadVideoForFailed() {
        reloadVideoCount++;
        log(" reloadVideoForFailed reloadVideoCount " + reloadVideoCount);
        // Same backoff as the other ad types: 2000 ms after one failure, 1024000 ms from ten
        // failures on.
        long delaytime = (long) (Math.pow(2, Math.min(reloadVideoCount, 10)) * 1000);
        log(" reloadVideoForFailed delaytime " + delaytime);
        reloadVideoDelay(delaytime);
    }

    private void removeBannerParentView(ViewGroup view) {
        // getParent is checked before the cast, so a detached view is left alone.
        if (view != null && view.getParent() != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
    }

    private void removeFullScreenView() {
        if (fullScreenViewUtil != null) {
            fullScreenViewUtil.removeFullScreenView();
        }
    }

    private void removeShowCacheBannerRunnable() {
        log("removeShowCacheBannerRunnable");
        mHandler.removeCallbacks(showCacheBannerRunnable);
    }

    private void removeShowTimeout(int upType) {
        if (mShowTimeoutHandler != null) {
            // Show-timeout messages are keyed by upType, so this cancels only that ad type's
            // timeout.
            mShowTimeoutHandler.removeMessages(upType);
        }
    }

    private void reportAdsRevenue(MaxAd maxAd, AdzBaseConfig adzBaseConfig, @NonNull MaxJhBannerView jhBannerView) {
        printPriceLog(adzBaseConfig.adzCode);
        String temNetName = maxAd.getNetworkName();
        AdsManager.getInstance().ecpmCallBack(adzBaseConfig.adzType, maxAd.getRevenue());
        int temPlatform = AdsUtil.getAdzPlatByName(temNetName);
        boolean isCanReport = AdsUtil.canReportPurchase(maxAd.getRevenue(), temPlatform, adzBaseConfig.priceFilterMap);
        //zmation未回调展示认为无效曝光，purchasePlatId =0
        int purchasePlatId = jhBannerView.isBannerShowCallback() || !TextUtils.equals(ZMaticooNetWorkName, temNetName) ? 1 : 0;
        String baseAdId = MaxReportPid.getReportPid(maxAd, adzBaseConfig, false);
        // Needs both the price filter and a positive revenue; zero or negative revenue sends no
        // price report.
        if (isCanReport && maxAd.getRevenue() > 0) {
            // For example, a revenue of 0.0025 becomes "2500".
            String revenue = PriceFormatter.doubleToString(maxAd.getRevenue() * 1E06);// 转换为micro_
            // An invalid impression is still reported, but with price "0" instead of the real
            // revenue.
            String realPrice = purchasePlatId == 0 ? "0" : revenue;
            // AppLovin's own and exchange demand go through reportPrice and differ only in the
            // exchange flag. Other networks report through ReportManager2, keyed by the report
            // pid.
            if (MaxNetworkUtils.isMaxApplovin(temNetName)) {
                reportPrice(adzBaseConfig, realPrice, 1, false, jhBannerView.getCreativeId());
            } else if (MaxNetworkUtils.isMaxApplovinExchange(temNetName)) {
                reportPrice(adzBaseConfig, realPrice, 1, true, jhBannerView.getCreativeId());
            } else {
                ReportManager2.getInstance().reportPrice(baseAdId, realPrice, adzBaseConfig.adzUnionIdVals, jhBannerView.getCreativeId());
            }
        }

        AdRevenueReporter.AdsRevenueBean priceBean = new AdRevenueReporter.AdsRevenueBean(maxAd.getRevenue(), PLATFORM, adzBaseConfig.adzCode, temNetName);
        priceBean.setPrecisionTypeStr(maxAd.getRevenuePrecision());
        priceBean.setInvalidRevenue(!jhBannerView.isBannerShowCallback()); // !有效曝光
        priceBean.setCreativeIdPrimary(jhBannerView.getCreativeId());
        priceBean.setShowType(jhBannerView.getShowType());
        // Both second prices default to 0 when the banner has no price bean.
        priceBean.setSecond_price_max(jhBannerView.getBannerShowPlatJhPriceBean() == null ? 0 : jhBannerView.getBannerShowPlatJhPriceBean().getSecondBidPrice());
        priceBean.setSecond_price_backup(jhBannerView.getBannerShowPlatJhPriceBean() == null ? 0 : jhBannerView.getBannerShowPlatJhPriceBean().getSecondBidPriceBackUp());
        priceBean.setRotaMessage(adzBaseConfig.setId, adzBaseConfig.flowGroupId, adzBaseConfig.rotaId);
        String creativeID = maxAd.getCreativeId();
        // A null SDK creative ID leaves the bean's creativeId unset.
        if (creativeID != null) {
            priceBean.setCreativeId(creativeID);
        }
        if (MaxNetworkUtils.isMaxMainNetWorkName(temNetName)) {
            priceBean.setCreativeIdSdk(getCreative(adzBaseConfig));
        } else {
            priceBean.setCreativeIdSdk(ReportManager2.getInstance().getCreativeId(baseAdId));
        }
        // The purchase counts only when the price filter passes and the impression is valid; the
        // bean is sent either way.
        AdRevenueReporter.getInstance().reportMaxAppPurchase(priceBean, isCanReport && purchasePlatId != 0);
    }

    private void reportAdsUpEvent(AdzBaseConfig adzBaseConfig, int reportType, int platId) {
        HashMap<String, Object> map = getReportMap(adzBaseConfig);
        map.put("platformId", platId);
        map.put("upType", reportType);
        reportEventSever(map);
    }

    private void reportEventSever(HashMap<String, Object> map) {
        reportEventSever(map, null, -1);
    }

    private void reportEventSeverRealTime(HashMap<String, Object> map, String adzCode, int upType) {
        boolean hasMediationType = map.get("mediationType") != null;
        // Reflect upTypes without a mediationType are sent later on the report thread, so creative
        // info can be added to the map first. All other events are sent at once.
        if (!hasMediationType && ReflectReportUtil.isReflectUpType(upType)) {
            MaxAdFetcherBridge.getInstance().runOnReportThread(new Runnable() {
                @Override
                public void run() {
                    putExtraCreativeInfo(map, adzCode, upType);
                    GameParamProvider.getInstance().reportEventSeverRealTime(map);
                }
            }, ReflectReportUtil.reflectReportDelayMs, upType);
            return;
        }
        GameParamProvider.getInstance().reportEventSeverRealTime(map);
    }

    private void reportInterCloseTime(AdzBaseConfig adzBaseConfig) {
        // interShowTime is in seconds, so the difference is the show length, e.g. 1000 - 970 = 30
        // s.
        int showSecond = PriceFormatter.toInt(System.currentTimeMillis() / 1000 - interShowTime, 0);
        LogUtil.LogDByDebug("插屏视频展示时间：" + interShowTime + " 展示时长 (秒) ：" + showSecond);
        // Zero means no interstitial show is open. Resetting it stops a second close from
        // reporting twice. A negative duration, from a clock set back, is not reported.
        if (interShowTime != 0 && showSecond >= 0) {
            interShowTime = 0;
            reportIntersClose(adzBaseConfig, showSecond);
        }
    }

    private void reportJhAdvPrice(AdzBaseConfig adzBaseConfig, MaxJhBannerView jhBannerView) {
        if (adzBaseConfig == null || jhBannerView == null) {
            return;
        }

        switch (adzBaseConfig.adzCode) {
            case "BANNER":
                LogUtil.LogDByDebug("reportJhAdvPrice isBannerRevenueCallback " + jhBannerView.isBannerRevenueCallback() + " isSdkShowCallback " + jhBannerView.isBannerShowCallback() + " adzCode：" + adzBaseConfig.adzCode + " refreshNeedReportAdsRevenue " + jhBannerView.isRefreshNeedReportAdsRevenue());
                MaxAd maxBannerRevenueAd = jhBannerView.getMaxBannerRevenueAd();
                // Only ZMaticoo banner revenue is reported here, and only once per revenue
                // callback, because both flags are cleared before reporting.
                if (jhBannerView.isBannerRevenueCallback() && maxBannerRevenueAd != null && TextUtils.equals(maxBannerRevenueAd.getNetworkName(), ZMaticooNetWorkName)) {
                    //重置
                    jhBannerView.setBannerRevenueCallback(false);
                    jhBannerView.setRefreshNeedReportAdsRevenue(false);
                    reportAdsRevenue(maxBannerRevenueAd, adzBaseConfig, jhBannerView);
                    // This must stay after reportAdsRevenue, which reads isBannerShowCallback to
                    // decide whether the impression counts; clearing it first would make every
                    // ZMaticoo impression look invalid.
                    jhBannerView.setBannerShowCallback(false);
                }
                break;

            default:
                LogUtil.LogDByDebug("reportJhAdvPrice 不处理，未知adzCode：" + adzBaseConfig.adzCode);
                break;
        }
    }

    private void reportMaxValue(AdRevenueReporter.AdsRevenueBean priceBean, boolean created, AdzBaseConfig adzBaseConfig, String reportPid, boolean isCanReport) {
        // Creative IDs are read when this runs, 2000 ms after the call, not when reportMaxValue is
        // called.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                printPriceLog(adzBaseConfig.adzCode);
                priceBean.setCreativeIdPrimary(getCreative(adzBaseConfig));
                priceBean.setRotaMessage(adzBaseConfig.setId, adzBaseConfig.flowGroupId, adzBaseConfig.rotaId);
                if (created) {
                    priceBean.setCreativeIdSdk(getCreative(adzBaseConfig));
                } else {
                    String creativeIdSdk = ReportManager2.getInstance().getCreativeId(reportPid);
                    priceBean.setCreativeIdSdk(creativeIdSdk);
                }
                AdRevenueReporter.getInstance().reportMaxAppPurchase(priceBean, isCanReport);
            }
        }, 2000);
    }

    private void reportShowTimeOut(AdzBaseConfig config, int platId) {
        HashMap<String, Object> map = getReportMap(config);
        map.put("platformId", platId);
        // An exchange impression is reported as a sub-platform, with PLATFORM as its parent.
        if (platId == PLATFORM_EXCHANGE) {
            map.put("isSubPlat", 3);
            map.put("pPlatId", PLATFORM);
        }
        // The same upType goes into the map and into the scene update.
        map.put("upType", 24);
        AdsUtil.getInstance().updateSceneAdzCode(map, 24, config.adzCode);
        reportEventSever(map);
    }
}
