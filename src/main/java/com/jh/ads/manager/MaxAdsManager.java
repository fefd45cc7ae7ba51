package com.jh.ads.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.common.common.utils.AppInitHelper;
import com.synovan.adapters.MaxJhBannerView;
import com.jh.bean.MaxPriceBean;
import com.jh.sdk.AdzManager;
import com.jh.sdk.GameParamProvider;
import com.ads.utils.AdSensitivityManager;
import com.ads.utils.MaxNetworkUtils;
import com.ads.utils.FullScreenViewUtil;
import com.ads.utils.LogUtil;
import com.jh.view.ClickPositionTracker;

import java.util.HashMap;
import java.util.Map;

import app.ads.bridge.StatisticFilter;

import lorveno.AdzBaseConfig;
import lorveno.AdzInfo;
import lorveno.BannerAdzConfig;
import lorveno.InterstitialAdzConfig;
import lorveno.RewardAdzConfig;
import lorveno.SplashAdzConfig;

import events.AdEventNames;

import listeners.AdListener2;
import listeners.BannerListener;
import listeners.SplashAdListener;

/**
 * Max mediation adapter holding one loaded ad per slot: interstitial, in-game interstitial, video,
 * custom video, splash and banner. Each slot has its own listener, config and close guard.
 */
public class MaxAdsManager extends BaseAdAdapter {
    private static int PLATFORM = 760;
    private static int PLATFORM_EXCHANGE = 805;
    private static String TAG = "DAUAdsManagerMAX ";
    private static volatile MaxAdsManager instance;
    private MaxJhBannerView bannerAdView;
    private ClickPositionTracker bannerRootView;
    private SplashAdzConfig coldDAUSplashConfig;
    private MaxAppOpenAd coldMaxAppOpenAd;
    private SplashAdListener coldSplashListener;
    private String coldSplashLoadName;
    private MaxPriceBean coldSplashShowPlatJhPriceBean;
    private double coldSplashStartTime;
    private MaxRewardedAd customRewardedAd;
    private String customVideoMediationUniqueId;
    private MaxJhBannerView exploreBannerAdView;
    private String gameInterMediationUniqueId;
    private MaxPriceBean hotSplashShowPlatJhPriceBean;
    private MaxPriceBean int5ShowPlatJhPriceBean;
    private MaxPriceBean intShowPlatJhPriceBean;
    private String interMediationUniqueId;
    private MaxInterstitialAd interstitialAd;
    private MaxInterstitialAd interstitialGamePlayAd;
    private volatile boolean isNeedLoadOnceShow;
    private RelativeLayout mBannerContainer;
    private int mBannerHeight;
    private int mBannerPosition;
    private Context mContext;
    private String mCustomVideoLoadName;
    private BannerAdzConfig mDAUBannerConfig;
    private BannerListener mDAUBannerListener;
    private RewardAdzConfig mDAUCustomVideoConfig;
    private AdListener2 mDAUCustomVideoListener;
    private InterstitialAdzConfig mDAUInterstitialConfig;
    private InterstitialAdzConfig mDAUInterstitialGamePlayConfig;
    private AdListener2 mDAUInterstitialGamePlayListener;
    private AdListener2 mDAUInterstitialListener;
    private SplashAdzConfig mDAUSplashConfig;
    private RewardAdzConfig mDAUVideoConfig;
    private AdListener2 mDAUVideoListener;
    private boolean mGameShowBanner;
    private String mIntersGamePlayLoadName;
    private String mIntersLoadName;
    private ShowTimeoutHandler mShowTimeoutHandler;
    private String mSplashLoadName;
    private String mVideoLoadName;
    private MaxRewardedAd rewardedAd;
    private MaxJhBannerView showBannerAdView;
    private MaxPriceBean video3ShowPlatJhPriceBean;
    private String videoMediationUniqueId;
    private MaxPriceBean videoShowPlatJhPriceBean;
    private String ZMaticooNetWorkName = "ZMaticoo";
    private String bannerUnionId = "";
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int DELAY_TIME = 30000;
    private boolean canReportClick = false;
    private boolean canReportVideoCompleted = false;
    private boolean isVideoClose = false;
    private boolean isInterClose = false;
    private boolean isInterGamePlayClose = false;
    private boolean isCustomVideoClose = false;
    private HashMap<AdzBaseConfig, String> creativeIdMap = new HashMap<>();
    private int reloadAdType = 1;
    private double interStartTime = System.currentTimeMillis();
    private double interGamePlayStartTime = System.currentTimeMillis();
    private double videoStartTime = System.currentTimeMillis();
    private double splashStartTime = System.currentTimeMillis();
    private double customVideoStartTime = System.currentTimeMillis();
    private final double limitTime;
    private FullScreenViewUtil fullScreenViewUtil;
    private int reloadInterCount;
    private int reloadGamePlayInterCount;
    private long videoShowTime;
    private long interShowTime;//记录插屏展示的时间
    private boolean stopLoadInter;//是否停止加载插屏
    private boolean stopLoadVideo;//是否停止加载视频
    private boolean stopLoadGameInter;//是否停止加载游戏中插屏
    private boolean stopLoadCusVideo;//是否停止加载自定义视频
    private boolean isVideoLoad;//视频广告是否加载成功
    private boolean isEnterGame;
    private Map<AdzBaseConfig, AdzInfo> networkPlatConfigs;
    private volatile boolean isRequestInterstitial;
    private volatile boolean isRequestGameInterstitial;
    private volatile boolean isRequestVideo;
    private volatile boolean isRequestVideo3;
    private double exploreCoefficient;
    private boolean continueExplore;
    private double exploreFloor;
    private final int EXPLORE_SHOW_REQUEST_INTERVAL;
    private final int EXPLORE_FAILURE_REQUEST_INTERVAL;
    private double int1Ecpm;
    private double int5Ecpm;
    private double video1Ecpm;
    private double video3Ecpm;
    private Runnable showCacheBannerRunnable;
    private int reloadVideoCount;
    private int reloadCustomVideoCount;

    /**
     * Load and explore state starts cleared. A show interval of 3000 and a failure interval of
     * 1000 are used for explore requests.
     */
    private MaxAdsManager() {
        limitTime = 5 * 60.0;
        fullScreenViewUtil = null;
        reloadInterCount = 0;
        reloadGamePlayInterCount = 0;
        videoShowTime = 0L;
        interShowTime = 0L;
        stopLoadInter = false;
        stopLoadVideo = false;
        stopLoadGameInter = false;
        stopLoadCusVideo = false;
        isVideoLoad = false;
        isEnterGame = false;

        networkPlatConfigs = new HashMap<>();

        isRequestInterstitial = false;
        isRequestGameInterstitial = false;
        isRequestVideo = false;
        isRequestVideo3 = false;
        exploreCoefficient = 0;
        continueExplore = false;
        exploreFloor = -1d;
        EXPLORE_SHOW_REQUEST_INTERVAL = 3000;
        EXPLORE_FAILURE_REQUEST_INTERVAL = 1000;
        int1Ecpm = 0;
        int5Ecpm = 0;
        video1Ecpm = 0;
        video3Ecpm = 0;
        // Explore mode and mGameShowBanner are read when the runnable runs, not when it is posted.
        // If the game hid the banner in the meantime, nothing is shown.
        showCacheBannerRunnable = new Runnable() {
            @Override
            public void run() {
                log(" showCacheBannerRunnable isStartExplore " + isStartExplore() + " mGameShowBanner " + mGameShowBanner);
                if (isStartExplore() && mGameShowBanner) {
                    showExploreBannerView(mBannerPosition);
                }
            }
        };
        reloadVideoCount = 0;
        reloadCustomVideoCount = 0;
    }

    private void adsOnAdShowNewEvent(AdzBaseConfig adzBaseConfig) {
        // A video config shown as an interstitial is reported as insert_show instead of
        // app_ad_show.
        if (isVideoToInt(adzBaseConfig)) {
            adsOnInsertShowNewEvent(adzBaseConfig);
            return;
        }
        HashMap<String, Object> map = createBaseNewEvent(adzBaseConfig);
        map.put("jhsdk", "max");
        map.put("adz_type", adzBaseConfig.adzType);
        map.put("creative_id_sdk", getCreative(adzBaseConfig));
        LogUtil.LogDByDebug("DAUAdsManagerAdmob app_ad_show creativeId: " + getCreative(adzBaseConfig));
        map.putAll(GameParamProvider.getInstance().getGameValueParam(adzBaseConfig.adzCode));
        AppInitHelper.onNewEvent(AdEventNames.EVENTS[2], map, 1, 4);
    }

    private void adsOnClickNewEvent(AdzBaseConfig adzBaseConfig, int isNotCheat) {

        HashMap<String, Object> map = createBaseNewEvent(adzBaseConfig);
        map.put("jhsdk", "max");
        String creativeId = getCreative(adzBaseConfig);
        // While exploring, a click on an explore banner is attributed to that banner's own
        // creative id, not the one stored for the config.
        if (isStartExplore() && showBannerAdView != null && showBannerAdView.isExploreBanner()) {
            creativeId = showBannerAdView.getCreativeId();
        }
        map.put("creative_id_sdk", creativeId);
        map.put("reClick", isNotCheat);
        LogUtil.LogDByDebug("DAUAdsManagerMax app_ad_click creativeId: " + creativeId + " reClick(0 去重之后的点击，1 未去重部分点击) " + isNotCheat);
        map.putAll(GameParamProvider.getInstance().getGameValueParam(adzBaseConfig.adzCode));
        AppInitHelper.onNewEvent(AdEventNames.EVENTS[3], map, 1, 4);

    }

    private void adsOnInsertCloseNewEvent(AdzBaseConfig adzBaseConfig) {
        // An interstitial shown as a video gets no insert_close event; its close is reported as a
        // video completion instead.
        if (isIntToVideo(adzBaseConfig)) {
            return;
        }

        HashMap<String, Object> map = createBaseNewEvent(adzBaseConfig);
        if (!TextUtils.isEmpty(AdzManager.getInstance().mInterName)) {
            map.put("inter_name", AdzManager.getInstance().mInterName);
        }
        if (StatisticFilter.getInstance().getModeDifficulty() != -1) {
            map.put("mode_difficulty", StatisticFilter.getInstance().getModeDifficulty());
        }
        AdSensitivityManager.getInstance().attachReportProps(map, getNewEventAdzCode(adzBaseConfig));
        map.putAll(GameParamProvider.getInstance().getGameParam(adzBaseConfig.adzCode));
        map.putAll(StatisticFilter.getInstance().getEventProperties());

        AppInitHelper.onNewEvent("insert_close", map, 1, 4);
    }

    private void adsOnInsertShowNewEvent(AdzBaseConfig adzBaseConfig) {
        // An interstitial config shown as a video is reported through the ad-show path instead of
        // insert_show.
        if (isIntToVideo(adzBaseConfig)) {
            adsOnAdShowNewEvent(adzBaseConfig);
            return;
        }

        HashMap<String, Object> map = createBaseNewEvent(adzBaseConfig);
        map.put("creative_id_sdk", getCreative(adzBaseConfig));
        if (StatisticFilter.getInstance().getModeDifficulty() != -1) {
            map.put("mode_difficulty", StatisticFilter.getInstance().getModeDifficulty());
        }
        String levelName = StatisticFilter.getInstance().getGameLevelName();
        if (!TextUtils.isEmpty(levelName)) {
            map.put("mode_level_name", levelName);
        }
        LogUtil.LogDByDebug("DAUAdsManagerAdmob insert_show creativeId: " + getCreative(adzBaseConfig));
        if (!TextUtils.isEmpty(AdzManager.getInstance().mInterName)) {
            map.put("inter_name", AdzManager.getInstance().mInterName);
        }
        AdSensitivityManager.getInstance().attachReportProps(map, getNewEventAdzCode(adzBaseConfig));
        map.putAll(GameParamProvider.getInstance().getGameValueParam(adzBaseConfig.adzCode));
        map.putAll(StatisticFilter.getInstance().getEventProperties());
        AppInitHelper.onNewEvent("insert_show", map, 1, 4);
    }

    // Interstitial level is reported for interstitials and for videos shown as interstitials
    private boolean canReportInterLevel(AdzBaseConfig adzBaseConfig) {
        if (!isIntToVideo(adzBaseConfig)) {
            int adzType = adzBaseConfig.adzType;
            if (adzType == 1 || isVideoToInt(adzBaseConfig)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reuses the given banner view or creates one, and always returns it detached from any parent,
     * ready to be added to a new container.
     */
    private MaxJhBannerView checkExploreBannerView(MaxJhBannerView maxJhBannerView, boolean isExploreBanner) {
        if (maxJhBannerView == null) {
            maxJhBannerView = createBannerAdView(isExploreBanner);
        }
        clearBannerAdView(maxJhBannerView);
        return maxJhBannerView;
    }

    /**
     * Drops the stored creative id so the next show of this config does not report a stale one.
     */
    private void cleanCreativeId(AdzBaseConfig adzConfig) {
        if (creativeIdMap != null && adzConfig != null) {
            creativeIdMap.remove(adzConfig);
        }
    }

    /**
     * Android rejects adding a view that still has a parent, so the banner is removed from its
     * current parent first. A null view or a view with no parent is left alone.
     */
    private void clearBannerAdView(View bannerAdView) {
        if (bannerAdView != null) {
            if (bannerAdView.getParent() != null) {
                ((ViewGroup) bannerAdView.getParent()).removeView(bannerAdView);
            }
        }
    }

    private void clearBannerRootView() {
        if (mBannerContainer != null) {
            mBannerContainer.removeAllViews();
        }
    }

    /**
     * Handles the custom video close. Its listener gets the config's adzCode for the reward but
     * the fixed "VIDEO3" name for the close.
     */
    private void closeCustomVideo(boolean isCanReportClick) {
        // The next custom video load starts before the close guard, so a repeated close callback
        // still triggers a reload while reporting and listener calls happen only once.
        loadCustomVideoAds();

        // Only the first close after a show reports and notifies; the flag must be cleared before
        // the next show, or later closes will skip all of this.
        if (isCustomVideoClose) {
            return;
        }

        log("close custom video");
        isCustomVideoClose = true;

        // The reward is granted only when the close may count as a click and the config is a real
        // video, not a video shown as an interstitial.
        if (isCanReportClick) {
            reportClickAdCoverView(mCustomVideoLoadName, mDAUCustomVideoConfig);
            if (!isVideoToInt(mDAUCustomVideoConfig)) {
                reportVideoCompleted(mDAUCustomVideoConfig, false);
                mDAUCustomVideoListener.onVideoRewarded(mDAUCustomVideoConfig.adzCode, "");
            }
        }

        removeFullScreenView();

        // Close duration is reported only when the video came from the main Max network.
        if (MaxNetworkUtils.isMaxMainNetWorkName(mCustomVideoLoadName)) {
            LogUtil.LogDByDebug("MAX custom video 主平台关闭时长上报");
            reportVideoCloseTime(mDAUCustomVideoConfig);
        }

        mDAUCustomVideoListener.onCloseAd("VIDEO3");
    }

    private void closeInter(InterstitialAdzConfig adzConfig, String platName, boolean isCanReportClick) {
        // The reload runs before the guard, so duplicate close callbacks from the SDK still keep
        // the interstitial pipeline loading.
        loadInterAds();

        if (isInterClose) {
            return;
        }
        isInterClose = true;
        if (isCanReportClick) {
            reportClickAdCoverView(platName, adzConfig);
        }

        removeFullScreenView();

        // Close time, the insert_close event and the int-to-video completion are reported only
        // when the ad came from the main Max network.
        if (MaxNetworkUtils.isMaxMainNetWorkName(platName)) {
            reportInterCloseTime(adzConfig);
            adsOnInsertCloseNewEvent(adzConfig);
            // An interstitial shown as a video also counts as a completed video; the flag tells
            // whether it was served through the AppLovin exchange.
            if (isIntToVideo(adzConfig)) {
                reportVideoCompleted(adzConfig, MaxNetworkUtils.isMaxApplovinExchange(platName));
            }
        }

        mDAUInterstitialListener.onCloseAd(adzConfig.adzCode);
    }

    /**
     * Same flow as closeInter, but for the in-game interstitial slot, with its own close flag and
     * listener.
     */
    private void closeInterGamePlay(InterstitialAdzConfig adzConfig, String platName, boolean isCanReportClick) {
        loadGamePlayInters();

        if (isInterGamePlayClose) {
            return;
        }
        isInterGamePlayClose = true;
        if (isCanReportClick) {
            reportClickAdCoverView(platName, adzConfig);
        }

        removeFullScreenView();

        if (MaxNetworkUtils.isMaxMainNetWorkName(platName)) {
            reportInterCloseTime(adzConfig);
            adsOnInsertCloseNewEvent(adzConfig);

            if (isIntToVideo(adzConfig)) {
                reportVideoCompleted(adzConfig, MaxNetworkUtils.isMaxApplovinExchange(platName));
            }
        }

        mDAUInterstitialGamePlayListener.onCloseAd(adzConfig.adzCode);
    }

    private void closeVideo(boolean isCanReportClick) {
        // The reload starts before the guard, so a second close callback still requests a new
        // video.
        loadVideoAds();

        if (isVideoClose) {
            return;
        }

        log("close video");
        isVideoClose = true;

        // Here the reward goes to the listener before the close callback at the end, so the
        // listener sees onVideoRewarded first.
        if (isCanReportClick) {
            reportClickAdCoverView(mVideoLoadName, mDAUVideoConfig);
            if (!isVideoToInt(mDAUVideoConfig)) {
                reportVideoCompleted(mDAUVideoConfig, false);
                mDAUVideoListener.onVideoRewarded("VIDEO", "");
            }
        }
        // The video is marked not loaded and the start time reset, so the next load's timing is
        // measured from this close.
        isVideoLoad = false;

        videoStartTime = System.currentTimeMillis();
        if (MaxNetworkUtils.isMaxMainNetWorkName(mVideoLoadName)) {
            LogUtil.LogDByDebug("MAX video 主平台关闭时长上报");
            reportVideoCloseTime(mDAUVideoConfig);
        }

        removeFullScreenView();
        mDAUVideoListener.onCloseAd("VIDEO");
    }
}
