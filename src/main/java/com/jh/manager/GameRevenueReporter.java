package com.jh.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import lorveno.AdzBaseConfig;
import lorveno.AdzInfo;
import lorveno.BannerAdzConfig;
import lorveno.InterstitialAdzConfig;
import lorveno.RewardAdzConfig;
import androidx.annotation.NonNull;
import app.ads.bridge.StatisticFilter;
import app.config.ConfigConstants;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.common.common.utils.AppInitHelper;
import com.common.common.utils.PriceFormatter;
import com.synovan.adapters.BaseAdapter;
import com.synovan.adapters.MaxJhBannerView;
import com.jh.bean.MaxPriceBean;
import com.jh.report.ReportManager2;
import com.jh.sdk.AdzManager;
import com.ads.utils.AdShowCounter;
import com.ads.utils.LogUtil;
import com.ads.utils.MaxNetworkUtils;
import com.ads.utils.PlatformUtils;
import com.jh.view.ClickPositionTracker;

import java.util.HashMap;

import listener.BannerListener;

public class GameRevenueReporter extends BaseAdAdapter {
    // 应用的上下文对象
    private Context mContext;
    // 主线程 Handler，用于在主线程更新 UI
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    // 广告位配置与创意 ID 的映射关系
    private HashMap<AdzBaseConfig, String> creativeIdMap = new HashMap<>();
    // 记录视频广告显示时的时间戳（秒）
    private long videoShowTime;
    // 記录插屏广告显示时的时间戳（秒）
    private long interShowTime;
    // RelativeLayout: 横幅广告的根布局容器
    private RelativeLayout mBannerContainer;
    // Banner 广告的根视图
    private ClickPositionTracker bannerRootView;
    // Banner 广告的高度
    private int mBannerHeight;
    // Banner 广告的位置
    private int mBannerPosition;
    // 游戏是否要求展示 Banner 广告
    private boolean mGameShowBanner;

    /**
     * Volatile, so a write from one thread is seen by reads on other threads.
     */
    private volatile boolean isNeedLoadOnceShow;
    // 当前正在展示的 Banner 广告视图（可能是探测层或主层）
    private MaxJhBannerView showBannerAdView;
    // Banner 广告的主层
    private MaxJhBannerView bannerAdView;
    // Banner 广告的探测层，用于探测价格
    private MaxJhBannerView exploreBannerAdView;
    // 显示 Banner 时投递到主线程的任务
    private Runnable showCacheBannerRunnable;

    // 探测出价系数
    private double exploreCoefficient;
    // 是否继续探测
    private boolean continueExplore;
    // 探测底价
    private double exploreFloor;

    // 插屏广告对象
    private MaxInterstitialAd interstitialAd;
    // 插屏广告对象，主要用于游戏过程中插屏
    private MaxInterstitialAd interstitialGamePlayAd;
    // 激励视频广告对象
    private MaxRewardedAd rewardedAd;
    // 自定义激励视频对象
    private MaxRewardedAd customRewardedAd;

    /**
     * Each ecpm is returned by getCacheBestPrice only while its matching ad is ready.
     */
    private double int1Ecpm;
    private double video1Ecpm;
    private double int5Ecpm;
    private double video3Ecpm;

    // 插屏展示平台的出价信息
    private MaxPriceBean intShowPlatJhPriceBean;
    // 视频展示平台的出价信息
    private MaxPriceBean videoShowPlatJhPriceBean;
    // 视频3展示平台的出价信息
    private MaxPriceBean video3ShowPlatJhPriceBean;
    // 插屏5展示平台的出价信息
    private MaxPriceBean int5ShowPlatJhPriceBean;

    // DAU 广告位 Banner 信息
    private BannerAdzConfig mDAUBannerConfig;
    // DAU 广告位 Banner 事件监听
    private BannerListener mDAUBannerListener;
    // DAU 广告位 插屏 信息
    private InterstitialAdzConfig mDAUInterstitialConfig;
    // DAU 广告位 插屏 信息(独立定制的)
    private InterstitialAdzConfig mDAUInterstitialGamePlayConfig;
    // DAU 广告位 视频 信息
    private RewardAdzConfig mDAUVideoConfig;
    // DAU 广告位 视频 信息（独立定制的）
    private RewardAdzConfig mDAUCustomVideoConfig;

    /**
     * 上报激励视频关闭及展示时长
     */
    private void reportVideoCloseTime(AdzBaseConfig adzConfig) {
        // Duration is taken in whole seconds from the start time. For example, a video shown at
        // 1000 s and closed at 1045 s gives 45.
        int showSeconds = PriceFormatter.toInt(System.currentTimeMillis() / 1000L - videoShowTime, 0);
        LogUtil.LogDByDebug("\u6fc0\u52b1\u89c6\u9891\u5c55\u793a\u65f6\u95f4\uff1a" + videoShowTime
                + " \u5c55\u793a\u65f6\u957f (\u79d2) \uff1a" + showSeconds);
        // A zero start time means no show was recorded, so nothing is reported. Resetting it to 0
        // makes a second close report nothing. A negative duration, as when the clock moves back,
        // is also skipped.
        if (videoShowTime != 0L && showSeconds >= 0) {
            videoShowTime = 0L;
            reportIntersClose(adzConfig, showSeconds);
        }
        // The video-to-interstitial close event fires even when no duration was reported above.
        if (isVideoToInt(adzConfig)) {
            adsOnInsertCloseNewEvent(adzConfig);
        }
    }

    /**
     * 重置 Banner 的展示与收益回调标记
     */
    private void resetSdkRevenueCheckFlag(AdzBaseConfig adzConfig, MaxJhBannerView bannerView) {
        if (adzConfig != null && bannerView != null) {
            String adzCode = adzConfig.adzCode;
            // Only BANNER configs have their flags cleared, and adzCode must not be null.
            if (!adzCode.equals("BANNER")) {
                LogUtil.LogDByDebug("\u4e0d\u5904\u7406\uff0c\u672a\u77e5adzCode\uff1a" + adzConfig.adzCode);
            } else {
                bannerView.setBannerShowCallback(false);
                bannerView.setBannerRevenueCallback(false);
            }
        }
    }

    /**
     * Show times are stored in whole seconds, and 0 means not shown.
     */
    private void setInterShowTime() {
        interShowTime = System.currentTimeMillis() / 1000L;
    }

    private void setVideoShowTime() {
        videoShowTime = System.currentTimeMillis() / 1000L;
    }

    /**
     * 主动获取平台缓存最佳出价
     */
    @Override
    public double getCacheBestPrice(String adzCode) {
        printPriceLog(adzCode);
        double price = 0;
        // adzCode must not be null, because a switch on a null String throws. Unknown codes and
        // ads that are not ready return 0.
        switch (adzCode) {
            case "INTERSTITAL": {
                if (mDAUInterstitialConfig != null && interstitialAd != null
                        && interstitialAd.isReady()) {
                    price = int1Ecpm;
                }
                break;
            }
            case "INTERSTITAL5": {
                if (mDAUInterstitialGamePlayConfig != null && interstitialGamePlayAd != null
                        && interstitialGamePlayAd.isReady()) {
                    price = int5Ecpm;
                }
                break;
            }
            case "VIDEO": {
                if (mDAUVideoConfig != null && rewardedAd != null && rewardedAd.isReady()) {
                    price = video1Ecpm;
                }
                break;
            }
            case "VIDEO3": {
                if (mDAUCustomVideoConfig != null && customRewardedAd != null
                        && customRewardedAd.isReady()) {
                    price = video3Ecpm;
                }
                break;
            }
        }
        return price;
    }

    @Override
    public HashMap<String, Double> getIntVideoSecondPrice(@NonNull BaseAdapter baseAdapter, String sceneId) {
        AdzBaseConfig adzBaseConfig = getDAUAdzBaseConfig(sceneId);
        // Callers get null, not an empty map, both here and when the slot's ad is not ready.
        if (baseAdapter == null || adzBaseConfig == null) {
            return null;
        }
        // A missing maxbid_report counts as 1. Any other value turns second-price reporting off.
        long maxbid_report = PriceFormatter.toLong(adzBaseConfig.customParams.get("maxbid_report"), 1L);
        if (maxbid_report != 1) {
            return null;
        }
        int priceAdzPlat = baseAdapter.getPriceAdzPlat();
        HashMap<String, Double> map = null;
        switch (adzBaseConfig.adzCode) {
            case "INTERSTITAL": {
                if (interstitialAd != null && interstitialAd.isReady() && intShowPlatJhPriceBean != null) {
                    double maxPrice = int1Ecpm;
                    double secondPrice = intShowPlatJhPriceBean.getSecondBidPriceBackUp();
                    // If the asking adapter is not the platform saved in the price bean, the
                    // backup price falls back to the max ecpm, so both entries are equal.
                    if (priceAdzPlat != intShowPlatJhPriceBean.getPriceAdzPlat()) {
                        secondPrice = int1Ecpm;
                    }
                    map = new HashMap<>();
                    map.put("second_price_max", maxPrice);
                    map.put("second_price_backup", secondPrice);
                }
                break;
            }
            case "INTERSTITAL5": {
                if (interstitialGamePlayAd != null && interstitialGamePlayAd.isReady() && int5ShowPlatJhPriceBean != null) {
                    double maxPrice = int5Ecpm;
                    double secondPrice = int5ShowPlatJhPriceBean.getSecondBidPriceBackUp();
                    if (priceAdzPlat != int5ShowPlatJhPriceBean.getPriceAdzPlat()) {
                        secondPrice = int5Ecpm;
                    }
                    map = new HashMap<>();
                    map.put("second_price_max", maxPrice);
                    map.put("second_price_backup", secondPrice);
                }
                break;
            }
            case "VIDEO": {
                if (rewardedAd != null && rewardedAd.isReady() && videoShowPlatJhPriceBean != null) {
                    double maxPrice = video1Ecpm;
                    double secondPrice = videoShowPlatJhPriceBean.getSecondBidPriceBackUp();
                    if (priceAdzPlat != videoShowPlatJhPriceBean.getPriceAdzPlat()) {
                        secondPrice = video1Ecpm;
                    }
                    map = new HashMap<>();
                    map.put("second_price_max", maxPrice);
                    map.put("second_price_backup", secondPrice);
                }
                break;
            }
            case "VIDEO3": {
                if (customRewardedAd != null && customRewardedAd.isReady() && video3ShowPlatJhPriceBean != null) {
                    double maxPrice = video3Ecpm;
                    double secondPrice = video3ShowPlatJhPriceBean.getSecondBidPriceBackUp();
                    if (priceAdzPlat != video3ShowPlatJhPriceBean.getPriceAdzPlat()) {
                        secondPrice = video3Ecpm;
                    }
                    map = new HashMap<>();
                    map.put("second_price_max", maxPrice);
                    map.put("second_price_backup", secondPrice);
                }
                break;
            }
        }
        return map;
    }

    /**
     * 按广告位 ID 找到对应配置并记录展示次数
     *
     * @param adsId 广告位 ID
     * @param type  事件类型，3 和 4 时使用新事件的 adzCode
     */
    private void setNumCount(String adsId, int type) {
        AdzBaseConfig adzBaseConfig = null;
        // The configs are checked in a fixed order and the first adzId match wins if ids repeat.
        if (mDAUBannerConfig != null && TextUtils.equals(mDAUBannerConfig.adzId, adsId)) {
            adzBaseConfig = mDAUBannerConfig;
        } else if (mDAUInterstitialConfig != null && TextUtils.equals(mDAUInterstitialConfig.adzId, adsId)) {
            adzBaseConfig = mDAUInterstitialConfig;
        } else if (mDAUInterstitialGamePlayConfig != null && TextUtils.equals(mDAUInterstitialGamePlayConfig.adzId, adsId)) {
            adzBaseConfig = mDAUInterstitialGamePlayConfig;
        } else if (mDAUVideoConfig != null && TextUtils.equals(mDAUVideoConfig.adzId, adsId)) {
            adzBaseConfig = mDAUVideoConfig;
        } else if (mDAUCustomVideoConfig != null && TextUtils.equals(mDAUCustomVideoConfig.adzId, adsId)) {
            adzBaseConfig = mDAUCustomVideoConfig;
        }
        if (adzBaseConfig != null) {
            String adzCode;
            // Only types 3 and 4 switch to the new-event adzCode.
            if (type == 3 || type == 4) {
                adzCode = getNewEventAdzCode(adzBaseConfig);
            } else {
                adzCode = adzBaseConfig.adzCode;
            }
            if (!TextUtils.equals(adzCode, adzBaseConfig.adzCode)) {
                AdzBaseConfig config = AdzManager.getInstance().getAdsConfig(adzCode);
                // If no config exists for the new code, the original config is kept but the new
                // code is still used in the key.
                if (config != null) {
                    adzBaseConfig = config;
                }
            }
            // Counting happens only when timesLimit is set and is not "0,0,0,0". The key suffix is
            // type minus 1, so type 3 gives "_all_2".
            if (adzBaseConfig.timesLimit != null && !TextUtils.equals(adzBaseConfig.timesLimit, "0,0,0,0")) {
                AdShowCounter.getInstance().setNumCount(adzBaseConfig.adzType + "_"
                        + adzCode + "_all_" + (type - 1));
            }

        }

    }

    /**
     * 保存创意 ID
     *
     * @param adzConfig   DAU 配置信息，为空时不保存
     * @param creativeId  需要保存入缓存的创意 ID
     */
    private void saveCreativeId(AdzBaseConfig adzConfig, String creativeId) {
        // Entries are keyed by the config object, and a later save for the same config replaces
        // the earlier one.
        if (creativeIdMap != null && adzConfig != null)
            creativeIdMap.put(adzConfig, creativeId);
    }

    /**
     * @param isShow true 为显示，false 为隐藏
     */
    private void setBannerVisibility(boolean isShow) {
        MaxJhBannerView showView = bannerAdView;
        // In explore mode the view on screen is showBannerAdView, and any pending show task is
        // cancelled first.
        if (isStartExplore()) {
            showView = showBannerAdView;
            mHandler.removeCallbacks(showCacheBannerRunnable);
        }
        if (showView == null) {
            return;
        }
        // If the game has not asked for a banner, visibility is left unchanged.
        if(!mGameShowBanner)
        {
            return;
        }
        boolean viewVisible = showView.getVisibility() == View.VISIBLE;
        // Nothing is done when the view already has the requested state, so the show task is not
        // posted twice.
        if (isShow == viewVisible) return;
        if (isShow) {
            showView.setVisibility(View.VISIBLE);
            // In explore mode auto refresh is left alone, because the explore layer stops refresh
            // when it loads.
            if (!isStartExplore()) {
                startAutoRefresh(showView);
            }
            mHandler.post(showCacheBannerRunnable);
        } else {
            // Hiding cancels any pending show-once request.
            isNeedLoadOnceShow = false;
            showView.setVisibility(View.GONE);
            if (!isStartExplore()) {
                stopAutoRefresh(showView);
            }
        }
    }

    /**
     * 停止Banner刷新
     */
    private void stopAutoRefresh(MaxJhBannerView bannerView) {
        if (bannerView == null) {
            return;
        }
        // The parameter is set before stopping so that it applies to this stop.
        bannerView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
        bannerView.stopAutoRefresh();
    }

    /**
     * 开启Banner自动刷新
     */
    private void startAutoRefresh(MaxJhBannerView bannerView) {
        if (bannerView == null) {
            log(" startAutoRefresh failure ");
            return;
        }
        bannerView.startAutoRefresh();
    }


    /**
     * Banner 加载成功后记录加载信息，探测模式下停止自动刷新
     */
    private void setLoadBannerMessage(@NonNull MaxJhBannerView bannerAdView, @NonNull MaxAd ad) {
        boolean isExploreLayerBanner = isStartExplore();
        // In explore mode auto refresh stays stopped so the layer keeps the ad it loaded for price
        // comparison.
        if (isExploreLayerBanner) {
            stopAutoRefresh(bannerAdView);
        }
        bannerAdView.removeLoadRunnable();
        bannerAdView.removeTimeOutRunnable();
        // Each new load clears the creative id and the failure count.
        bannerAdView.setCreativeId("");
        bannerAdView.setmBannerLoadName(ad.getNetworkName());
        bannerAdView.setEcpm(ad);
        bannerAdView.setLoadBanner(true);
        bannerAdView.setRequestFailureCount(0);
    }

    /**
     * 显示Banner广告
     */
    private void showBannerView(MaxJhBannerView maxJhBannerView) {
        log("real show showBannerView " + maxJhBannerView);
        if (maxJhBannerView == null) {
            return;
        }
        // Outside explore mode the explore layer is detached and its tasks are cancelled, leaving
        // only the main layer.
        if (!isStartExplore()) {
            removeBannerParentView(exploreBannerAdView);
            if (exploreBannerAdView != null) {
                exploreBannerAdView.removeTimeOutRunnable();
                exploreBannerAdView.removeLoadRunnable();
            }
            maxJhBannerView.removeTimeOutRunnable();
            maxJhBannerView.removeLoadRunnable();
            maxJhBannerView.setShowType(-1);
            // The floor is reset only when it is positive.
            if (maxJhBannerView.getFloorPrice() > 0) {
                maxJhBannerView.setBannerBackFloorPriceToMax(0);
            }
        }
        // The load flag is used up here, so revenue on refresh is reported only for the first show
        // of each load.
        if (maxJhBannerView.isLoadBanner()) {
            maxJhBannerView.setLoadBanner(false);
            maxJhBannerView.setRefreshNeedReportAdsRevenue(true);
        } else {
            maxJhBannerView.setRefreshNeedReportAdsRevenue(false);
        }
        // The root view is created once and attached only if it has no parent. If mBannerContainer
        // is null, it stays detached.
        if (bannerRootView == null) {
            bannerRootView = new ClickPositionTracker(mContext);
        }
        log(" showBannerView " + maxJhBannerView);
        if ((ViewGroup) bannerRootView.getParent() == null) {
            if (mBannerContainer != null) {
                mBannerContainer.addView(bannerRootView);
            }
        }
        ViewGroup viewGroup = (ViewGroup) maxJhBannerView.getParent();
        RelativeLayout.LayoutParams layoutParams = getBannerRootViewLayoutParams(maxJhBannerView.getmBannerLoadName());
        bannerRootView.setLayoutParams(layoutParams);
        // A banner that already has a parent is not moved into the root view.
        if (viewGroup == null) {
            bannerRootView.addView(maxJhBannerView);
        }
        maxJhBannerView.setVisibility(View.VISIBLE);

        if (!isStartExplore()) {
            startAutoRefresh(maxJhBannerView);
        }
    }

    /**
     * 探测模式下显示Banner：展示出价最高的一层，另一层以更高的底价继续探测
     */
    private void showExploreBannerView(int mBannerPosition) {
        mGameShowBanner = true;
        this.mBannerPosition = mBannerPosition;
        isNeedLoadOnceShow = true;
        if (mDAUBannerConfig != null && mDAUBannerListener != null) {
            bannerAdView = checkExploreBannerView(bannerAdView, false);
            exploreBannerAdView = checkExploreBannerView(exploreBannerAdView, true);
            log(" showExploreBannerView bannerAdView " + bannerAdView);
            log(" showExploreBannerView exploreBannerAdView " + exploreBannerAdView);
            showBannerAdView = getBestPriceBannerView();
            if (showBannerAdView.isLoadBanner()) {
                double ecpm = showBannerAdView.getEcpm();
                bannerAdView.setCurrentShowBannerEcpm(ecpm);
                exploreBannerAdView.setCurrentShowBannerEcpm(ecpm);
                MaxJhBannerView otherBannerView;
                if (showBannerAdView.isExploreBanner()) {
                    otherBannerView = bannerAdView;
                } else {
                    otherBannerView = exploreBannerAdView;
                }
                otherBannerView.setRequestFailureCount(0);
                // An ecpm flagged as a meta error price gets no markup, so the other layer's floor
                // starts from the shown ecpm itself.
                double coefficient = showBannerAdView.isMetaErrorPrice() ? 0.0 : exploreCoefficient;
                // For example, ecpm 2.0 with coefficient 0.2 passes 2.4 to getEffectivePrice.
                double effectivePrice = getEffectivePrice(ecpm * (coefficient + 1.0));
                // When explore_floor is missing, exploreFloor is -1, so any non-negative effective
                // price raises the other layer's floor.
                if (effectivePrice >= exploreFloor) {
                    otherBannerView.setShowType(1);
                    otherBannerView.setBannerBackFloorPriceToMax(effectivePrice);
                } else {
                    otherBannerView.setShowType(-1);
                    if (otherBannerView.getFloorPrice() > 0) {
                        otherBannerView.setBannerBackFloorPriceToMax(0);
                    }
                }
                putBannerLoadRunnable(otherBannerView, 3000L, true);
                // banRefreshTime is in seconds. For example, 15 becomes 15000 ms, and 10000 ms is
                // the fallback.
                putRefreshBannerRunnable(PriceFormatter.toLong(mDAUBannerConfig.banRefreshTime * 1000.0, 10000L));
                // This flag stays true only on the branch where no banner had loaded yet.
                isNeedLoadOnceShow = false;
                if (MaxNetworkUtils.isMaxApplovin(showBannerAdView.getmBannerLoadName())) {
                    reportShowAd(mDAUBannerConfig, false);
                } else if (MaxNetworkUtils.isMaxApplovinExchange(showBannerAdView.getmBannerLoadName())) {
                    reportShowAd(mDAUBannerConfig, true);
                }
            } else {
                showBannerAdView.removeLoadRunnable();
                log(" load Banner loadRunnable " + showBannerAdView);
                showBannerAdView.loadAd();
            }
            showBannerView(showBannerAdView);
        }
    }

    /**
     * 接口平台的广告展示时上报
     */
    private void tryReportApiAdsShow(AdzInfo platConfig, String childPlacementId, String pid) {
        if (platConfig != null && PlatformUtils.getRealPlatId(platConfig.platformId) == 528) {
            log(" tryReportApiAdsShow childPlacementId " + childPlacementId + " pid " + pid);
            ReportManager2.getInstance().reportShowAd(childPlacementId, "", pid);
        }
    }

    /**
     * 从 Banner 配置中读取探测参数
     */
    private void upDateExploreMessage() {
        // Without a banner config the empty map gives the defaults: coefficient 0, no continued
        // exploring, floor -1.
        HashMap<String, String> customParams = new HashMap<>();
        if (mDAUBannerConfig != null) {
            customParams = mDAUBannerConfig.customParams;
        }
        exploreCoefficient = PriceFormatter.toDouble(customParams.get("set_fixed_price"), 0.0);
        continueExplore = TextUtils.equals(customParams.get("continue_explore"), "1");
        exploreFloor = PriceFormatter.toDouble(customParams.get("explore_floor"), -1.0);
        log(" exploreCoefficient " + exploreCoefficient
                + " continueExplore " + continueExplore + " exploreFloor " + exploreFloor);
    }

    @Override
    public int getBannerHeight() {
        // The stored height is used only when it is positive.
        if (mBannerHeight > 0) {
            return mBannerHeight;
        }
        return super.getBannerHeight();
    }

    /**
     * 上报广告事件
     */
    public void adsOnNewEvent(int type, AdzBaseConfig adzConfig) {
        HashMap<String, Object> map = createBaseNewEvent(adzConfig);
        map.put("jhsdk", "max");
        // Base params are put in after "jhsdk", so a base param with the same key replaces it.
        map.putAll(StatisticFilter.getInstance().getBaseParams());
        // type indexes excludedKeys and must be inside its bounds.
        AppInitHelper.reportEvent(ConfigConstants.excludedKeys[type], map, 1, 4);
    }

    public void adsOnNewEventError(int type, AdzBaseConfig adzConfig, int errorCode, String message) {
        adsOnNewEventError(type, adzConfig, errorCode, message, false);
    }

}
