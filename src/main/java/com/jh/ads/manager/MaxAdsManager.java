/*
 * Runs the AppLovin MAX mediation SDK for a banner, two interstitial slots, two rewarded-video
 * slots, and hot and cold app-open splash ads, and turns the SDK callbacks into server reports and
 * analytics events. The host first calls the init methods, which store a config and a listener per
 * slot. The load methods then build each MAX ad object once, attach load, revenue and creative-id
 * listeners, and queue a request. The show methods place a full-screen cover, arm a timeout
 * message that ShowTimeoutHandler reports unless the display callback cancels it, and hand the
 * ready ad to the SDK. Per-slot state (load names, cached eCPMs, price beans, close and request
 * flags, creativeIdMap) is shared between these callbacks and the show and close paths. When the
 * banner config sets a positive explore coefficient, the banner runs as two views whose floor
 * prices are raised against each other instead of one auto-refreshing view.
 */
package com.jh.ads.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.ads.utils.AdPriceTracker;
import com.ads.utils.AdRevenueReporter;
import com.ads.utils.AdSensitivityManager;
import com.ads.utils.AdShowCounter;
import com.ads.utils.AdsUtil;
import com.ads.utils.FullScreenViewUtil;
import com.ads.utils.LogUtil;
import com.ads.utils.LogUtils;
import com.ads.utils.MaxBiddingHelper;
import com.ads.utils.MaxNetworkUtils;
import com.ads.utils.OnlineParamsProvider;
import com.ads.utils.ReflectUtils;
import com.adv.core.AdsManager;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdViewConfiguration;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.common.common.AppConfig2;
import com.common.common.UserApp;
import com.common.common.UserAppHelper;
import com.common.common.utils.AppInitHelper;
import com.common.common.utils.DebugFlags;
import com.common.common.utils.DisplayUtils;
import com.common.common.utils.PriceFormatter;
import com.jh.bean.MaxPriceBean;
import com.jh.report.LevelReporter;
import com.jh.report.ReportManager2;
import com.jh.sdk.AdzManager;
import com.jh.sdk.DauShowAdsManager;
import com.jh.sdk.GameParamProvider;
import com.jh.view.ClickPositionTracker;
import com.synovan.adapters.AdInitManager;
import com.synovan.adapters.AmazonAdapterHelper;
import com.synovan.adapters.AppOpenAdManager;
import com.synovan.adapters.BaseAdapter;
import com.synovan.adapters.BaseInitManager;
import com.synovan.adapters.MaxJhBannerView;
import com.synovan.adapters.MaxReportPid;
import sdk.bridge.MaxAdFetcherBridge;

import adlistener.AdListener2;
import adlistener.BannerListener;
import adlistener.HotSplashListener;
import adlistener.SplashAdListener;
import app.ads.bridge.StatisticFilter;
import app.config.ConfigConstants;
import events.AdEventNames;
import lorveno.AdzBaseConfig;
import lorveno.AdzInfo;
import lorveno.BannerAdzConfig;
import lorveno.InterstitialAdzConfig;
import lorveno.RewardAdzConfig;
import lorveno.SplashAdzConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class MaxAdsManager extends BaseAdAdapter {

    /**
     * Platform id written as platformId in reports for the main MAX network names, and the
     * fallback platform id when a loaded ad maps to no AdzInfo.
     */
    private static int PLATFORM = 760;
    /**
     * Platform id reported for the exchange network name; each map built here with this id also
     * gets isSubPlat 3 and pPlatId set to PLATFORM.
     */
    private static int PLATFORM_EXCHANGE = 805;
    private static String TAG = "DAUAdsManagerMAX ";
    /**
     * Lazily created shared instance handed out by getInstance.
     */
    private static volatile MaxAdsManager instance;
    /**
     * Main banner view, built with plat id 760. In explore mode it is the non-explore layer,
     * paired with exploreBannerAdView. It is destroyed and set to null when reSetBannerConfig
     * drops or changes the banner config.
     */
    private MaxJhBannerView bannerAdView;
    /**
     * Wrapper view added once to mBannerContainer; the banner being shown sits inside it and is
     * positioned through its layout params.
     */
    private ClickPositionTracker bannerRootView;
    private SplashAdzConfig coldDAUSplashConfig;
    /**
     * Cold-start app-open ad, replaced by a new object on each loadColdSplashAd call;
     * showColdSplash refuses to show while it or coldSplashListener is null.
     */
    private MaxAppOpenAd coldMaxAppOpenAd;
    private SplashAdListener coldSplashListener;
    /**
     * Network name of the last loaded cold splash ad. It chooses the report platform and whether a
     * show timeout is armed.
     */
    private String coldSplashLoadName;
    /**
     * Price data of the loaded cold splash ad; its second-price values go into the revenue report,
     * and 0.0 is sent while it is null.
     */
    private MaxPriceBean coldSplashShowPlatJhPriceBean;
    /**
     * Wall-clock millisecond time of the cold splash request, used for fill and back times.
     */
    private double coldSplashStartTime;
    /**
     * Rewarded ad for the VIDEO3 slot, created once in loadCustomVideo and reused afterwards.
     */
    private MaxRewardedAd customRewardedAd;
    /**
     * Fresh random id for each VIDEO3 request, passed to the SDK as the local extra parameter
     * mediation_unique_id.
     */
    private String customVideoMediationUniqueId;
    /**
     * Second banner layer, built with plat id 76001 and only through checkExploreBannerView, so it
     * exists only after an explore-mode show.
     */
    private MaxJhBannerView exploreBannerAdView;
    private String gameInterMediationUniqueId;
    /**
     * Price data of the loaded hot splash ad, feeding second-price fields of its revenue report.
     */
    private MaxPriceBean hotSplashShowPlatJhPriceBean;
    private MaxPriceBean int5ShowPlatJhPriceBean;
    /**
     * Price data of the loaded INTERSTITAL ad. It is used for revenue second prices and for
     * getIntVideoSecondPrice, and replaced on each successful load.
     */
    private MaxPriceBean intShowPlatJhPriceBean;
    private String interMediationUniqueId;
    /**
     * Interstitial for the INTERSTITAL slot, created once in loadInterstitial.
     */
    private MaxInterstitialAd interstitialAd;
    /**
     * Interstitial for the INTERSTITAL5 slot, created once in loadGamePlayInterstitial.
     */
    private MaxInterstitialAd interstitialGamePlayAd;
    /**
     * Set when an explore-mode show has been asked for, so the next banner onAdLoaded calls
     * showExploreBannerView. It is cleared after a loaded layer is shown, or when the banner is
     * hidden.
     */
    private volatile boolean isNeedLoadOnceShow;
    /**
     * Parent for banner views. It is taken from the layout given to the first initBanner call, or
     * else created and added to the activity content.
     */
    private RelativeLayout mBannerContainer;
    /**
     * Banner height in pixels from the last createBannerAdView; getBannerHeight falls back to the
     * superclass while it is 0.
     */
    private int mBannerHeight;
    /**
     * Requested banner position: 2 aligns to the top, and any other value aligns to the bottom.
     * Position 1 also gets an extra bottom margin for the two network names tested in
     * getBannerRootViewLayoutParams.
     */
    private int mBannerPosition;
    /**
     * Last context passed to an init method or startRquestAds. Banner sizing and every show call
     * cast it to Activity, so it must be one when those run.
     */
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
    /**
     * True once the game asked for a banner and false after hiddenBanner. A banner that loads
     * while it is false is hidden and its refresh stopped.
     */
    private boolean mGameShowBanner;
    private String mIntersGamePlayLoadName;
    private String mIntersLoadName;
    /**
     * Created in startRquestAds; until then postShowTimeout arms no timeouts.
     */
    private ShowTimeoutHandler mShowTimeoutHandler;
    private String mSplashLoadName;
    private String mVideoLoadName;
    private MaxRewardedAd rewardedAd;
    private MaxJhBannerView showBannerAdView;
    private MaxPriceBean video3ShowPlatJhPriceBean;
    private String videoMediationUniqueId;
    private MaxPriceBean videoShowPlatJhPriceBean;
    /**
     * Network name whose banner revenue is reported only after a display callback has been seen
     * for that view.
     */
    private String ZMaticooNetWorkName = "ZMaticoo";
    /**
     * Unit id the current main banner view was built with. reSetBannerConfig compares it with the
     * new config to decide whether to rebuild.
     */
    private String bannerUnionId = "";
    /**
     * Main-thread handler for delayed reloads and the cached-banner runnable.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Fixed retry delay in milliseconds (30 s) used when reloadAdType is 1.
     */
    private int DELAY_TIME = 30000;
    /**
     * Set by reportShowAd and cleared by the first counted click, so each show yields at most one
     * upType 4 click report. Later clicks only send the click event with reClick 1.
     */
    private boolean canReportClick = false;
    /**
     * Opened by reportShowAd and closed by the first reportVideoCompleted, so at most one
     * completion is reported per show.
     */
    private boolean canReportVideoCompleted = false;
    /**
     * Close guard for VIDEO. Both the SDK hidden callback and a touch on the full-screen cover
     * call closeVideo, so only the first call runs the close reports; showVideo resets it before
     * showing.
     */
    private boolean isVideoClose = false;
    private boolean isInterClose = false;
    private boolean isInterGamePlayClose = false;
    private boolean isCustomVideoClose = false;
    /**
     * Creative id per config, filled by the review listeners and removed on every new load of that
     * config. Explore banner ids are kept on the view instead.
     */
    private HashMap<AdzBaseConfig, String> creativeIdMap = new HashMap<>();
    /**
     * Retry strategy after a failed load: 1 waits DELAY_TIME, 2 uses exponential backoff, and
     * other values schedule no retry. startRquestAds overwrites it from online params.
     */
    private int reloadAdType = 1;
    /**
     * Request start times in epoch milliseconds stored as double. They are set when the queued
     * request actually fires and are read by the fill-time and back-time reports.
     */
    private double interStartTime = System.currentTimeMillis();
    private double interGamePlayStartTime = System.currentTimeMillis();
    private double videoStartTime = System.currentTimeMillis();
    private double splashStartTime = System.currentTimeMillis();
    private double customVideoStartTime = System.currentTimeMillis();
    private final double limitTime;
    private FullScreenViewUtil fullScreenViewUtil;
    /**
     * Consecutive load failures for INTERSTITAL, used as the backoff exponent and reset to 0 by a
     * successful load.
     */
    private int reloadInterCount;
    private int reloadGamePlayInterCount;
    /**
     * Epoch seconds when a video ad was displayed. 0 means no show is pending, so
     * reportVideoCloseTime reports nothing.
     */
    private long videoShowTime;
    private long interShowTime;//记录插屏展示的时间
    private boolean stopLoadInter;//是否停止加载插屏
    private boolean stopLoadVideo;//是否停止加载视频
    private boolean stopLoadGameInter;//是否停止加载游戏中插屏
    private boolean stopLoadCusVideo;//是否停止加载自定义视频
    private boolean isVideoLoad;//视频广告是否加载成功
    /**
     * Set by loadAdsFirstinit. The reSet config methods and loadCustomVideo start requests only
     * after it is true.
     */
    private boolean isEnterGame;
    /**
     * AdzInfo of the placement that won the last load per config, which may be null.
     * reportClickAdCoverView reads it to pick platform ids.
     */
    private Map<AdzBaseConfig, AdzInfo> networkPlatConfigs;
    /**
     * True from the moment a request is sent until its load or fail callback; getRequestAdsCount
     * reports it as 1 or 0.
     */
    private volatile boolean isRequestInterstitial;
    private volatile boolean isRequestGameInterstitial;
    private volatile boolean isRequestVideo;
    private volatile boolean isRequestVideo3;
    /**
     * Read from the banner param set_fixed_price; any value above 0 switches the banner to explore
     * mode.
     */
    private double exploreCoefficient;
    /**
     * True only when the banner param continue_explore is exactly "1". It allows one retry with a
     * lowered floor in loadFailureRequest.
     */
    private boolean continueExplore;
    /**
     * Minimum raised floor from explore_floor. The default of -1 lets any effective price (which
     * is at least 0) pass.
     */
    private double exploreFloor;
    private final int EXPLORE_SHOW_REQUEST_INTERVAL;
    private final int EXPLORE_FAILURE_REQUEST_INTERVAL;
    /**
     * Revenue of the loaded ad for each slot. Each is zeroed when a new request is queued and
     * taken by the matching show call, so one cached price is reported once.
     */
    private double int1Ecpm;
    private double int5Ecpm;
    private double video1Ecpm;
    private double video3Ecpm;
    /**
     * Re-runs explore banner selection when posted. It does nothing unless explore mode is on and
     * the game wants a banner, so a stale post has no effect.
     */
    private Runnable showCacheBannerRunnable;
    private int reloadVideoCount;
    private int reloadCustomVideoCount;

    /**
     * Slot codes used as switch labels in getRequestAdsCount; the same strings appear as literals
     * elsewhere.
     */
    private static final String VIDEO = "VIDEO";
    private static final String VIDEO3 = "VIDEO3";

    private static final String INTERSTITAL = "INTERSTITAL";


    private static final String INTERSTITAL5 = "INTERSTITAL5";

    /**
     * Private so getInstance is the only way in. exploreCoefficient starts at 0, so explore mode
     * stays off until upDateExploreMessage reads a positive coefficient.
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

    /**
     * Sends the ad-show analytics event with the creative id and game values. A video slot
     * converted to interstitial is handed to adsOnInsertShowNewEvent and reports insert_show
     * instead.
     */
    private void adsOnAdShowNewEvent(AdzBaseConfig adzBaseConfig) {
        if (isVideoToInt(adzBaseConfig)) {
            adsOnInsertShowNewEvent(adzBaseConfig);
            return;
        }
        HashMap<String, Object> map = createBaseNewEvent(adzBaseConfig);
        map.put("jhsdk", "max");
        map.put("adz_type", adzBaseConfig.adzType);
        // Null when no creative id has been stored for the config since its last load.
        map.put("creative_id_sdk", getCreative(adzBaseConfig));
        LogUtil.LogDByDebug("DAUAdsManagerAdmob app_ad_show creativeId: " + getCreative(adzBaseConfig));
        map.putAll(GameParamProvider.getInstance().getGameValueParam(adzBaseConfig.adzCode));
        AppInitHelper.reportEvent(AdEventNames.EVENTS[2], map, 1, 4);
    }

    /**
     * Sends the click analytics event. isNotCheat is 0 for the first counted click after a show
     * and 1 for repeated clicks.
     */
    private void adsOnClickNewEvent(AdzBaseConfig adzBaseConfig, int isNotCheat) {

        HashMap<String, Object> map = createBaseNewEvent(adzBaseConfig);
        map.put("jhsdk", "max");
        String creativeId = getCreative(adzBaseConfig);
        // Explore banners keep their creative id on the view rather than in creativeIdMap, so the
        // showing explore layer's id replaces the map lookup.
        if (isStartExplore() && showBannerAdView != null && showBannerAdView.isExploreBanner()) {
            creativeId = showBannerAdView.getCreativeId();
        }
        map.put("creative_id_sdk", creativeId);
        map.put("reClick", isNotCheat);
        LogUtil.LogDByDebug("DAUAdsManagerMax app_ad_click creativeId: " + creativeId + " reClick(0 去重之后的点击，1 未去重部分点击) " + isNotCheat);
        map.putAll(GameParamProvider.getInstance().getGameValueParam(adzBaseConfig.adzCode));
        AppInitHelper.reportEvent(AdEventNames.EVENTS[3], map, 1, 4);

    }

    /**
     * Sends insert_close with the interstitial name, difficulty and scene properties;
     * interstitials converted to video send nothing here.
     */
    private void adsOnInsertCloseNewEvent(AdzBaseConfig adzBaseConfig) {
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
        // Sensitivity properties are keyed by the code currently being shown, which can differ
        // from the config's own code.
        AdSensitivityManager.getInstance().attachReportProps(map, getNewEventAdzCode(adzBaseConfig));
        map.putAll(GameParamProvider.getInstance().getGameParam(adzBaseConfig.adzCode));
        map.putAll(StatisticFilter.getInstance().getEventProperties());

        AppInitHelper.reportEvent("insert_close", map, 1, 4);
    }

    /**
     * Sends insert_show for interstitial-type shows. An interstitial converted to video is handed
     * back to adsOnAdShowNewEvent.
     */
    private void adsOnInsertShowNewEvent(AdzBaseConfig adzBaseConfig) {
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
        AppInitHelper.reportEvent("insert_show", map, 1, 4);
    }

    // Interstitial level is reported for interstitials and for videos shown as interstitials
    private boolean canReportInterLevel(AdzBaseConfig adzBaseConfig) {
        // The isIntToVideo test comes first, so an adzType 1 interstitial converted to video
        // returns false.
        if (!isIntToVideo(adzBaseConfig)) {
            int adzType = adzBaseConfig.adzType;
            if (adzType == 1 || isVideoToInt(adzBaseConfig)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the given view, or a newly built one when it is null, always detached from any
     * parent so showBannerView can add it again.
     */
    private MaxJhBannerView checkExploreBannerView(MaxJhBannerView maxJhBannerView, boolean isExploreBanner) {
        if (maxJhBannerView == null) {
            maxJhBannerView = createBannerAdView(isExploreBanner);
        }
        clearBannerAdView(maxJhBannerView);
        return maxJhBannerView;
    }

    /**
     * Called on each load so a later revenue report cannot pick up the previous ad's creative id.
     */
    private void cleanCreativeId(AdzBaseConfig adzConfig) {
        if (creativeIdMap != null && adzConfig != null) {
            creativeIdMap.remove(adzConfig);
        }
    }

    private void clearBannerAdView(View bannerAdView) {
        if (bannerAdView != null) {
            if (bannerAdView.getParent() != null) {
                ((ViewGroup) bannerAdView.getParent()).removeView(bannerAdView);
            }
        }
    }

    /**
     * Removes everything from the container, bannerRootView included; showBannerView adds the root
     * back when it finds it without a parent.
     */
    private void clearBannerRootView() {
        if (mBannerContainer != null) {
            mBannerContainer.removeAllViews();
        }
    }

    /**
     * The reload is queued before the duplicate-close check, so it runs for both the overlay touch
     * and the SDK hidden callback.
     */
    private void closeCustomVideo(boolean isCanReportClick) {
        loadCustomVideoAds();

        if (isCustomVideoClose) {
            return;
        }

        log("close custom video");
        isCustomVideoClose = true;

        // isCanReportClick is true only for a touch on the full-screen cover. That touch is
        // reported as a cover click and, for a real rewarded slot, as a completed and rewarded
        // view.
        if (isCanReportClick) {
            reportClickAdCoverView(mCustomVideoLoadName, mDAUCustomVideoConfig);
            if (!isVideoToInt(mDAUCustomVideoConfig)) {
                reportVideoCompleted(mDAUCustomVideoConfig, false);
                mDAUCustomVideoListener.onVideoRewarded(mDAUCustomVideoConfig.adzCode, "");
            }
        }

        removeFullScreenView();

        // Show duration is reported only when the ad came from one of the main MAX network names.
        if (MaxNetworkUtils.isMaxMainNetWorkName(mCustomVideoLoadName)) {
            LogUtil.LogDByDebug("MAX custom video 主平台关闭时长上报");
            reportVideoCloseTime(mDAUCustomVideoConfig);
        }

        // The listener receives the literal slot code, not the config's adzCode.
        mDAUCustomVideoListener.onCloseAd("VIDEO3");
    }

    /**
     * Closes the INTERSTITAL slot: queues the next load, then runs close reporting once per show,
     * guarded by isInterClose.
     */
    private void closeInter(InterstitialAdzConfig adzConfig, String platName, boolean isCanReportClick) {
        loadInterAds();

        if (isInterClose) {
            return;
        }
        isInterClose = true;
        if (isCanReportClick) {
            reportClickAdCoverView(platName, adzConfig);
        }

        removeFullScreenView();

        // For main network names this reports the duration and insert_close. For an interstitial
        // converted to video it also reports a completion, which still needs
        // canReportVideoCompleted to be open.
        if (MaxNetworkUtils.isMaxMainNetWorkName(platName)) {
            reportInterCloseTime(adzConfig);
            adsOnInsertCloseNewEvent(adzConfig);
            if (isIntToVideo(adzConfig)) {
                reportVideoCompleted(adzConfig, MaxNetworkUtils.isMaxApplovinExchange(platName));
            }
        }

        mDAUInterstitialListener.onCloseAd(adzConfig.adzCode);
    }

    /**
     * Same close sequence as closeInter, for the INTERSTITAL5 slot and its own close guard.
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

    /**
     * Closes the VIDEO slot. The reload comes first, the body runs once per show, and the
     * listener's onCloseAd is the last step.
     */
    private void closeVideo(boolean isCanReportClick) {
        loadVideoAds();

        if (isVideoClose) {
            return;
        }

        log("close video");
        isVideoClose = true;

        if (isCanReportClick) {
            reportClickAdCoverView(mVideoLoadName, mDAUVideoConfig);
            if (!isVideoToInt(mDAUVideoConfig)) {
                reportVideoCompleted(mDAUVideoConfig, false);
                mDAUVideoListener.onVideoRewarded("VIDEO", "");
            }
        }
        // Cleared so showVideo's isVideoLoad fallback cannot reuse an ad that was already shown.
        isVideoLoad = false;

        // The queued load sets this again when its request actually fires.
        videoStartTime = System.currentTimeMillis();
        if (MaxNetworkUtils.isMaxMainNetWorkName(mVideoLoadName)) {
            LogUtil.LogDByDebug("MAX video 主平台关闭时长上报");
            reportVideoCloseTime(mDAUVideoConfig);
        }

        removeFullScreenView();
        mDAUVideoListener.onCloseAd("VIDEO");
    }

    @NonNull
    private MaxJhBannerView createBannerAdView(boolean isExploreBanner) {
        bannerUnionId = mDAUBannerConfig.adzUnionIdVals;

        int bannerHeight;
        MaxAdViewConfiguration adaptiveBannerConfiguration;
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
        // Marks the layer; getBestPriceBannerView and the click and creative-id paths tell the two
        // views apart through isExploreBanner.
        adView.setPlatId(isExploreBanner ? 76001 : 760);
        // A request timeout counts as a failure only in explore mode. It then retries through
        // loadFailureRequest with isBidding true, so auto-refresh is left running.
        adView.setBannerRequestListener(new MaxJhBannerView.RequestTimeOutListener() {
            @Override
            public void requestTimeOut() {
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
        // Only the main layer writes into creativeIdMap; every view also keeps its own id for
        // revenue and click reports.
        adView.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String s, @NonNull MaxAd maxAd) {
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
                // The fetcher bridge is handed each ad at the start of every banner callback.
                MaxAdFetcherBridge.getInstance().registerAd(maxAd);
                log(" onAdLoaded maxAd " + maxAd);
                log(" Banner onAdLoaded adView: " + adView);

                if (!adView.isExploreBanner()) {
                    cleanCreativeId(mDAUBannerConfig);
                }
                // Marks the view loaded, stores network and eCPM, clears pending load and timeout
                // runnables, and zeroes the failure count before anything below reads them.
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
                    // A load that finishes while the game has the banner hidden stays invisible
                    // and stops refreshing until the banner is shown again.
                    adView.setVisibility(View.GONE);
                    stopAutoRefresh(adView);
                } else {
                    if (isStartExplore()) {
                        // In explore mode a load shows a banner only if a show was requested while
                        // nothing was loaded. Otherwise the cached-banner runnable picks the best
                        // layer on its next run.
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

                // Request and success are counted only for main network names. Show is counted
                // here only outside explore mode, because showExploreBannerView reports explore
                // shows itself.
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
                // Maps the winning network placement to a report pid and its AdzInfo; both feed
                // the API show report and the price bean.
                String mMaxReportPid = MaxBiddingHelper.getInstance().getMaxBiddingReportPid(adView.getmBannerLoadName(), maxAd.getNetworkPlacement()
                        , mDAUBannerConfig, mDAUBannerConfig.adzUnionIdVals, false);
                AdzInfo VirIds = getVirIds(mMaxReportPid, maxAd.getAdUnitId());

                tryReportApiAdsShow(VirIds, mMaxReportPid, maxAd.getAdUnitId());
                reportBannerRotaRequestAd(mDAUBannerConfig, adView);
                reportRotaRequestAdSuccess(mDAUBannerConfig, adView.getBannerStartTime());
                MaxPriceBean bannerShowPlatJhPriceBean = AdsUtil.getInstance().getMaxPriceBean(maxAd, mDAUBannerConfig, false
                        , getMaxPricePlatId(VirIds), getMaxPriceAdzPlat(VirIds)
                        , maxAd.getRevenue());
                adView.setBannerShowPlatJhPriceBean(bannerShowPlatJhPriceBean);

                // Sends per-bidder win and lose prices from the price bean, subject to the
                // config's maxbid_report flag.
                reportMaxBidPriceRequestSuccess(bannerShowPlatJhPriceBean.getMaxPriceSuccessPlat(), mMaxReportPid, mDAUBannerConfig);

                //非探测期间记录横幅开始时间
                if (!isStartExplore() && !adView.isExploreBanner()) {
                    adView.setBannerStartTime(System.currentTimeMillis());
                }
                // Called on every load, refreshes included, so the listener hears both success and
                // show each cycle.
                mDAUBannerListener.onReceiveAdSuccess();
                mDAUBannerListener.onShowAd();
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                log(" Banner onAdLoadFailed : " + adView);
                // Marking the view unloaded keeps getBestPriceBannerView from picking it; the
                // failure count feeds the explore backoff.
                adView.setLoadBanner(false);
                adView.addRequestFailureCount();
                resetSdkRevenueCheckFlag(mDAUBannerConfig, adView);
                reportRequestAd(mDAUBannerConfig, false);
                reportRequestAdError(mDAUBannerConfig, false, error.getCode(), error.getMessage(), adView.getBannerStartTime());
                reportBannerRotaRequestAd(mDAUBannerConfig, adView);
                reportRotaRequestAdFail(mDAUBannerConfig, adView.getBannerStartTime());

                mDAUBannerListener.onReceiveAdFailed(" Banner FailedToLoad = " + error.getCode());
                // isBidding false, so in explore mode auto-refresh is stopped before the retry is
                // posted.
                loadFailureRequest(adView, false);
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                MaxAdFetcherBridge.getInstance().registerAd(maxAd);
                log(" Banner onAdDisplayed : adView " + adView);
                // Records the display so a ZMaticoo revenue already received can be reported now,
                // and a later one right away.
                adView.setBannerShowCallback(true);
                reportJhAdvPrice(mDAUBannerConfig, adView);
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                MaxAdFetcherBridge.getInstance().registerAd(maxAd);
                log(" Banner onAdHidden : adView " + adView);
                // Clearing the refresh flag first stops an onAdLoaded refresh from reporting the
                // same revenue again.
                adView.setRefreshNeedReportAdsRevenue(false);
                reportJhAdvPrice(mDAUBannerConfig, adView);
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                MaxAdFetcherBridge.getInstance().registerAd(maxAd);
                log(" Banner onAdClicked : " + adView);
                mDAUBannerListener.onClickAd();
                // reportClickAd counts only the first click after a show; the fallback event still
                // fires for repeats.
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
                // Processing is delayed 2 s on the main thread; the stored ad and flags are read
                // when the delay ends.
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
                                    // ZMaticoo revenue is reported here only if the display
                                    // callback already came; otherwise onAdDisplayed or onAdHidden
                                    // reports it later through reportJhAdvPrice. Other networks
                                    // report immediately.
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

        // Extra parameter asking the SDK for adaptive sizing on this view.
        adView.setExtraParameter("adaptive_banner", "true");

        //处理亚马逊
        AmazonAdapterHelper.getInstance().addMaxAmazonBanner(this.mContext, this.mDAUBannerConfig, adView);

        return adView;
    }

    private HashMap<String, Object> createBaseNewEvent(AdzBaseConfig adzBaseConfig) {
        // The literal 760 equals PLATFORM.
        return LevelReporter.newMediationEventReportParamsMap(adzBaseConfig, 760);
    }

    private HashMap<String, Object> getReportMap(AdzBaseConfig adzBaseConfig) {
        // Base map for server reports; every caller adds platformId and upType itself.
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
                    DisplayUtils.dp2px(mContext, 360.0F), mBannerHeight);
        }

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

    private String getCreative(AdzBaseConfig adzBaseConfig) {
        // Returns null when the config has no stored id; reportPrice turns an empty or null id
        // into "UNKNOWN".
        if (creativeIdMap != null) {
            return creativeIdMap.get(adzBaseConfig);
        }
        return "";
    }

    public static BaseAdAdapter getInstance() {
        // Created lazily on first call without locking.
        if (instance == null) {
            instance = new MaxAdsManager();
        }
        return instance;
    }

    private MaxJhBannerView getBestPriceBannerView() {
        // Both views must exist, which showExploreBannerView ensures first. If exactly one is
        // loaded it wins. If neither is loaded the main view is returned. If both are loaded the
        // higher eCPM wins and a tie keeps the main view, so explore 1.2 against main 1.0 returns
        // the explore view and 1.0 against 1.0 returns the main one.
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
        // Returns null for an empty or unknown type, which makes getIntVideoSecondPrice return
        // null.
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
        // Built with mContext on first use and reused for every later show.
        if (fullScreenViewUtil == null) {
            fullScreenViewUtil = new FullScreenViewUtil(mContext);
        }
        return fullScreenViewUtil;
    }

    //根据广告位类型取对应的加载名
    private String getLoadName(String adzType) {
        // Returns "" for an empty or unknown type, so notifyTryShowResult then passes an empty
        // load name.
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
        // Code of the placement currently being shown for this config, as tracked by
        // DauShowAdsManager.
        return DauShowAdsManager.getInstance().getCurrentShowAdsCode(adzBaseConfig.adzCode);
    }

    private double getEffectivePrice(double revenue) {
        // Clamps negative prices to 0. With coefficient 1.5 and a shown eCPM of 2.0, (1 - 1.5) ×
        // 2.0 = -1.0 becomes 0.
        if (revenue < 0) {
            return 0;
        }
        return revenue;
    }

    private int getMaxPricePlatId(AdzInfo adzInfo) {
        // PLATFORM is used when the loaded placement maps to no AdzInfo.
        if (adzInfo == null) return PLATFORM;
        else return adzInfo.platformId;
    }

    private int getMaxPriceAdzPlat(AdzInfo adzInfo) {
        // The value 41 is the fallback adz plat when no AdzInfo was found.
        if (adzInfo == null) return 41;
        else return adzInfo.adzPlat;
    }

    private AdzInfo getVirIds(String mMaxPricePid, String adUnitId) {
        // Looks up the AdzInfo only when both the report pid and the ad unit id are non-empty;
        // otherwise it returns null.
        if (!TextUtils.isEmpty(mMaxPricePid) && !TextUtils.isEmpty(adUnitId)) {
            return MaxBiddingHelper.getInstance().getMaxVirIdsByUnitid(mMaxPricePid, adUnitId);
        } else {
            return null;
        }
    }

    private HashMap<String, Object> getMaxPriceExtraMessage(String loadName, String mMaxPricePid, String mMaxReportPid) {
        // Builds the platform fields for one bidder entry. The main network name gets PLATFORM.
        // The exchange name gets PLATFORM_EXCHANGE as a sub-platform. Any other network is looked
        // up by placement and unit id and included only when its AdzInfo has bidding 1. A null
        // result makes the caller skip the entry.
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

    private void initBannerRootViewIfNeed(ViewGroup rootView) {
        // Only the first call takes effect. A given layout must be a RelativeLayout; with none, a
        // full-size RelativeLayout is added to the app context, which must then be an Activity.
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


    private void initMaxSDK(Context context){
        initMaxSDK(context,null);
    }

    private boolean isStartExplore() {
        // Explore mode is on only for a strictly positive coefficient; 0, negative or missing
        // values leave it off.
        return exploreCoefficient > 0.0;
    }

    private boolean isVideoToInt(@NonNull AdzBaseConfig config) {
        return DauShowAdsManager.getInstance().isVideoToInt(config.adzCode);
    }

    private boolean isIntToVideo(@NonNull AdzBaseConfig config) {
        return DauShowAdsManager.getInstance().isIntToVideo(config.adzCode);
    }

    private void loadFailureRequest(@NonNull MaxJhBannerView maxJhBannerView, boolean isBidding){
        // Does nothing outside explore mode. The delay base is bidAdvanceTime in seconds scaled to
        // milliseconds, and a negative base becomes 1000 ms.
        if (isStartExplore()){
            long delayTimeMillis;
            long addExploreDelayMiles = PriceFormatter.toLong((mDAUBannerConfig.bidAdvanceTime * 1000), 10 * 1000);
            if (addExploreDelayMiles < 0){
                addExploreDelayMiles = 1000;
            }
            // Without a floor the view retries with exponential delay: 1000 × 2^min(failures + 1,
            // 10) ms. One failure waits 4000 ms and nine or more wait 1,024,000 ms.
            if (maxJhBannerView.getFloorPrice() <= 0){
                maxJhBannerView.setShowType(-1);
                long addExponentionMiles = PriceFormatter.toLong(1_000L * Math.pow(2, Math.min(maxJhBannerView.getRequestFailureCount() + 1, 10)), addExploreDelayMiles);
                delayTimeMillis = addExponentionMiles ;
                log(" loadFailureRequest maxJhBannerView " + maxJhBannerView);
                putBannerLoadRunnable(maxJhBannerView, delayTimeMillis, !isBidding);
            }else{
                // With a floor and continued exploring, the first failure retries after 1 s at a
                // lowered floor of (1 - coefficient) × the shown eCPM. For example, coefficient
                // 0.2 and shown 1.5 give 1.2. Later failures drop the floor to 0 and wait the
                // delay base.
                if (continueExplore){
                    // 持续探索
                    if (maxJhBannerView.getRequestFailureCount() <= 1){
                        // 重试一次
                        maxJhBannerView.setShowType(0);
                        maxJhBannerView.setBannerBackFloorPriceToMax(getEffectivePrice((1 - exploreCoefficient) * maxJhBannerView.getCurrentShowBannerEcpm()));
                        delayTimeMillis = 1000;
                    }else{
                        maxJhBannerView.setShowType(-1);
                        delayTimeMillis = addExploreDelayMiles;
                        if (maxJhBannerView.getFloorPrice() > 0){
                            maxJhBannerView.setBannerBackFloorPriceToMax(0);
                        }
                    }
                }else{
                    // 非持续探索
                    maxJhBannerView.setShowType(-1);
                    delayTimeMillis = addExploreDelayMiles;
                    if (maxJhBannerView.getFloorPrice() > 0){
                        maxJhBannerView.setBannerBackFloorPriceToMax(0);
                    }
                }
                log(" loadFailureRequest maxJhBannerView " + maxJhBannerView);
                // Passes !isBidding, so a load failure stops auto-refresh before retrying and a
                // request timeout does not.
                putBannerLoadRunnable(maxJhBannerView, delayTimeMillis, !isBidding);
            }
        }
    }


    // 冷启动大开
    private void loadColdSplashAd(SplashAdzConfig splashAdzConfig, SplashAdListener adListener){
        // A new app-open object replaces any earlier one. The callbacks read coldDAUSplashConfig,
        // which requestColdSplash sets before calling here.
        String unitId = splashAdzConfig.adzUnionIdVals;
        coldMaxAppOpenAd = new MaxAppOpenAd(unitId);
        coldMaxAppOpenAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                if (ad != null) {
                    coldSplashLoadName = ad.getNetworkName();
                }
                // The previous creative id is dropped so revenue for this load reads only an id
                // generated for it.
                cleanCreativeId(coldDAUSplashConfig);
                log(" cold splash onAdLoaded: " + coldSplashLoadName);
                adListener.onReceiveAdSuccess();
                if (MaxNetworkUtils.isMaxApplovin(coldSplashLoadName)){
                    reportRequestAd(coldDAUSplashConfig, false);
                    reportRequestAdScucess(coldDAUSplashConfig, false, coldSplashStartTime);
                } else if (MaxNetworkUtils.isMaxApplovinExchange(coldSplashLoadName)){
                    reportRequestAd(coldDAUSplashConfig, true);
                    reportRequestAdScucess(coldDAUSplashConfig, true, coldSplashStartTime);
                }
                reportRotaRequestAd(coldDAUSplashConfig);
                reportRotaRequestAdSuccess(coldDAUSplashConfig, coldSplashStartTime);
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
                reportRequestAd(coldDAUSplashConfig, false);
                reportRequestAdError(coldDAUSplashConfig, false, maxError.getCode(), maxError.getMessage(), coldSplashStartTime);
                reportRotaRequestAd(coldDAUSplashConfig);
                reportRotaRequestAdFail(coldDAUSplashConfig, coldSplashStartTime);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                log(" cold splash onAdDisplayed: " + coldSplashLoadName);
                adListener.onShowAd();
                if (MaxNetworkUtils.isMaxApplovin(coldSplashLoadName)){
                    reportShowAd(coldDAUSplashConfig, false);
                } else if (MaxNetworkUtils.isMaxApplovinExchange(coldSplashLoadName)){
                    reportShowAd(coldDAUSplashConfig, true);
                }
                // Cancels the timeout that showColdSplash armed with message 15; a display failure
                // cancels it too.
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
                if (MaxNetworkUtils.isMaxApplovin(coldSplashLoadName)){
                    reportClickAd(coldDAUSplashConfig, false);
                } else if (MaxNetworkUtils.isMaxApplovinExchange(coldSplashLoadName)){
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


        // Revenue is passed to the eCPM callback, filtered by the config's price filter, and sent
        // in micros when positive: 0.0025 becomes 2500 before formatting. Other networks go
        // through ReportManager2 under their report pid, and the full revenue bean follows 2 s
        // later through reportMaxValue.
        coldMaxAppOpenAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                if(ad != null){
                    String name = ad.getNetworkName();
                    AdsManager.getInstance().ecpmCallBack(coldDAUSplashConfig.adzType,ad.getRevenue());

                    boolean isCanReportPurchase = AdsUtil.canReportPurchase(ad.getRevenue(), AdsUtil.getAdzPlatByName(name), coldDAUSplashConfig.priceFilterMap);
                    String maxMainNetworkPlatAdzId = MaxReportPid.getReportPid(ad, coldDAUSplashConfig, false);
                    if(isCanReportPurchase && ad.getRevenue() > 0){
                        double priceValue = ad.getRevenue();
                        String price = PriceFormatter.formatPrice(priceValue * 1000000);
                        if (MaxNetworkUtils.isMaxApplovin(name)) {
                            reportPrice(coldDAUSplashConfig, price, 1, false, getCreative(coldDAUSplashConfig));
                        } else if (MaxNetworkUtils.isMaxApplovinExchange(name)) {
                            reportPrice(coldDAUSplashConfig,price, 1, true, getCreative(coldDAUSplashConfig));
                        } else {
                            ReportManager2.getInstance().reportPrice(maxMainNetworkPlatAdzId, price, coldDAUSplashConfig.adzUnionIdVals);
                        }
                    }
                    AdRevenueReporter.AdsRevenueBean bean = new AdRevenueReporter.AdsRevenueBean(ad.getRevenue(), PLATFORM, coldDAUSplashConfig.adzCode, name);
                    bean.setPrecisionTypeStr(ad.getRevenuePrecision());
                    boolean isMaxMainNetworkName = MaxNetworkUtils.isMaxMainNetWorkName(name);
                    bean.setSecond_price_max(coldSplashShowPlatJhPriceBean == null ? 0.0 : coldSplashShowPlatJhPriceBean.getSecondBidPrice());
                    bean.setSecond_price_backup(coldSplashShowPlatJhPriceBean == null ? 0.0 : coldSplashShowPlatJhPriceBean.getSecondBidPriceBackUp());
                    String creativeid = ad.getCreativeId();
                    if(creativeid != null){
                        bean.setCreativeId(creativeid);
                    }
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
        // Cleared at once so getCacheBestPrice and showInterstitial cannot return the previous
        // ad's eCPM.
        int1Ecpm = 0;
        log("max load start inter");
        // Checked twice, now and when the time task keyed maxInter fires, because a config reset
        // can set stopLoadInter or change the slot in between.
        if (interstitialAd != null && mDAUInterstitialConfig != null && mDAUInterstitialListener != null && !stopLoadInter) {
            LogUtils.getInstance().addTimeTask("maxInter", new LogUtils.TimeDownListener() {
                @Override
                public void taskTimeDown() {
                    LogUtil.LogDByDebug("net controller time down : maxInter");
                    if (interstitialAd != null && mDAUInterstitialConfig != null && mDAUInterstitialListener != null && !stopLoadInter) {
                        interMediationUniqueId = UUID.randomUUID().toString();
                        interstitialAd.setLocalExtraParameter("mediation_unique_id", interMediationUniqueId);
                        // The flag is set before loadAd so getRequestAdsCount reports the request
                        // as in flight until a callback clears it.
                        isRequestInterstitial = true;
                        interstitialAd.loadAd();
                        // The start time is taken after loadAd; the load callbacks measure fill
                        // and back times from it.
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
                    // The delayed check here tests only the ad object and the stop flag.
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
        // Skipped if the slot was not initialised, the ad object was not built by loadVideo, or a
        // config reset stopped video loading.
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
        // Unlike the other three loaders this one leaves video3Ecpm untouched; loadCustomVideo
        // clears it.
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
        // Every log line carries the class tag followed by "---".
        LogUtil.LogDByDebug(TAG + "---" + msg);
    }

    private void notifyTryShowResult(AdListener2.AdShowListener showListener, String adzCode, boolean isShowSuccess, String error, double showEcpm){
        // A null listener is ignored. Success passes the eCPM taken by the show call, PLATFORM and
        // the slot's load name; failure passes only the error text.
        if (showListener == null) return;
        if (isShowSuccess){
            showListener.onTryShowSuccess(adzCode, showEcpm, PLATFORM, getLoadName(adzCode));
        }else {
            showListener.onTryShowFailed(adzCode, error);
        }
    }

    private void postShowTimeout(int type, String loadName, AdzBaseConfig config){
        // Only main network names get a timeout. The delay is 2000 ms without a config, and
        // otherwise comes from AdsUtil applied to the config's showOutTime. The message what
        // equals the type that ShowTimeoutHandler switches on.
        if(MaxNetworkUtils.isMaxMainNetWorkName(loadName)){
            if (mShowTimeoutHandler != null){
                int showOutTiem = 2000;
                if(config != null) {
                    showOutTiem = AdsUtil.getInstance().getShowOutTime(config.showOutTime);
                }
                mShowTimeoutHandler.sendEmptyMessageDelayed(type, showOutTiem);
            }
        }
    }

    private void printPriceLog(String adzCode) {
        // Does nothing unless the debug flag is on. Codes containing BANNER read the main banner
        // view's price bean; the other known codes read their slot's bean and cached eCPM; unknown
        // codes only log.
        if (!DebugFlags.isDebug) {
            return;
        }
        if (TextUtils.isEmpty(adzCode)) {
            log(" printPriceLog adzCode null ");
            return;
        }
        List<HashMap<String, Object>> maxPriceList = null;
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
            if (price != null) {
                priceInfo.append(price);
                priceInfo.append(" ");
            }
        }

        log(" printPriceLog price adzCode " + adzCode + "==" + priceInfo);

    }

    private void putBannerLoadRunnable(MaxJhBannerView bannerAdView, long retryTime, boolean needReFresh) {
        // needReFresh stops the view's auto-refresh before the delayed load is posted.
        if (bannerAdView == null) {
            return;
        }
        if (needReFresh) {
            stopAutoRefresh(bannerAdView);
        }
        bannerAdView.postLoadRunnable(retryTime);
    }

    private void putExtraCreativeInfo(HashMap<String, Object> map, String adzCode, int upType) {
        MaxAdFetcherBridge.getInstance().putCreativeInfo(map, adzCode, upType);
    }

    private void putRefreshBannerRunnable(long refreshTime) {
        // Any pending run is removed first, so only one cached-banner run is ever queued.
        log(" putRefreshBannerRunnable refreshTime " + refreshTime);
        removeShowCacheBannerRunnable();
        mHandler.postDelayed(showCacheBannerRunnable, refreshTime);
    }

    private void reSetBannerConfig() {
        // Tears down both banner views when the banner config is missing or its union type is not
        // 3, the same type initAdsSdk checks. When the unit id changed after the game was entered,
        // both views are rebuilt by loadBanner.
        AdzBaseConfig bannerAdzConfig = AdzManager.getInstance().getBannerConfig(0, 0);
        if (bannerAdzConfig == null || bannerAdzConfig.adzUnionType != 3) {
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
            return;
        }
        // Needs isEnterGame, so a config that changes before the game starts only takes effect
        // through the next createBannerAdView.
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
            // In explore mode with the banner wanted, the next onAdLoaded must show the rebuilt
            // banner.
            if (isStartExplore() && mGameShowBanner) {
                isNeedLoadOnceShow = true;
            }
            loadBanner();
        }

    }

    private void reloadCustomVideoDelay(long delaytime) {
        // Queues a VIDEO3 load on the main thread after the given delay.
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
        // Backoff doubles per consecutive failure and is capped at exponent 10: counts 1, 3 and 10
        // wait 2000, 8000 and 1,024,000 ms. The count resets in onAdLoaded.
        long delaytime = (long) (Math.pow(2, Math.min(reloadCustomVideoCount, 10)) * 1000);
        log(" reloadCustomVideoForFailed delaytime " + delaytime);
        reloadCustomVideoDelay(delaytime);
    }

    private void reloadInterDelay(long delaytime) {
        // Queues an INTERSTITAL load on the main thread after the given delay.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                log(" Inters Runnable reloadInter");
                loadInterAds();
            }
        }, delaytime);
    }

    private void reloadInterForFailed() {
        reloadInterCount++;
        log(" reloadInterForFailed reloadInterCount " + reloadInterCount);
        // 重试间隔按 2 的幂递增，最多 1024 秒
        long delaytime = (long) (Math.pow(2, Math.min(reloadInterCount, 10)) * 1000);
        reloadInterDelay(delaytime);
    }

    private void reloadVideoDelay(long delaytime) {
        // Queues a VIDEO load on the main thread after the given delay.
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
        // Same doubling as the other slots: the first failure waits 2 s, the fifth 32 s, and the
        // tenth and later 1024 s.
        long delaytime = (long) (Math.pow(2, Math.min(reloadVideoCount, 10)) * 1000);
        log(" reloadVideoForFailed delaytime " + delaytime);
        reloadVideoDelay(delaytime);
    }

    private void removeBannerParentView(ViewGroup view) {
        // Detaches the view from any parent; a null view or one without a parent is left alone.
        if (view != null && view.getParent() != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
    }

    private void removeFullScreenView() {
        // Removes the cover only if one was ever created.
        if (fullScreenViewUtil != null) {
            fullScreenViewUtil.removeFullScreenView();
        }
    }

    private void removeShowCacheBannerRunnable() {
        log("removeShowCacheBannerRunnable");
        mHandler.removeCallbacks(showCacheBannerRunnable);
    }

    private void removeShowTimeout(int upType) {
        // Cancels a pending show timeout of the given type, for example 6 when an INTERSTITAL
        // display arrives.
        if (mShowTimeoutHandler != null) {
            mShowTimeoutHandler.removeMessages(upType);
        }
    }

    private void reportAdsRevenue(MaxAd maxAd, AdzBaseConfig adzBaseConfig, @NonNull MaxJhBannerView jhBannerView) {
        // Reports banner revenue right away, since callers already waited 2 s. A ZMaticoo ad
        // without a display callback reports a price of "0" and is marked invalid. Main network
        // names report through reportPrice and others under their report pid, and the purchase
        // report is counted only when the filter passes and the exposure was valid.
        printPriceLog(adzBaseConfig.adzCode);
        String temNetName = maxAd.getNetworkName();
        AdsManager.getInstance().ecpmCallBack(adzBaseConfig.adzType, maxAd.getRevenue());
        String temPlatform = AdsUtil.getAdzPlatByName(temNetName);
        boolean isCanReport = AdsUtil.canReportPurchase(maxAd.getRevenue(), temPlatform, adzBaseConfig.priceFilterMap);
        //zmation未回调展示认为无效曝光，purchasePlatId =0
        int purchasePlatId = jhBannerView.isBannerShowCallback() || !TextUtils.equals(ZMaticooNetWorkName, temNetName) ? 1 : 0;
        String baseAdId = MaxReportPid.getReportPid(maxAd, adzBaseConfig, false);
        if (isCanReport && maxAd.getRevenue() > 0) {
            String revenue = PriceFormatter.formatPrice(maxAd.getRevenue() * 1E06);// 转换为micro_
            String realPrice = purchasePlatId == 0 ? "0" : revenue;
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
        // The revenue is flagged invalid whenever no display callback was seen for this view.
        priceBean.setInvalidRevenue(!jhBannerView.isBannerShowCallback()); // !有效曝光
        priceBean.setCreativeIdPrimary(jhBannerView.getCreativeId());
        priceBean.setShowType(jhBannerView.getShowType());
        priceBean.setSecond_price_max(jhBannerView.getBannerShowPlatJhPriceBean() == null ? 0 : jhBannerView.getBannerShowPlatJhPriceBean().getSecondBidPrice());
        priceBean.setSecond_price_backup(jhBannerView.getBannerShowPlatJhPriceBean() == null ? 0 : jhBannerView.getBannerShowPlatJhPriceBean().getSecondBidPriceBackUp());
        priceBean.setRotaMessage(adzBaseConfig.setId, adzBaseConfig.flowGroupId, adzBaseConfig.rotaId);
        String creativeID = maxAd.getCreativeId();
        if (creativeID != null) {
            priceBean.setCreativeId(creativeID);
        }
        if (MaxNetworkUtils.isMaxMainNetWorkName(temNetName)) {
            // Main network names take the id from creativeIdMap; other networks look it up from
            // ReportManager2 by report pid.
            priceBean.setCreativeIdSdk(getCreative(adzBaseConfig));
        } else {
            priceBean.setCreativeIdSdk(ReportManager2.getInstance().getCreativeId(baseAdId));
        }
        AdRevenueReporter.getInstance().reportMaxAppPurchase(priceBean, isCanReport && purchasePlatId != 0);
    }

    private void reportAdsUpEvent(AdzBaseConfig adzBaseConfig, int reportType, int platId) {
        // Sends a plain server event with just platformId and upType added to the base map.
        HashMap<String, Object> map = getReportMap(adzBaseConfig);
        map.put("platformId", platId);
        map.put("upType", reportType);
        reportEventSever(map);
    }

    private void reportEventSever(HashMap<String, Object> map) {
        // No bind info and an upType of -1.
        reportEventSever(map, null, -1);
    }

    private void reportEventSeverRealTime(HashMap<String, Object> map, String adzCode, int upType) {
        // Reports without mediationType whose upType ReflectUtils selects are posted to the
        // fetcher bridge's report thread after a delay, with creative info added first. Everything
        // else goes out at once.
        boolean hasMediationType = map.get("mediationType") != null;
        if (!hasMediationType && ReflectUtils.isReflectUpType(upType)) {
            MaxAdFetcherBridge.getInstance().runOnReportThread(new Runnable() {
                @Override
                public void run() {
                    putExtraCreativeInfo(map, adzCode, upType);
                    GameParamProvider.getInstance().reportEventSeverRealTime(map);
                }
            }, ReflectUtils.reflectReportDelayMs, upType);
            return;
        }
        GameParamProvider.getInstance().reportEventSeverRealTime(map);
    }

    private void reportInterCloseTime(AdzBaseConfig adzBaseConfig) {
        // Seconds between the recorded show and now. A zero show time means nothing is pending,
        // and resetting it means a second close reports nothing. Shown at second 1000 and closed
        // at 1017 reports 17.
        int showSecond = PriceFormatter.toInt(System.currentTimeMillis() / 1000 - interShowTime, 0);
        LogUtil.LogDByDebug("插屏视频展示时间：" + interShowTime + " 展示时长 (秒) ：" + showSecond);
        if (interShowTime != 0 && showSecond >= 0) {
            interShowTime = 0;
            reportIntersClose(adzBaseConfig, showSecond);
        }
    }

    private void reportJhAdvPrice(AdzBaseConfig adzBaseConfig, MaxJhBannerView jhBannerView) {
        // Only the BANNER code is handled. Revenue is reported when a ZMaticoo revenue ad is
        // stored and its callback flag is set, and the flags are cleared first so the same revenue
        // is not reported twice.
        if (adzBaseConfig == null || jhBannerView == null) {
            return;
        }

        switch (adzBaseConfig.adzCode) {
            case "BANNER":
                LogUtil.LogDByDebug("reportJhAdvPrice isBannerRevenueCallback " + jhBannerView.isBannerRevenueCallback() + " isSdkShowCallback " + jhBannerView.isBannerShowCallback() + " adzCode：" + adzBaseConfig.adzCode + " refreshNeedReportAdsRevenue " + jhBannerView.isRefreshNeedReportAdsRevenue());
                MaxAd maxBannerRevenueAd = jhBannerView.getMaxBannerRevenueAd();
                if (jhBannerView.isBannerRevenueCallback() && maxBannerRevenueAd != null && TextUtils.equals(maxBannerRevenueAd.getNetworkName(), ZMaticooNetWorkName)) {
                    //重置
                    jhBannerView.setBannerRevenueCallback(false);
                    jhBannerView.setRefreshNeedReportAdsRevenue(false);
                    reportAdsRevenue(maxBannerRevenueAd, adzBaseConfig, jhBannerView);
                    jhBannerView.setBannerShowCallback(false);
                }
                break;

            default:
                LogUtil.LogDByDebug("reportJhAdvPrice 不处理，未知adzCode：" + adzBaseConfig.adzCode);
                break;
        }
    }

    private void reportMaxValue(AdRevenueReporter.AdsRevenueBean priceBean, boolean created, AdzBaseConfig adzBaseConfig, String reportPid, boolean isCanReport) {
        // Waits 2 s before reading the creative id, so an id stored by the review listener in that
        // window is included. `created` selects creativeIdMap for main network names, or
        // ReportManager2 by report pid for other networks.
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
        // Show timeout report, upType 24; the exchange platform adds the sub-platform fields.
        HashMap<String, Object> map = getReportMap(config);
        map.put("platformId", platId);
        if (platId == PLATFORM_EXCHANGE) {
            map.put("isSubPlat", 3);
            map.put("pPlatId", PLATFORM);
        }
        map.put("upType", 24);
        AdsUtil.getInstance().updateSceneAdzCode(map, 24, config.adzCode);
        reportEventSever(map);
    }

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
        if (!AdInitManager.getInstance().InitAtRequest()) {
            return;
        }
        initHotSplash(parent, config, context, listener);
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
        if (!TextUtils.isEmpty(initSdkDelay) && !"0".equals(initSdkDelay)) {
            return;
        }
        if (!AdInitManager.getInstance().initAtStart()) {
            return;
        }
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
        // Marks the game as entered even when no config matches. The loop initialises the SDK at
        // most once, at the first union-type-3 config, and only when init is delayed or done at
        // request time.
        isEnterGame = true;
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

    public void initHotSplash(final ViewGroup parent, final SplashAdzConfig config, Context context, final HotSplashListener listener) {
        // Listeners are set on the shared AppOpenAdManager and replace any set earlier. Callbacks
        // read mDAUSplashConfig, while the hotsplash checks read the captured config parameter.
        mDAUSplashConfig = config;
        AppOpenAdManager.getInstance().initSplash(context);
        AppOpenAdManager.getInstance().setAdListener(new AppOpenAdManager.AppOpenSplashListener() {

            @Override
            public void onAdLoaded(MaxAd ad) {
                MaxAdFetcherBridge.getInstance().registerAd(ad);
                if (ad != null) {
                    mSplashLoadName = ad.getNetworkName();
                }
                cleanCreativeId(mDAUSplashConfig);
                log(" splash onAdLoaded: " + mSplashLoadName);
                listener.onReceiveAdSuccess();
                if (MaxNetworkUtils.isMaxApplovin(mSplashLoadName)) {
                    reportRequestAd(mDAUSplashConfig, false);
                    reportRequestAdScucess(mDAUSplashConfig, false, splashStartTime);
                } else if (MaxNetworkUtils.isMaxApplovinExchange(mSplashLoadName)) {
                    reportRequestAd(mDAUSplashConfig, true);
                    reportRequestAdScucess(mDAUSplashConfig, true, splashStartTime);
                }

                //轮询
                reportRotaRequestAd(mDAUSplashConfig);
                reportRotaRequestAdSuccess(mDAUSplashConfig, splashStartTime);
                if (ad != null) {
                    String realPid = MaxBiddingHelper.getInstance().getMaxBiddingReportPid(mSplashLoadName, ad.getNetworkPlacement(), mDAUSplashConfig, mDAUSplashConfig.adzUnionIdVals, false);
                    AdzInfo adzInfo = getVirIds(realPid, ad.getAdUnitId());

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
                // With hotsplash 1 the display also reports a platform back event, and onAdHidden
                // sends insert_close for main network names.
                if (config.hotsplash == 1) {
                    reportPlatformBack(config);
                }
                if (MaxNetworkUtils.isMaxApplovin(mSplashLoadName)) {
                    reportShowAd(mDAUSplashConfig, false);
                    // Cancels the timeout from showHotSplash only for main network names, the only
                    // ones that arm it.
                    removeShowTimeout(14);
                } else if (MaxNetworkUtils.isMaxApplovinExchange(mSplashLoadName)) {
                    reportShowAd(mDAUSplashConfig, true);
                    removeShowTimeout(14);
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                MaxAdFetcherBridge.getInstance().registerAd(ad);
                log(" splash onAdClicked: " + mSplashLoadName);
                listener.onClickAd();
                if (MaxNetworkUtils.isMaxApplovin(mSplashLoadName)) {
                    reportClickAd(mDAUSplashConfig, false);
                } else if (MaxNetworkUtils.isMaxApplovinExchange(mSplashLoadName)) {
                    reportClickAd(mDAUSplashConfig, true);
                }
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                MaxAdFetcherBridge.getInstance().registerAd(ad);
                log(" splash onAdHidden: " + mSplashLoadName);
                listener.onCloseAd();
                if (config.hotsplash == 1) {
                    if (MaxNetworkUtils.isMaxMainNetWorkName(mSplashLoadName)) {
                        adsOnInsertCloseNewEvent(mDAUSplashConfig);
                    }
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, int errorCode, String errorMsg) {
                log(" splash onAdLoadFailed errorCode: " + errorCode + " errorMsg: " + errorMsg);
                listener.onReceiveAdFailed(errorMsg);
                reportRequestAd(mDAUSplashConfig, false);
                reportRequestAdError(mDAUSplashConfig, false, errorCode, errorMsg, splashStartTime);

                reportRotaRequestAd(mDAUSplashConfig);
                reportRotaRequestAdFail(mDAUSplashConfig, splashStartTime);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, int errorCode, String errorMsg) {
                MaxAdFetcherBridge.getInstance().registerAd(ad);
                log(" splash onAdDisplayFailed: " + mSplashLoadName);
                // A display failure is passed to the listener as a close.
                listener.onCloseAd();
                reportShowAdAdError(mDAUSplashConfig, errorCode, errorMsg, ad.getNetworkName());
            }
        });

        AppOpenAdManager.getInstance().setAdReviewListener(new AppOpenAdManager.CreativeIdListener() {
            @Override
            public void onCreativeIdGenerated(String creativeId, MaxAd maxAd) {
                saveCreativeId(mDAUSplashConfig, creativeId);
            }
        });

        AppOpenAdManager.getInstance().setRevenueListener(new AppOpenAdManager.AppOpenRevenueListener() {
            // Same revenue pipeline as the other slots: eCPM callback, filtered price in micros,
            // then the delayed revenue bean with the hot splash price bean's second prices.
            @Override
            public void onAdRevenuePaid(MaxAd maxAd) {
                MaxAdFetcherBridge.getInstance().registerAd(maxAd);
                if (maxAd != null) {
                    String netWorkId = maxAd.getNetworkName();
                    AdsManager.getInstance().ecpmCallBack(mDAUSplashConfig.adzType, maxAd.getRevenue());
                    boolean isPurchase = AdsUtil.canReportPurchase(maxAd.getRevenue(),
                            AdsUtil.getAdzPlatByName(netWorkId), mDAUSplashConfig.priceFilterMap);

                    String pid = MaxReportPid.getReportPid(maxAd, mDAUSplashConfig, false);
                    if (isPurchase && maxAd.getRevenue() > 0) {
                        String realPrice = PriceFormatter.format(maxAd.getRevenue() * 1000000);
                        if (MaxNetworkUtils.isMaxApplovin(netWorkId)) {
                            reportPrice(mDAUSplashConfig, realPrice, 1, false, getCreative(mDAUSplashConfig));
                        } else if (MaxNetworkUtils.isMaxApplovinExchange(netWorkId)) {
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
                    boolean isMainNetworkName = MaxNetworkUtils.isMaxMainNetWorkName(netWorkId);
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
        if (mDAUBannerConfig == null || mDAUBannerListener == null) {
            return;
        }
        log("max load start banner");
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
        mContext = context;
        mDAUBannerConfig = config;
        mDAUBannerListener = listener;
        initBannerRootViewIfNeed(layout);
    }

    @Override
    public void hiddenBanner() {
        log(" hiddenBanner ");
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
            // Auto-refresh is stopped only outside explore mode; in explore mode the views are
            // driven by posted load runnables instead.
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


    @Override
    public void loadCustomVideo() {
        video3Ecpm = 0.0;
        if (!AdInitManager.getInstance().InitAtRequest()) {
            return;
        }

        if (mDAUCustomVideoConfig == null || mDAUCustomVideoListener == null) {
            return;
        }

        if (customRewardedAd == null) {
            customRewardedAd = MaxRewardedAd.getInstance(mDAUCustomVideoConfig.adzUnionIdVals);
            customRewardedAd.setListener(new MaxRewardedAdListener() {
                @Override
                public void onAdDisplayed(MaxAd maxAd) {
                    MaxAdFetcherBridge.getInstance().registerAd(maxAd);
                    log( " customVideo onAdDisplayed : ");
                    mDAUCustomVideoListener.onShowAd(mDAUCustomVideoConfig.adzCode);
                    // Show time, show report and timeout cancel happen only for main network
                    // names.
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
                    // The SDK hidden callback closes without a cover click, so no reward is
                    // granted from this path.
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
                public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                    // Clears the in-flight flag before the failure reports so getRequestAdsCount
                    // sees it at once.
                    isRequestVideo3 = false;
                    reportRequestAd(mDAUCustomVideoConfig, false);
                    reportRequestAdError(mDAUCustomVideoConfig, false, maxError.getCode(), maxError.getMessage(), customVideoStartTime);
                    reportRotaRequestAd(mDAUCustomVideoConfig);
                    reportRotaRequestAdFail(mDAUCustomVideoConfig, customVideoStartTime);
                    log(" customVideo onAdLoadFailed  s : " + adUnitId + " getCode : " + maxError.getCode() + " getMessage : " + maxError.getMessage());
                    mDAUCustomVideoListener.onAdLoadFailed(mDAUCustomVideoConfig.adzCode, " code : " + maxError.getCode());
                    // Type 1 retries after DELAY_TIME and type 2 backs off through
                    // reloadCustomVideoForFailed.
                    if (reloadAdType == 1) {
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
                    // A failed display queues a fresh load before the error is reported.
                    loadCustomVideoAds();
                    reportShowAdAdError(mDAUCustomVideoConfig, maxError.getCode(), maxError.getMessage(), maxAd.getNetworkName());
                }

                @Override
                public void onAdLoaded(MaxAd maxAd) {
                    MaxAdFetcherBridge.getInstance().registerAd(maxAd);
                    // The eCPM is stored and the failure count reset before the load name is read
                    // by the report branches below.
                    isRequestVideo3 = false;
                    log( " customVideo toString : "+ maxAd.toString());
                    cleanCreativeId(mDAUCustomVideoConfig);
                    video3Ecpm = maxAd.getRevenue();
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
                    video3ShowPlatJhPriceBean = AdsUtil.getInstance().getMaxPriceBean(maxAd, mDAUCustomVideoConfig, false, getMaxPricePlatId(networkPlatConfig), getMaxPriceAdzPlat(networkPlatConfig), maxAd.getRevenue());
                    reportMaxBidPriceRequestSuccess(video3ShowPlatJhPriceBean.getMaxPriceSuccessPlat(), reportUnitId, mDAUCustomVideoConfig);
                }

                @Override
                public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
                    log( " customVideo onUserRewarded : ");
                    // Video slots shown as interstitials grant no reward and report no completion
                    // here.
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
                        AdsManager.getInstance().ecpmCallBack(mDAUCustomVideoConfig.adzType, maxAd.getRevenue());
                        boolean isPurchase = AdsUtil.canReportPurchase(maxAd.getRevenue(), AdsUtil.getAdzPlatByName(networkName), mDAUCustomVideoConfig.priceFilterMap);
                        String reportUnitId = MaxReportPid.getReportPid(maxAd, mDAUCustomVideoConfig, false);
                        if (isPurchase && maxAd.getRevenue() > 0) {
                            // Revenue in micros, for example 0.004 × 1,000,000 = 4000 before
                            // formatting.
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
                        bean.setSecond_price_max(video3ShowPlatJhPriceBean == null ? 0 : video3ShowPlatJhPriceBean.getSecondBidPrice());
                        bean.setSecond_price_backup(video3ShowPlatJhPriceBean == null ? 0 : video3ShowPlatJhPriceBean.getSecondBidPriceBackUp());
                        String creativeId = maxAd.getCreativeId();
                        if (creativeId != null) {
                            bean.setCreativeId(creativeId);
                        }
                        // Ties the revenue to the code currently being shown, which may not be the
                        // slot's own code.
                        bean.setJhAdzCode(com.jh.sdk.DauShowAdsManager.getInstance().getCurrentShowAdsCode(mDAUCustomVideoConfig.adzCode));
                        reportMaxValue(bean, isMaxPlat, mDAUCustomVideoConfig,reportUnitId, isPurchase);
                    }
                }
            });
        }

        AmazonAdapterHelper.getInstance().addMaxAmazonVideo(mContext,mDAUCustomVideoConfig, customRewardedAd);
        if (this.isEnterGame) {
            this.loadCustomVideoAds();
        }
    }

    @Override
    public void loadGamePlayInterstitial() {

        if (!AdInitManager.getInstance().InitAtRequest()) {
            return;
        }

        if (mDAUInterstitialGamePlayConfig == null || mDAUInterstitialGamePlayListener == null) {
            return;
        }

        if (interstitialGamePlayAd == null) {

            interstitialGamePlayAd = new MaxInterstitialAd(mDAUInterstitialGamePlayConfig.adzUnionIdVals);

            interstitialGamePlayAd.setListener(new MaxAdListener() {
                @Override
                public void onAdClicked(MaxAd ad) {
                    MaxAdFetcherBridge.getInstance().registerAd(ad);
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
                    MaxAdFetcherBridge.getInstance().registerAd(ad);
                    log("gamePlayInters onAdHidden");
                    // Closes without a cover click, so only the SDK path's reports run.
                    closeInterGamePlay(mDAUInterstitialGamePlayConfig, mIntersGamePlayLoadName, false);
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    isRequestGameInterstitial = false;

                    reportRequestAd(mDAUInterstitialGamePlayConfig, false);
                    reportRequestAdError(mDAUInterstitialGamePlayConfig, false, error.getCode(), error.getMessage(), interGamePlayStartTime);
                    reportRotaRequestAd(mDAUInterstitialGamePlayConfig);
                    reportRotaRequestAdFail(mDAUInterstitialGamePlayConfig, interGamePlayStartTime);

                    mDAUInterstitialGamePlayListener.onAdLoadFailed(mDAUInterstitialGamePlayConfig.adzCode, "onAdLoadFailed, id: " + adUnitId + ", error: " + error.getCode() + error.getMessage());

                    // Type 1 retries after DELAY_TIME; type 2 doubles the wait per failure with
                    // the count below.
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
                    MaxAdFetcherBridge.getInstance().registerAd(ad);
                    // Clears the request flag and stores the eCPM before the listener and reports
                    // run.
                    isRequestGameInterstitial = false;
                    int5Ecpm = ad.getRevenue();
                    cleanCreativeId(mDAUInterstitialGamePlayConfig);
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
                    int5ShowPlatJhPriceBean = AdsUtil.getInstance().getMaxPriceBean(ad, mDAUInterstitialGamePlayConfig,false, getMaxPricePlatId(virIds), getMaxPriceAdzPlat(virIds), ad.getRevenue());
                    //报告竞胜
                    reportMaxBidPriceRequestSuccess(int5ShowPlatJhPriceBean.getMaxPriceSuccessPlat(), reportAdsPid, mDAUInterstitialGamePlayConfig);

                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    MaxAdFetcherBridge.getInstance().registerAd(ad);
                    log("gamePlayInters onAdDisplayed : ");
                    mDAUInterstitialGamePlayListener.onShowAd(mDAUInterstitialGamePlayConfig.adzCode);
                    // Show time, report and timeout cancel only for main network names.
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
                    MaxAdFetcherBridge.getInstance().registerAd(ad);
                    log("onAdDisplayFailed");
                    // A failed display queues a new load.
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
                    MaxAdFetcherBridge.getInstance().registerAd(ad);
                    if (ad != null) {
                        String networkName = ad.getNetworkName();
                        AdsManager.getInstance().ecpmCallBack(mDAUInterstitialGamePlayConfig.adzType,ad.getRevenue());
                        double ecpm = ad.getRevenue();
                        boolean canReportPurchase = AdsUtil.canReportPurchase(ecpm,
                                AdsUtil.getAdzPlatByName(networkName),
                                mDAUInterstitialGamePlayConfig.priceFilterMap);
                        String reportAdsPid = MaxReportPid.getReportPid(ad, mDAUInterstitialGamePlayConfig, false);

                        // Only positive revenue that passes the price filter is sent as a price.
                        if(canReportPurchase && ad.getRevenue() > 0){
                            double revenueMicro = ad.getRevenue() * 1000000d;
                            String currency = PriceFormatter.format(revenueMicro);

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


    @Override
    public void loadInterstitial() {
        if (!AdInitManager.getInstance().InitAtRequest()) {
            return;
        }

        if (mDAUInterstitialConfig == null || mDAUInterstitialListener == null)
            return;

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
                    // Request flag, creative id, eCPM and failure count are reset before the
                    // listener is told about the load.
                    isRequestInterstitial = false;
                    cleanCreativeId(mDAUInterstitialConfig);
                    int1Ecpm = maxAd.getRevenue();
                    reloadInterCount = 0;
                    mIntersLoadName = maxAd.getNetworkName();
                    log(" Inters onAdLoaded networkName: " + mIntersLoadName);
                    mDAUInterstitialListener.onAdLoad(mDAUInterstitialConfig.adzCode);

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
                    reportMaxBidPriceRequestSuccess(intShowPlatJhPriceBean.getMaxPriceSuccessPlat(),reportPid,mDAUInterstitialConfig);
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                    isRequestInterstitial = false;
                    reportRequestAd(mDAUInterstitialConfig,false);
                    reportRequestAdError(mDAUInterstitialConfig,false,maxError.getCode(),maxError.getMessage(),interStartTime);
                    reportRotaRequestAd(mDAUInterstitialConfig);
                    reportRotaRequestAdFail(mDAUInterstitialConfig,interStartTime);
                    mDAUInterstitialListener.onAdLoadFailed(mDAUInterstitialConfig.adzCode, " Inters onAdLoadFailed :   s : " + adUnitId + " getCode : " + maxError.getCode() + " getMessage : " + maxError.getMessage());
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
                    if(MaxNetworkUtils.isMaxApplovin(mIntersLoadName)){
                        setInterShowTime();
                        reportShowAd(mDAUInterstitialConfig,false);
                        // Cancels the timeout armed in showInterstitial with type 6.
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
                    // A failed display queues a fresh load before the error report.
                    loadInterAds();
                    reportShowAdAdError(mDAUInterstitialConfig,maxError.getCode(),maxError.getMessage(),maxAd.getNetworkName());
                }

                @Override
                public void onAdHidden(MaxAd maxAd) {
                    MaxAdFetcherBridge.getInstance().registerAd(maxAd);
                    log(" Inters onAdHidden : ");
                    // SDK-driven close: no cover click is reported.
                    closeInter(mDAUInterstitialConfig,mIntersLoadName,false);

                }

                @Override
                public void onAdClicked(MaxAd maxAd) {
                    MaxAdFetcherBridge.getInstance().registerAd(maxAd);
                    log(" Inters onAdClicked : ");
                    // Only the first click after a show is counted as upType 4.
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

                        if(canReport && ad.getRevenue() > 0){
                            // Price in micros: 0.0015 × 1,000,000 = 1500 before formatting.
                            String price = PriceFormatter.format(ad.getRevenue() * 1000000);
                            if(MaxNetworkUtils.isMaxApplovin(networkName)){
                                reportPrice(mDAUInterstitialConfig,price,1,false,getCreative(mDAUInterstitialConfig));
                            }else if(MaxNetworkUtils.isMaxApplovinExchange(networkName)){
                                reportPrice(mDAUInterstitialConfig,price,1,true,getCreative(mDAUInterstitialConfig));
                            }else {
                                ReportManager2.getInstance().reportPrice(reportPid,price,mDAUInterstitialConfig.adzUnionIdVals,getCreative(mDAUInterstitialConfig));
                            }
                        }
                        AdRevenueReporter.AdsRevenueBean adsRevenueBean = new AdRevenueReporter.AdsRevenueBean(
                                ad.getRevenue(), PLATFORM,mDAUInterstitialConfig.adzCode,networkName);
                        adsRevenueBean.setPrecisionTypeStr(ad.getRevenuePrecision());
                        boolean isMaxMainNetWork = MaxNetworkUtils.isMaxMainNetWorkName(networkName);
                        adsRevenueBean.setSecond_price_max(intShowPlatJhPriceBean == null? 0: intShowPlatJhPriceBean.getSecondBidPrice());
                        adsRevenueBean.setSecond_price_backup(intShowPlatJhPriceBean == null? 0: intShowPlatJhPriceBean.getSecondBidPriceBackUp());
                        String creativeId = ad.getCreativeId();
                        if (creativeId != null) {
                            adsRevenueBean.setCreativeId(creativeId);
                        }
                        // Ties the revenue to the code currently shown for this slot.
                        adsRevenueBean.setJhAdzCode(DauShowAdsManager.getInstance().getCurrentShowAdsCode(mDAUInterstitialConfig.adzCode));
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
        super.reSetConfig(baseConfigMap);
        reSetBannerConfig();
        reSetInterstitialConfig();
        reSetGamePlayInterstitialConfig();
        reSetVideoConfig();
        reSetCustomVideoConfig();
    }

    public void reSetInterstitialConfig() {
        // Takes the INTERSTITAL config; a missing config or one whose union type is not 3 stops
        // further interstitial loads.
        InterstitialAdzConfig tempConfig1 = com.jh.sdk.AdzManager.getInstance().getIntersConfig(1, 0);
        if (tempConfig1 != null && tempConfig1.adzUnionType == 3) {
            stopLoadInter = false;
            mDAUInterstitialConfig = tempConfig1;
            // Loads again only after the game was entered and the ad manager still allows requests
            // for this code.
            if (isEnterGame && com.jh.sdk.AdzManager.getInstance().isRequestAds(mDAUInterstitialConfig.adzCode)) {
                loadInterstitial();
            }
        } else {
            stopLoadInter = true;
        }
    }

    public void reSetGamePlayInterstitialConfig() {
        // Same as the interstitial reset, for the INTERSTITAL5 config.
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
        // Takes the VIDEO config. Unlike the interstitials, the reload does not check
        // isRequestAds.
        RewardAdzConfig tempConfig2 = com.jh.sdk.AdzManager.getInstance().getVideoConfig(4, 0);
        if (tempConfig2 != null && tempConfig2.adzUnionType == 3) {
            stopLoadVideo = false;
            mDAUVideoConfig = tempConfig2;
            if (isEnterGame) {
                loadVideo();
            }
        } else {
            LogUtil.LogDByDebug("Max reSetVideoConfig");
            stopLoadVideo = true;
        }
    }

    public void reSetCustomVideoConfig() {
        // Takes the VIDEO3 config; a missing config or another union type stops custom video
        // loads.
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
        if (!AdInitManager.getInstance().InitAtRequest()) {
            return;
        }
        if (mDAUVideoConfig == null || mDAUVideoListener == null) {
            return;
        }
        if (rewardedAd == null) {
            rewardedAd = MaxRewardedAd.getInstance(mDAUVideoConfig.adzUnionIdVals);
            rewardedAd.setListener(new MaxRewardedAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    MaxAdFetcherBridge.getInstance().registerAd(ad);
                    isRequestVideo = false;
                    log(" Video toString : " + ad.toString());

                    cleanCreativeId(mDAUVideoConfig);
                    // isVideoLoad lets showVideo proceed even if isReady briefly reports false.
                    isVideoLoad = true;
                    reloadVideoCount = 0;
                    video1Ecpm = ad.getRevenue();
                    mVideoLoadName = ad.getNetworkName();
                    log(" Video onAdLoaded networkName: " + mVideoLoadName);

                    mDAUVideoListener.onAdLoad(mDAUVideoConfig.adzCode);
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
                    networkPlatConfigs.put(mDAUVideoConfig, adzInfo);
                    videoShowPlatJhPriceBean = AdsUtil.getInstance().getMaxPriceBean(ad, mDAUVideoConfig, false, getMaxPricePlatId(adzInfo), getMaxPriceAdzPlat(adzInfo), ad.getRevenue());
                    reportMaxBidPriceRequestSuccess(videoShowPlatJhPriceBean.getMaxPriceSuccessPlat(), pid, mDAUVideoConfig);
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                    isRequestVideo = false;
                    reportRequestAd(mDAUVideoConfig, false);
                    reportRequestAdError(mDAUVideoConfig, false, maxError.getCode(), maxError.getMessage(), videoStartTime);
                    reportRotaRequestAd(mDAUVideoConfig);
                    reportRotaRequestAdFail(mDAUVideoConfig, videoStartTime);
                    log(" video onAdLoadFailed  s : " + adUnitId + " getCode : " + maxError.getCode() + " getMessage : " + maxError.getMessage());
                    mDAUVideoListener.onAdLoadFailed(mDAUVideoConfig.adzCode, " code : " + maxError.getCode());

                    // Type 1 retries after DELAY_TIME; type 2 backs off through
                    // reloadVideoForFailed.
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
                    // Cleared after the retry is scheduled, so showVideo cannot use the failed ad.
                    isVideoLoad = false;
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    MaxAdFetcherBridge.getInstance().registerAd(ad);
                    log(" video onAdDisplayed : ");
                    mDAUVideoListener.onShowAd(mDAUVideoConfig.adzCode);

                    if (MaxNetworkUtils.isMaxApplovin(mVideoLoadName)) {
                        setVideoShowTime();
                        reportShowAd(mDAUVideoConfig, false);
                        // Cancels the timeout armed by showVideo with type 1.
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
                    // SDK-driven close: no cover click, so no reward from this path.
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
                    // A failed display queues a new load.
                    loadVideoAds();
                    reportShowAdAdError(mDAUVideoConfig, error.getCode(), error.getMessage(), ad.getNetworkName());
                }

                @Override
                public void onUserRewarded(MaxAd ad, MaxReward reward) {
                    log(" video onUserRewarded : ");
                    // Video slots shown as interstitials grant no reward here.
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
                        AdsManager.getInstance().ecpmCallBack(mDAUVideoConfig.adzType, ad.getRevenue());

                        boolean reportPrice = AdsUtil.canReportPurchase(ad.getRevenue(), AdsUtil.getAdzPlatByName(networkName), mDAUVideoConfig.priceFilterMap);
                        // Report pid for the winning network, used for other networks' price
                        // reports and the creative id lookup.
                        String reportPid = MaxReportPid.getReportPid(ad, mDAUVideoConfig, false);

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
                        revenueBean.setSecond_price_max(videoShowPlatJhPriceBean == null ? 0 : videoShowPlatJhPriceBean.getSecondBidPrice());
                        revenueBean.setSecond_price_backup(videoShowPlatJhPriceBean == null ? 0 : videoShowPlatJhPriceBean.getSecondBidPriceBackUp());

                        String creativeId = ad.getCreativeId();
                        if (creativeId != null) {
                            revenueBean.setCreativeId(creativeId);
                        }
                        // 关联显示的jh配置code
                        revenueBean.setJhAdzCode(DauShowAdsManager.getInstance().getCurrentShowAdsCode(mDAUVideoConfig.adzCode));
                        reportMaxValue(revenueBean, isBiddingOrigin, mDAUVideoConfig, reportPid, reportPrice);
                    }

                }
            });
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
        // Only the first click after reportShowAd is counted. Repeats just send the click event
        // with reClick 1, and the counted click sends it with reClick 0.
        if (!(canReportClick)) {
            adsOnClickNewEvent(config, 1);
            return;
        }
        canReportClick = false;
        HashMap<String, Object> reportMap = getReportMap(config);
        if (isExchange == true) {
            reportMap.put("platformId", PLATFORM_EXCHANGE);
            reportMap.put("isSubPlat", 3);
            reportMap.put("pPlatId", PLATFORM);
        } else {
            reportMap.put("platformId", PLATFORM);
        }
        // Banner clicks carry the last tracked touch position.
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
        // After a counted click, interstitials are disallowed through UserApp, and the click is
        // counted for the config with type 4.
        UserApp.setAllowShowInter(false);

        setNumCount(config.adzId, 4);
    }

    public void reportBannerRotaRequestAd(AdzBaseConfig config, MaxJhBannerView maxBannerView) {
        // Sends the banner rotation request report. In explore mode it adds the view's floor as
        // winPrice with eight decimals: a floor of 0.5 gives "0.50000000" and no floor gives
        // "0.00000000".
        HashMap<String, Object> map = getReportMap(config);
        map.put("platformId", PLATFORM);
        if (isStartExplore()) {
            map.put("winPrice", String.format(Locale.US, "%.8f", maxBannerView.getFloorPrice() > 0 ? maxBannerView.getFloorPrice() : 0.0));
        }
        map.put("upType", 7);
        reportEventSever(map);
    }

    /**
     * 初始化
     */
    @Override
    public void startRquestAds(Context context) {
        // Must run before any show call: it creates the timeout handler and reads
        // max_fail_reload_type, with 2 passed as the fallback argument.
        log("startRquestAds");
        mContext = context;
        mShowTimeoutHandler = new ShowTimeoutHandler();
        reloadAdType = PriceFormatter.parseInt(OnlineParamsProvider.getOnlineParamsFormLaunch("max_fail_reload_type"), 2);
    }

    private void initMaxSDK(Context context, BaseInitManager.SdkInitListener sdkInitListener) {
        // Sets the mediation provider and initialises the SDK; the wrapper passes results on only
        // when a listener was given.
        log(" initMaxSdk ");
        AdInitManager.getInstance().setMediationProvider("max");
        AdInitManager.getInstance().initSDK(context, "", new BaseInitManager.SdkInitListener() {

            @Override
            public void onInitFail(Object o) {
                if (sdkInitListener != null) {
                    sdkInitListener.onInitFail(o);
                }
            }

            @Override
            public void onInitSucceed(Object o) {
                log(" onInitSucceed. " + o);
                if (sdkInitListener != null) {
                    sdkInitListener.onInitSucceed(o);
                }
            }

        });
    }

    private void reportEventSever(final HashMap<String, Object> params, final String bindInfoStr, final int platId){
        // Reports without mediationType whose upType ReflectUtils selects are posted to the report
        // thread after a delay, with creative info added first. Others are sent at once.
        if(params.get("mediationType")==null && ReflectUtils.isReflectUpType(platId)  ){
            MaxAdFetcherBridge.getInstance().runOnReportThread(new Runnable() {
                @Override
                public void run() {
                    putExtraCreativeInfo(params,bindInfoStr,platId);
                    GameParamProvider.getInstance().reportEventSever(params);
                }
            },ReflectUtils.reflectReportDelayMs,platId);
        }else{
            GameParamProvider.getInstance().reportEventSever(params);
        }
    }

    public void adsOnNewEventError(int key, AdzBaseConfig config, int errorCode, String  errorMsg, boolean isPpLat) {
        // Sends an error analytics event with code and message. is_pplat is true for the
        // maxRetryCount key, taken from isPpLat for the timeoutSeconds key, and omitted for any
        // other key.
        HashMap<String, Object> map = createBaseNewEvent(config);
        map.put("jhsdk", "max");
        map.put("adzErrorCode", errorCode);
        map.put("adzErrorMsg", errorMsg);

        if (key == ConfigConstants.maxRetryCount) {
            map.put("is_pplat", true);
        }else if(key == ConfigConstants.timeoutSeconds){
            map.put("is_pplat", isPpLat);
        }
        map.putAll(StatisticFilter.getInstance().getBaseParams());
        // The event names are a hidden table; a key it does not hold reports nothing.
        if (key < 0 || key >= ConfigConstants.excludedKeys.length) {
            return;
        }
        AppInitHelper.reportEvent(ConfigConstants.excludedKeys[key],map,1,4);
    }

    @Override
    public void stop(Context context) {
    }

    /**
     * 展示插屏
     */
    @Override
    public void showInterstitial(AdListener2.AdShowListener adShowListener) {
        // The cached eCPM is taken and cleared before any check, so it is consumed even when the
        // show fails.
        log(" showInterstitial location : ");
        double int1Ecpm = this.int1Ecpm;
        this.int1Ecpm = 0;

        if (mDAUInterstitialConfig == null) {
            notifyTryShowResult(adShowListener, "INTERSTITAL", false, " showInterstitial false ", 0);
            return;
        }
        if (interstitialAd != null && interstitialAd.isReady()) {
            notifyTryShowResult(adShowListener, "INTERSTITAL", true, "", int1Ecpm);
            // The cover goes up before showAd; touching it closes the slot as a cover click.
            getFullScreenView().addFullScreenView(new FullScreenViewUtil.FullScreenCloseListener() {
                @Override
                public void onTouchCloseAd() {
                    closeInter(mDAUInterstitialConfig, mIntersLoadName, true);
                }
            });
            // The close guard is reset and the timeout armed before the SDK shows the ad.
            isInterClose = false;
            this.postShowTimeout(6, mIntersLoadName, mDAUInterstitialConfig);
            // Success was already reported to the listener, even if the activity is finishing and
            // showAd is skipped.
            if (mContext != null && !((Activity) mContext).isFinishing()) {
                interstitialAd.showAd((Activity) mContext);
            }
        } else {
            notifyTryShowResult(adShowListener, "INTERSTITAL", false, " showInterstitial isAdReady false ", 0);
        }
    }

    /**
     * 展示激励
     */
    @Override
    public void showVideo(AdListener2.AdShowListener adShowListener) {
        double video1Ecpm = this.video1Ecpm;
        this.video1Ecpm = 0;

        if (mDAUVideoConfig == null) {
            notifyTryShowResult(adShowListener, "VIDEO", false, " showVideo false ", 0);
            return;
        }
        // Proceeds when the SDK reports ready or a load callback has set isVideoLoad.
        if (rewardedAd != null && (rewardedAd.isReady() || isVideoLoad)) {
            notifyTryShowResult(adShowListener, "VIDEO", true, "", video1Ecpm);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getFullScreenView().addFullScreenView(new FullScreenViewUtil.FullScreenCloseListener() {
                        @Override
                        public void onTouchCloseAd() {
                            log("video FullScreenView close");
                            closeVideo(true);
                        }
                    });
                    isVideoClose = false;
                    postShowTimeout(1, mVideoLoadName, mDAUVideoConfig);
                    isVideoLoad = false;
                    if (mContext != null && !((Activity) mContext).isFinishing()) {
                        rewardedAd.showAd((Activity) mContext);
                    }
                }
            });

        } else {
            notifyTryShowResult(adShowListener, "VIDEO", false, " showVideo isReady false ", 0);
        }
    }

    @Override
    public boolean showHotSplash() {
        if (mDAUSplashConfig == null) {
            return false;
        }
        reportPlatformRequest(mDAUSplashConfig);
        boolean isShow = AppOpenAdManager.getInstance().showHotSplash();

        if (isShow) {
            postShowTimeout(14, mSplashLoadName, mDAUSplashConfig);
        }
        return isShow;
    }

    @Override
    public void showCustomVideo(AdListener2.AdShowListener adShowListener) {

        double video3Ecpm = this.video3Ecpm;
        this.video3Ecpm = 0;

        if (mDAUCustomVideoConfig == null) {
            notifyTryShowResult(adShowListener, "VIDEO3", false, " mDAUCustomVideoConfig null ", 0);
            return;
        }
        if (customRewardedAd != null && customRewardedAd.isReady() ) {
            notifyTryShowResult(adShowListener, "VIDEO3", true, "", video3Ecpm);
            if (mContext != null && !((Activity) mContext).isFinishing()) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        getFullScreenView().addFullScreenView(new FullScreenViewUtil.FullScreenCloseListener() {
                            @Override
                            public void onTouchCloseAd() {
                                log("video FullScreenView close");
                                closeCustomVideo(true);
                            }
                        });
                        isCustomVideoClose = false;
                        postShowTimeout(3, mCustomVideoLoadName, mDAUCustomVideoConfig);
                        if (mContext != null && !((Activity) mContext).isFinishing()) {
                            customRewardedAd.showAd((Activity) mContext);
                        }
                    }
                });
            }

        } else {
            notifyTryShowResult(adShowListener, "VIDEO3", false, "  showCustomVideo isReady false ", 0);
        }
    }

    @Override
    public void showGamePlayInterstitial(AdListener2.AdShowListener adShowListener) {
        double int5Ecpm = this.int5Ecpm;
        this.int5Ecpm = 0;

        if (mDAUInterstitialGamePlayConfig == null) {
            notifyTryShowResult(adShowListener, "INTERSTITAL5", false, " showGamePlayInterstitial false ", 0);
            return;
        }
        if (interstitialGamePlayAd != null && interstitialGamePlayAd.isReady()) {
            notifyTryShowResult(adShowListener, "INTERSTITAL5", true, "", int5Ecpm);
            getFullScreenView().addFullScreenView(new FullScreenViewUtil.FullScreenCloseListener() {
                @Override
                public void onTouchCloseAd() {
                    closeInterGamePlay(mDAUInterstitialGamePlayConfig, mIntersGamePlayLoadName, true);
                }
            });
            isInterGamePlayClose = false;
            this.postShowTimeout(10, mIntersGamePlayLoadName, mDAUInterstitialGamePlayConfig);
            if (mContext != null && !((Activity) mContext).isFinishing()) {
                interstitialGamePlayAd.showAd((Activity) mContext);
            }
        } else {
            notifyTryShowResult(adShowListener, "INTERSTITAL5", false, " showGamePlayInterstitial isAdReady false ", 0);
        }
    }

    public void showBanner(int position, boolean DAUStatus) {
        // Marks the banner wanted, stores the position and shows the main view as it is, loaded or
        // not.
        log(" showBanner adPos : " + position);
        mGameShowBanner = true;
        mBannerPosition = position;
        showBannerView(bannerAdView);
    }

    @Override
    public void showBanner(int position, boolean isHighMemorySDK, int mBannerTopY) {
        log("showBanner  isHighMemorySDK  mBannerTopY");
        clearBannerRootView();
        clearBannerAdView(bannerAdView);
        clearBannerAdView(exploreBannerAdView);
        upDateExploreMessage();
        if (isStartExplore()) {
            showExploreBannerView(position);
        } else {
            showBanner(position, false);
            loadBanner();
        }
    }


    /**
     * Reports a show timeout for the ad type given by the message's what.
     */
    class ShowTimeoutHandler extends Handler {
        /**
         * Bound to the main looper, so timeout reports run on the UI thread.
         */
        public ShowTimeoutHandler() {
            super(Looper.getMainLooper());
        }

        private int getPlatIdByName(String adName) {
            // Returns -1 for any network other than the two main names, and notifyShowTimeout then
            // reports nothing.
            int platId = -1;
            if (MaxNetworkUtils.isMaxApplovin(adName)) {
                platId = PLATFORM;
            } else if (MaxNetworkUtils.isMaxApplovinExchange(adName)) {
                platId = PLATFORM_EXCHANGE;
            }
            return platId;
        }

        private void notifyShowTimeout(AdzBaseConfig adzBaseConfig,String mBindInfo) {
            // Needs a main network name and a config; it sends the minRetryCount event and the
            // upType 24 report.
            int platId = getPlatIdByName(mBindInfo);
            if (platId > 0 && adzBaseConfig!=null) {
                adsOnNewEvent(ConfigConstants.minRetryCount, adzBaseConfig);
                reportShowTimeOut(adzBaseConfig, platId);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 15:
                    notifyShowTimeout(coldDAUSplashConfig,coldSplashLoadName);
                    break;
                case 14:
                    notifyShowTimeout(mDAUSplashConfig,mSplashLoadName);
                    break;
                case 1:
                    notifyShowTimeout(mDAUVideoConfig,mVideoLoadName);
                    break;
                case 6:
                    notifyShowTimeout(mDAUInterstitialConfig,mIntersLoadName);
                    break;
                case 3:
                    notifyShowTimeout(mDAUCustomVideoConfig,mCustomVideoLoadName);
                    break;
                case 10:
                    notifyShowTimeout(mDAUInterstitialGamePlayConfig,mIntersGamePlayLoadName);
                    break;
            }
        }
    }

    /**
     * 上报激励视频关闭及展示时长
     */
    private void reportVideoCloseTime(AdzBaseConfig adzConfig) {
        // Same calculation as reportInterCloseTime, but with videoShowTime. A video shown as an
        // interstitial also sends insert_close.
        int showSeconds = PriceFormatter.toInt(System.currentTimeMillis() / 1000L - videoShowTime, 0);
        LogUtil.LogDByDebug("\u6fc0\u52b1\u89c6\u9891\u5c55\u793a\u65f6\u95f4\uff1a" + videoShowTime
                + " \u5c55\u793a\u65f6\u957f (\u79d2) \uff1a" + showSeconds);
        if (videoShowTime != 0L && showSeconds >= 0) {
            videoShowTime = 0L;
            reportIntersClose(adzConfig, showSeconds);
        }
        if (isVideoToInt(adzConfig)) {
            adsOnInsertCloseNewEvent(adzConfig);
        }
    }

    /**
     * 重置 Banner 的展示与收益回调标记
     */
    private void resetSdkRevenueCheckFlag(AdzBaseConfig adzConfig, MaxJhBannerView bannerView) {
        // Only the BANNER code is handled; other codes just log.
        if (adzConfig != null && bannerView != null) {
            String adzCode = adzConfig.adzCode;
            if (!adzCode.equals("BANNER")) {
                LogUtil.LogDByDebug("\u4e0d\u5904\u7406\uff0c\u672a\u77e5adzCode\uff1a" + adzConfig.adzCode);
            } else {
                bannerView.setBannerShowCallback(false);
                bannerView.setBannerRevenueCallback(false);
            }
        }
    }

    private void setInterShowTime() {
        // Stored in seconds, matching the close-time calculations.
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
        // Returns the cached eCPM only while that slot's ad is ready, and 0 otherwise or for other
        // codes, banner and splash included. The show calls clear the cache, so after a show this
        // reads 0.
        printPriceLog(adzCode);
        double price = 0;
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
        if (baseAdapter == null || adzBaseConfig == null) {
            return null;
        }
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
        // The config is matched by adzId in a fixed order, banner first; an unmatched id records
        // nothing.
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
            // Shows and clicks are counted under the code currently shown, and that code's config
            // is used when one exists.
            if (type == 3 || type == 4) {
                adzCode = getNewEventAdzCode(adzBaseConfig);
            } else {
                adzCode = adzBaseConfig.adzCode;
            }
            if (!TextUtils.equals(adzCode, adzBaseConfig.adzCode)) {
                AdzBaseConfig config = AdzManager.getInstance().getAdsConfig(adzCode);
                if (config != null) {
                    adzBaseConfig = config;
                }
            }
            // The key is built from adzType, the code and type - 1: adzType 1, code INTERSTITAL
            // and type 3 give "1_INTERSTITAL_all_2". Nothing is counted when timesLimit is null or
            // "0,0,0,0".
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
        // A null creative id is stored as well and read back as null.
        if (creativeIdMap != null && adzConfig != null)
            creativeIdMap.put(adzConfig, creativeId);
    }

    /**
     * @param isShow true 为显示，false 为隐藏
     */
    private void setBannerVisibility(boolean isShow) {
        // In explore mode this acts on the showing layer and cancels the queued selection. It does
        // nothing if the game has not asked for a banner or the view is already in the requested
        // state.
        MaxJhBannerView showView = bannerAdView;
        if (isStartExplore()) {
            showView = showBannerAdView;
            mHandler.removeCallbacks(showCacheBannerRunnable);
        }
        if (showView == null) {
            return;
        }
        if(!mGameShowBanner)
        {
            return;
        }
        boolean viewVisible = showView.getVisibility() == View.VISIBLE;
        if (isShow == viewVisible) return;
        if (isShow) {
            showView.setVisibility(View.VISIBLE);
            if (!isStartExplore()) {
                startAutoRefresh(showView);
            }
            // Showing again requeues the selection at once; outside explore mode the runnable does
            // nothing.
            mHandler.post(showCacheBannerRunnable);
        } else {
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
        // The extra parameter is set before the stop call, so the SDK may pause the refresh at
        // once.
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
        // In explore mode the loaded view stops auto-refresh, because the next load is posted by
        // showExploreBannerView or loadFailureRequest.
        boolean isExploreLayerBanner = isStartExplore();
        if (isExploreLayerBanner) {
            stopAutoRefresh(bannerAdView);
        }
        bannerAdView.removeLoadRunnable();
        bannerAdView.removeTimeOutRunnable();
        // The view's creative id is reset to empty here; the review listener sets it again when it
        // fires.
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
        // Outside explore mode it detaches the explore layer and clears floors and pending
        // runnables. A fresh load is then consumed: the view is marked unloaded and flagged so its
        // next load reports revenue again. Finally it adds the root and view if detached, makes
        // the view visible and starts auto-refresh.
        log("real show showBannerView " + maxJhBannerView);
        if (maxJhBannerView == null) {
            return;
        }
        if (!isStartExplore()) {
            removeBannerParentView(exploreBannerAdView);
            if (exploreBannerAdView != null) {
                exploreBannerAdView.removeTimeOutRunnable();
                exploreBannerAdView.removeLoadRunnable();
            }
            maxJhBannerView.removeTimeOutRunnable();
            maxJhBannerView.removeLoadRunnable();
            maxJhBannerView.setShowType(-1);
            if (maxJhBannerView.getFloorPrice() > 0) {
                maxJhBannerView.setBannerBackFloorPriceToMax(0);
            }
        }
        if (maxJhBannerView.isLoadBanner()) {
            maxJhBannerView.setLoadBanner(false);
            maxJhBannerView.setRefreshNeedReportAdsRevenue(true);
        } else {
            maxJhBannerView.setRefreshNeedReportAdsRevenue(false);
        }
        // The root is created once with mContext and reused for every show.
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
        // Layout params depend on the showing ad's network name, because one of the two names in
        // getBannerRootViewLayoutParams adds a bottom margin.
        RelativeLayout.LayoutParams layoutParams = getBannerRootViewLayoutParams(maxJhBannerView.getmBannerLoadName());
        bannerRootView.setLayoutParams(layoutParams);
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
        // Marks the banner wanted and expects a show, then makes sure both layers exist and
        // detached before picking the better one.
        mGameShowBanner = true;
        this.mBannerPosition = mBannerPosition;
        isNeedLoadOnceShow = true;
        if (mDAUBannerConfig != null && mDAUBannerListener != null) {
            bannerAdView = checkExploreBannerView(bannerAdView, false);
            exploreBannerAdView = checkExploreBannerView(exploreBannerAdView, true);
            log(" showExploreBannerView bannerAdView " + bannerAdView);
            log(" showExploreBannerView exploreBannerAdView " + exploreBannerAdView);
            showBannerAdView = getBestPriceBannerView();
            // With a loaded winner, both layers record its eCPM and the other layer's failure
            // count is reset before its floor is set.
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
                // The other layer's floor becomes eCPM × (1 + coefficient), with the coefficient
                // set to 0 when the winner has a meta error price: 1.0 × 1.3 = 1.3. A floor below
                // exploreFloor is replaced by no floor.
                double coefficient = showBannerAdView.isMetaErrorPrice() ? 0.0 : exploreCoefficient;
                double effectivePrice = getEffectivePrice(ecpm * (coefficient + 1.0));
                if (effectivePrice >= exploreFloor) {
                    otherBannerView.setShowType(1);
                    otherBannerView.setBannerBackFloorPriceToMax(effectivePrice);
                } else {
                    otherBannerView.setShowType(-1);
                    if (otherBannerView.getFloorPrice() > 0) {
                        otherBannerView.setBannerBackFloorPriceToMax(0);
                    }
                }
                // The other layer loads in 3 s with auto-refresh stopped. The next selection is
                // queued after banRefreshTime seconds, with 10 s passed as the fallback argument.
                putBannerLoadRunnable(otherBannerView, 3000L, true);
                putRefreshBannerRunnable(PriceFormatter.toLong(mDAUBannerConfig.banRefreshTime * 1000.0, 10000L));
                isNeedLoadOnceShow = false;
                if (MaxNetworkUtils.isMaxApplovin(showBannerAdView.getmBannerLoadName())) {
                    reportShowAd(mDAUBannerConfig, false);
                } else if (MaxNetworkUtils.isMaxApplovinExchange(showBannerAdView.getmBannerLoadName())) {
                    reportShowAd(mDAUBannerConfig, true);
                }
            } else {
                // With nothing loaded, the picked view requests now and onAdLoaded shows it
                // because isNeedLoadOnceShow stays true.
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
        // Reports only when the mapped platform resolves to the id 528 in the condition; a null
        // AdzInfo reports nothing.
        if (platConfig != null && AdsUtil.getInstance().getRealPlatId(platConfig.platformId) == 528) {
            log(" tryReportApiAdsShow childPlacementId " + childPlacementId + " pid " + pid);
            ReportManager2.getInstance().reportShowAd(childPlacementId, "", pid);
        }
    }

    /**
     * 从 Banner 配置中读取探测参数
     */
    private void upDateExploreMessage() {
        // Without a banner config the params are empty, so the coefficient reads 0 and explore
        // mode is off.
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
        // Returns the pixel height from the last built view, or the superclass value before any
        // view exists.
        if (mBannerHeight > 0) {
            return mBannerHeight;
        }
        return super.getBannerHeight();
    }

    /**
     * 上报广告事件
     */
    public void adsOnNewEvent(int type, AdzBaseConfig adzConfig) {
        // The event name is taken from excludedKeys by type, after the base parameters are added.
        HashMap<String, Object> map = createBaseNewEvent(adzConfig);
        map.put("jhsdk", "max");
        map.putAll(StatisticFilter.getInstance().getBaseParams());
        // type indexes excludedKeys, a hidden table; a type it does not hold reports nothing.
        if (type < 0 || type >= ConfigConstants.excludedKeys.length) {
            return;
        }
        AppInitHelper.reportEvent(ConfigConstants.excludedKeys[type], map, 1, 4);
    }

    public void adsOnNewEventError(int type, AdzBaseConfig adzConfig, int errorCode, String message) {
        // Defaults isPpLat to false.
        adsOnNewEventError(type, adzConfig, errorCode, message, false);
    }

    protected void reportClickAdCoverView(String max_adzCode, AdzBaseConfig adsConfig) {
        // Networks other than the main bidding name with a stored AdzInfo report its platform ids;
        // otherwise pplatid 0 and PLATFORM are sent.
        AdzInfo adsInfoBean1 = networkPlatConfigs.get(adsConfig);
        HashMap<String, Object> params = new HashMap<>(16);
        params.put("adzId", adsConfig.adzId);
        params.put("adzCode", adsConfig.adzCode);
        params.put("setId", adsConfig.setId);
        params.put("flowGroupId", adsConfig.flowGroupId);
        params.put("rotaId", adsConfig.rotaId);
        if (!MaxNetworkUtils.isMaxApplovin(max_adzCode) && adsInfoBean1 != null) {
            params.put("pplatid", adsInfoBean1.pPlatId);
            params.put("platId", adsInfoBean1.platformId);
        } else {
            params.put("pplatid", 0);
            params.put("platId", PLATFORM);
        }
        GameParamProvider.getInstance().reportAdNewEvent("click_ad_cover_view", params, 1);
    }

    @Override
    public void reportCustomVideoClick() {
        if (mDAUCustomVideoConfig == null) {
            return;
        }
        reportPlatformClick(mDAUCustomVideoConfig);
    }

    @Override
    public void reportGameAdsBack(String scene) {
        switch (scene) {
            case "VIDEO":
                break;
            case "INTERSTITAL":
                if (mDAUInterstitialConfig == null) {
                    return;
                }
                reportPlatformBack(mDAUInterstitialConfig);
                break;
            case "INTERSTITAL5":
                if (mDAUInterstitialGamePlayConfig == null) {
                    return;
                }
                reportPlatformBack(mDAUInterstitialGamePlayConfig);
                break;
            case "VIDEO3":
                break;

        }
    }

    @Override
    public void reportGameAdsRequest(String scene) {
        switch (scene) {
            case "VIDEO":
                break;
            case "INTERSTITAL":
                if (mDAUInterstitialConfig == null) {
                    return;
                }
                reportPlatformRequest(mDAUInterstitialConfig);
                break;
            case "INTERSTITAL5":
                if (mDAUInterstitialGamePlayConfig == null) {
                    return;
                }
                reportPlatformRequest(mDAUInterstitialGamePlayConfig);
                break;
            case "VIDEO3":
                break;

        }
    }

    public void reportIntersClose(AdzBaseConfig adsConfig, int closeTime) {
        // Close report, upType 13, with the display time in seconds; both interstitial and video
        // closes use it.
        HashMap<String, Object> reportData1 = getReportMap(adsConfig);
        reportData1.put("platformId", PLATFORM);
        HashMap<String, Object> reportData = getReportMap(adsConfig);
        reportData.put("platformId", PLATFORM);
        reportData.put("itstCloseTime", closeTime);
        reportData.put("upType", 13);
        AdsUtil.getInstance().updateSceneAdzCode(reportData, 13, adsConfig.adzCode);
        reportEventSever(reportData, adsConfig.adzUnionIdVals, 13);
    }

    /***
     * 上报max bid price 竞价信息
     * @param paramsList max int 竞价
     * @param winBidPrice max sdk winBidPrice
     * @param adsConfig 广告位
     */
    public void reportMaxBidPriceRequestSuccess(List<HashMap<String, Object>> paramsList, String winBidPrice, AdzBaseConfig adsConfig) {
        // Here 0 is passed as the default for maxbid_report, unlike getIntVideoSecondPrice, which
        // passes 1.
        Object maxBidReportFlag = adsConfig.customParams.get("maxbid_report");
        if (PriceFormatter.getLong(maxBidReportFlag, 0L) != 1L) {
            return;
        }

        String adzUnionIdVals = adsConfig.adzUnionIdVals;
        if (paramsList == null || paramsList.isEmpty() || TextUtils.isEmpty(winBidPrice) || TextUtils.isEmpty(adzUnionIdVals)) {
            return;
        }

        // Entries without a placement or network name, with negative revenue, or with no platform
        // fields are skipped.
        for (HashMap<String, Object> params : paramsList) {
            if (params == null || params.isEmpty()) {
                continue;
            }

            String networkPlacement = PriceFormatter.getString(params.get("network_placement"), "");
            String networkName = PriceFormatter.getString(params.get("network_name"), "");
            if (TextUtils.isEmpty(networkPlacement) || TextUtils.isEmpty(networkName)) {
                continue;
            }

            double revenue = PriceFormatter.toDouble(params.get("revenue"), -1.0);
            if (revenue < 0) {
                continue;
            }

            HashMap<String, Object> middleMessage = getMaxPriceExtraMessage(networkName, networkPlacement, adzUnionIdVals);
            if (middleMessage == null) {
                continue;
            }
            HashMap<String, Object> reportParams = getReportMap(adsConfig);
            reportParams.putAll(middleMessage);

            // winBidPrice holds the winning report pid. The entry whose placement matches it gets
            // winPrice and the others get losePrice, with eight decimals: 0.00125 gives
            // "0.00125000".
            if (TextUtils.equals(networkPlacement, winBidPrice)) {
                reportParams.put("winPrice", String.format(Locale.US, "%.8f", revenue));
            } else {
                reportParams.put("losePrice", String.format(Locale.US, "%.8f", revenue));
            }
            reportParams.put("upType", 18);
            reportEventSever(reportParams);
        }

    }

    public void reportPlatformBack(AdzBaseConfig adsConfig) {
        // Back report, upType 6; adzType 1 configs also carry game values.
        HashMap<String, Object> reportData = getReportMap(adsConfig);
        reportData.put("platformId", PLATFORM);
        reportData.put("upType", 6);
        if (adsConfig != null && adsConfig.adzType == 1) {
            reportData.putAll(GameParamProvider.getInstance().getGameValueParam(adsConfig.adzCode));
        }

        reportEventSever(reportData);
    }

    public void reportPlatformClick(AdzBaseConfig adsConfig) {
        // Platform click, upType 12.
        reportAdsUpEvent(adsConfig, 12, PLATFORM);
    }

    public void reportPlatformRequest(AdzBaseConfig adsConfig) {
        // Platform request, upType 5; adzType 1 configs add game values.
        HashMap<String, Object> reportData = getReportMap(adsConfig);
        reportData.put("platformId", PLATFORM);
        reportData.put("upType", 5);

        if (adsConfig != null && adsConfig.adzType == 1) {
            reportData.putAll(GameParamProvider.getInstance().getGameValueParam(adsConfig.adzCode));
        }

        reportEventSever(reportData);

    }

    public void reportPrice(AdzBaseConfig adsConfig, String price, int priceType, boolean isMaxPlaform, String creativeId) {
        // Shown-price report, upType 22. An empty or null creative id is sent as "UNKNOWN".
        HashMap<String, Object> reportData = getReportMap(adsConfig);
        if (isMaxPlaform) {
            reportData.put("platformId", PLATFORM_EXCHANGE);
            reportData.put("isSubPlat", 3);
            reportData.put("pPlatId", PLATFORM);
        } else {
            reportData.put("platformId", PLATFORM);
        }
        reportData.put("showPrice", PriceFormatter.parsePrice(price));
        reportData.put("priceType", priceType);
        reportData.put("upType", 22);
        reportData.put("creative_id_third", TextUtils.isEmpty(creativeId) ? "UNKNOWN" : creativeId);
        AdsUtil.getInstance().updateSceneAdzCode(reportData, 22, adsConfig.adzCode);
        reportData.putAll(GameParamProvider.getInstance().getGameValueParam(adsConfig.adzCode));

        reportEventSever(reportData, adsConfig.adzUnionIdVals, 22);
    }

    protected void reportRequestAd(AdzBaseConfig adsConfig, boolean isMaxSdk) {
        // requestAd 上传新数据类型upType=1
        HashMap<String, Object> requestAdData = getReportMap(adsConfig);
        if (isMaxSdk) {
            requestAdData.put("platformId", PLATFORM_EXCHANGE);
            requestAdData.put("isSubPlat", 3);
            requestAdData.put("pPlatId", PLATFORM);
        } else {
            requestAdData.put("platformId", PLATFORM);
        }
        setNumCount(adsConfig.adzId, 1);
        requestAdData.put("upType", 1);
        reportEventSever(requestAdData);
    }


    public void reportRequestAdError(AdzBaseConfig adsConfig, boolean isMaxPlatform, int errorCode, String errorMsg, double reqAdStartTime) {
        // Sent only when the online flag REPORT_REQUEST_AD_FAIL is on. The back time is in
        // seconds, with negatives sent as -1 and values capped at 300: 4500 ms becomes 4.5. The
        // same map is sent again with mediationType 3.
        HashMap<String, Object> requestAdErrorData = getReportMap(adsConfig);
        if (isMaxPlatform) {
            requestAdErrorData.put("platformId", PLATFORM_EXCHANGE);
            requestAdErrorData.put("isSubPlat", 3);
            requestAdErrorData.put("pPlatId", PLATFORM);
        } else {
            requestAdErrorData.put("platformId", PLATFORM);
            requestAdErrorData.put("pPlatId", 0);
        }

        double now = System.currentTimeMillis();
        double time = now - reqAdStartTime;
        if (PriceFormatter.getBooleanOrDefault(AppConfig2.getOnlineConfigParams("REPORT_REQUEST_AD_FAIL"), false)) {
            time = time / 1000;
            if (time < 0) {
                time = -1;
            }
            time = time > 300.0 ? 300.0 : time;
            requestAdErrorData.put("backTime", time);
            requestAdErrorData.put("upType", 23);
            requestAdErrorData.put("error_code", errorCode + "");
            requestAdErrorData.put("error_msg", errorMsg);
            reportEventSever(requestAdErrorData);

            //max mediation 上报，mediationType=3代表max mediation
            requestAdErrorData.put("mediationType", 3);
            reportEventSever(requestAdErrorData);
        }

        // The error analytics event is sampled and skipped when the filter says this device is not
        // sampled.
        if (!StatisticFilter.getInstance().isAdReportSampled()) {
            return;
        }

        adsOnNewEventError(6, adsConfig, errorCode, errorMsg);
    }

    protected void reportRequestAdScucess(AdzBaseConfig adsConfig, boolean isMaxPlatform, double reqAdStartTime) {
        // Fill time is in seconds with the same -1 and 300 limits as the error report: 1800 ms
        // gives 1.8. It is left out when exactly zero.
        HashMap<String, Object> requestAdData = getReportMap(adsConfig);
        if (isMaxPlatform) {
            requestAdData.put("platformId", PLATFORM_EXCHANGE);
            requestAdData.put("isSubPlat", 3);
            requestAdData.put("pPlatId", PLATFORM);
        } else {
            requestAdData.put("platformId", PLATFORM);
        }

        double now = System.currentTimeMillis();
        double time = now - reqAdStartTime;
        if (time != 0) {
            time = time / 1000;
            if (time < 0) {
                time = -1;
            }
            time = time > 300.0 ? 300.0 : time;
            requestAdData.put("fillTime", time);
        }

        setNumCount(adsConfig.adzId, 2);
        requestAdData.put("upType", 2);
        reportEventSever(requestAdData, adsConfig.adzUnionIdVals, 2);
    }

    public void reportRotaRequestAd(AdzBaseConfig adsConfig) {
        // Rotation request, upType 7.
        reportAdsUpEvent(adsConfig, 7, PLATFORM);
    }

    public void reportRotaRequestAdFail(AdzBaseConfig adsConfig, double reqAdStartTime) {

        double now = System.currentTimeMillis();
        double time = now - reqAdStartTime;

        time = time / 1000;
        time = time > 300.0 ? 300.0 : time;

        HashMap<String, Object> reportData = getReportMap(adsConfig);
        reportData.put("platformId", PLATFORM);

        HashMap<String, Object> reportData1 = getReportMap(adsConfig);
        reportData1.put("platformId", PLATFORM);
        reportData1.put("backTime", time);
        reportData1.put("upType", 9);
        reportEventSever(reportData1);
    }

    public void reportRotaRequestAdSuccess(AdzBaseConfig adsConfig, double reqAdStartTime) {
        // In the load callbacks the slot's eCPM is set before this runs, so the tracker gets the
        // fresh price. Banner and splash codes give 0.
        AdPriceTracker.getInstance().addAdPrice(adsConfig.adzType, getCacheBestPrice(adsConfig.adzCode));

        double now = System.currentTimeMillis();
        double time = now - reqAdStartTime;

        time = time / 1000;
        if (time < 0) {
            time = -1;
        }
        time = time > 300.0 ? 300.0 : time;

        HashMap<String, Object> reportData = getReportMap(adsConfig);
        reportData.put("platformId", PLATFORM);

        HashMap<String, Object> reportData1 = getReportMap(adsConfig);
        reportData1.put("platformId", PLATFORM);
        reportData1.put("fillTime", time);
        reportData1.put("upType", 21);
        reportEventSever(reportData1);
    }

    protected void reportShowAd(AdzBaseConfig adsConfig, boolean isMaxPlatForm) {
        // Opens the click and completion gates for this show before reporting it in real time.
        this.canReportClick = true; // 可以发送上传广告点击事件
        this.canReportVideoCompleted = true;
        HashMap<String, Object> reportData = getReportMap(adsConfig);
        if (isMaxPlatForm) {
            reportData.put("platformId", PLATFORM_EXCHANGE);
            reportData.put("isSubPlat", 3);
            reportData.put("pPlatId", PLATFORM);
        } else {
            reportData.put("platformId", PLATFORM);
        }
        reportData.put("upType", 3);
        AdsUtil.getInstance().updateSceneAdzCode(reportData, 3, adsConfig.adzCode);
        reportData.putAll(GameParamProvider.getInstance().getGameValueParam(adsConfig.adzCode));

        reportEventSeverRealTime(reportData, adsConfig.adzUnionIdVals, 3);

        if (canReportInterLevel(adsConfig)) {
            LevelReporter.handleAdsLevel("inters_show_level");
        }
        // Banners send no show event. adzType 1 or codes starting with SPLASH2 use the insert
        // event, and other types use the ad-show event.
        if (adsConfig.adzType != 0) {
            if (adsConfig.adzType != 1
                    && (TextUtils.isEmpty(adsConfig.adzCode) || !adsConfig.adzCode.startsWith("SPLASH2"))) {
                //plc广告位
                adsOnAdShowNewEvent(adsConfig);
            } else {
                //插屏广告位
                adsOnInsertShowNewEvent(adsConfig);
            }
        }
        setNumCount(adsConfig.adzId, 3);

    }

    public void reportShowAdAdError(AdzBaseConfig adsConfig, int errorCode, String errorMsg, String network_name) {
        // Main network names get their own upType 26 report, as a sub-platform for the exchange. A
        // mediationType 3 report and the key 7 error event are sent for every network.
        boolean isMaxMainNetWork = MaxNetworkUtils.isMaxMainNetWorkName(network_name);
        boolean isMaxPlatform = MaxNetworkUtils.isMaxApplovinExchange(network_name);
        // 判断adzConfg的max mediation广告位
        if (isMaxMainNetWork) {
            HashMap<String, Object> reportData = getReportMap(adsConfig);
            if (isMaxPlatform) {
                reportData.put("platformId", PLATFORM_EXCHANGE);
                reportData.put("isSubPlat", 3);
                reportData.put("pPlatId", PLATFORM);
            } else {
                reportData.put("platformId", PLATFORM);
                reportData.put("pPlatId", 0);
            }
            reportData.put("upType", 26);
            reportData.put("error_code", errorCode + "");
            reportData.put("error_msg", errorMsg);
            AdsUtil.getInstance().updateSceneAdzCode(reportData, 26, adsConfig.adzCode);
            reportEventSever(reportData, adsConfig.adzUnionIdVals, 26);
        }
        //添加看广告失败逻辑
        HashMap<String, Object> reportData = getReportMap(adsConfig);
        reportData.put("platformId", PLATFORM);
        reportData.put("pPlatId", 0);
        reportData.put("upType", 26);
        reportData.put("error_code", errorCode + "");
        reportData.put("error_msg", errorMsg);
        reportData.put("mediationType", 3);
        AdsUtil.getInstance().updateSceneAdzCode(reportData, 26, adsConfig.adzCode);
        reportEventSever(reportData);

        //播放失败的新增广告位
        adsOnNewEventError(7, adsConfig, errorCode, errorMsg, isMaxMainNetWork);
    }

    public void reportTimeOutFail(AdzBaseConfig adsConfig) {
        // Banner request timeout report, upType 10.
        HashMap<String, Object> reportData = getReportMap(adsConfig);
        reportData.put("platformId", PLATFORM);
        reportData.put("upType", 10);
        reportEventSever(reportData);

    }

    @Override
    public void reportVideoClick() {
        if (mDAUVideoConfig == null) {
            return;
        }
        reportPlatformClick(mDAUVideoConfig);
    }

    protected void reportVideoCompleted(AdzBaseConfig adsConfig, boolean isMaxPlatform) {
        // Reports at most once per show, after which the gate stays closed until the next
        // reportShowAd.
        if (!canReportVideoCompleted) {
            return;
        }
        canReportVideoCompleted = false;
        HashMap<String, Object> videoComletedData = getReportMap(adsConfig);

        if (isMaxPlatform) {
            videoComletedData.put("platformId", PLATFORM_EXCHANGE);
            videoComletedData.put("isSubPlat", 3);
            videoComletedData.put("pPlatId", PLATFORM);
        } else {
            videoComletedData.put("platformId", PLATFORM);
        }

        videoComletedData.putAll(GameParamProvider.getInstance().getGameParam());
        videoComletedData.put("upType", 16);
        AdsUtil.getInstance().updateSceneAdzCode(videoComletedData, 16, adsConfig.adzCode);
        reportEventSever(videoComletedData);

        // adzType 4 slots and interstitials converted to video also record the level event.
        if (adsConfig.adzType == 4 || isIntToVideo(adsConfig)) {
            LevelReporter.handleAdsLevel("video_click_level");
        }

        // 添加新增广告位上报事件
        adsOnNewEvent(5, adsConfig);
    }

    @Override
    public void requestColdSplash(ViewGroup viewGroup, SplashAdzConfig splashAdzConfig, Context context, SplashAdListener listener) {
        log("requestColdSplash");
        if (splashAdzConfig == null || listener == null) {
            return;
        }
        coldDAUSplashConfig = splashAdzConfig;
        coldSplashListener = listener;
        coldSplashStartTime = System.currentTimeMillis();

        initMaxSDK(context, new BaseInitManager.SdkInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                if (!listener.canContinueColdSplash()) {
                    log(" cold splash init success ignored");
                    return;
                }
                loadColdSplashAd(splashAdzConfig, listener);
            }

            @Override
            public void onInitFail(Object o) {
                listener.onReceiveAdFailed("cold splash max sdk init failed");
            }
        });

    }


    @Override
    public void resume(Context context) {
        setBannerVisibility(true);
    }


    public void showBanner(int pos) {
        // Shows the main view at the position without reloading or reading explore params.
        showBanner(pos, false);
    }

    @Override
    public boolean showColdSplash() {
        log("showColdSplash");
        if (coldMaxAppOpenAd == null || coldSplashListener == null) {
            return false;
        }
        if (!coldMaxAppOpenAd.isReady()) {
            coldSplashListener.onShowAdFailed("cold splash ad not ready");
            return false;
        }
        coldMaxAppOpenAd.showAd();
        postShowTimeout(15, coldSplashLoadName, coldDAUSplashConfig);
        return true;
    }
}
