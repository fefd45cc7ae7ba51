package com.jh.ads.manager;

import sdk.bridge.MaxAdFetcherBridge;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.common.common.utils.AppInitHelper;
import com.common.common.utils.PriceFormatter;
import com.synovan.adapters.AdInitManager;
import com.synovan.adapters.AppOpenAdManager;
import com.synovan.adapters.BaseInitManager;
import com.synovan.adapters.MaxJhBannerView;
import com.jh.sdk.GameParamProvider;
import com.ads.utils.FullScreenViewUtil;
import com.ads.utils.MaxNetworkUtils;
import com.ads.utils.OnlineParamsProvider;
import com.ads.utils.ReflectUtils;

import java.util.HashMap;

import app.ads.bridge.StatisticFilter;

import app.config.ConfigConstants;

import lorveno.AdzBaseConfig;
import lorveno.InterstitialAdzConfig;
import lorveno.RewardAdzConfig;
import lorveno.SplashAdzConfig;

import listener.AdListener2;

public class MaxAdsManager extends BaseAdAdapter {
    private static int PLATFORM = 760;
    private static int PLATFORM_EXCHANGE = 805;
    private MaxJhBannerView bannerAdView;
    private SplashAdzConfig coldDAUSplashConfig;
    private String coldSplashLoadName;
    private MaxRewardedAd customRewardedAd;
    private MaxJhBannerView exploreBannerAdView;
    private MaxInterstitialAd interstitialAd;
    private MaxInterstitialAd interstitialGamePlayAd;
    private int mBannerPosition;
    private Context mContext;
    private String mCustomVideoLoadName;
    private RewardAdzConfig mDAUCustomVideoConfig;
    private InterstitialAdzConfig mDAUInterstitialConfig;
    private InterstitialAdzConfig mDAUInterstitialGamePlayConfig;
    private SplashAdzConfig mDAUSplashConfig;
    private RewardAdzConfig mDAUVideoConfig;
    private boolean mGameShowBanner;
    private String mIntersGamePlayLoadName;
    private String mIntersLoadName;
    private ShowTimeoutHandler mShowTimeoutHandler;
    private String mSplashLoadName;
    private String mVideoLoadName;
    private MaxRewardedAd rewardedAd;
    private boolean isVideoClose = false;
    private boolean isInterClose = false;
    private boolean isInterGamePlayClose = false;
    private boolean isCustomVideoClose = false;
    private int reloadAdType = 1;
    private boolean isVideoLoad;
    private double int1Ecpm;
    private double int5Ecpm;
    private double video1Ecpm;
    private double video3Ecpm;

    /**
     * 初始化
     */
    @Override
    public void startRquestAds(Context context) {
        log("startRquestAds");
        mContext = context;
        mShowTimeoutHandler = new ShowTimeoutHandler();
        // The field starts at 1 and is replaced here from the launch-time online parameter
        // "max_fail_reload_type", with 2 passed as the fallback value.
        reloadAdType = PriceFormatter.parseInt(OnlineParamsProvider.getOnlineParamsFormLaunch("max_fail_reload_type"), 2);
    }

    private void initMaxSDK(Context context, BaseInitManager.SdkInitListener sdkInitListener) {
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
        // The report is delayed on the report thread only when no mediationType is set and
        // ReflectUtils flags the platform. Creative info is added only on that delayed path;
        // otherwise the report is sent right away, without it.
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
        HashMap<String, Object> map = createBaseNewEvent(config);
        map.put("jhsdk", "max");
        map.put("adzErrorCode", errorCode);
        map.put("adzErrorMsg", errorMsg);

        // is_pplat is forced true for maxRetryCount, passed through for timeoutSeconds, and left
        // out for every other key. key also indexes excludedKeys, so it must be within that
        // array's bounds.
        if (key == ConfigConstants.maxRetryCount) {
            map.put("is_pplat", true);
        }else if(key == ConfigConstants.timeoutSeconds){
            map.put("is_pplat", isPpLat);
        }
        // Base params are merged last, so they overwrite any same-named keys put above.
        map.putAll(StatisticFilter.getInstance().getBaseParams());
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
        log(" showInterstitial location : ");
        // Take the stored eCPM and clear it before any check, so each value is reported at most
        // once; a failed show attempt also discards it.
        double int1Ecpm = this.int1Ecpm;
        this.int1Ecpm = 0;

        if (mDAUInterstitialConfig == null) {
            notifyTryShowResult(adShowListener, "INTERSTITAL", false, " showInterstitial false ", 0);
            return;
        }
        if (interstitialAd != null && interstitialAd.isReady()) {
            // Success is reported before showAd runs, and even if the activity turns out to be
            // finishing.
            notifyTryShowResult(adShowListener, "INTERSTITAL", true, "", int1Ecpm);
            getFullScreenView().addFullScreenView(new FullScreenViewUtil.FullScreenCloseListener() {
                @Override
                public void onTouchCloseAd() {
                    // The listener reads the config and load name fields when the close is tapped,
                    // not the values at show time.
                    closeInter(mDAUInterstitialConfig, mIntersLoadName, true);
                }
            });
            isInterClose = false;
            // The message code must match the case in ShowTimeoutHandler.handleMessage: 6
            // interstitial, 1 video, 3 custom video, 10 game-play interstitial, 14 hot splash.
            this.postShowTimeout(6, mIntersLoadName, mDAUInterstitialConfig);
            // mContext must be an Activity; startRquestAds has to receive one, or this cast
            // throws.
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
        // isVideoLoad lets the show proceed even when isReady() is false. It is cleared in the UI
        // runnable, so it allows one such show per set.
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
                    // Clear the load flag before showAd, so a second call is not accepted on the
                    // same flag.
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
        // A hot splash needs the splash config. The platform request is reported before the show
        // attempt, so it is counted even when nothing is shown.
        if (mDAUSplashConfig == null) {
            return false;
        }
        reportPlatformRequest(mDAUSplashConfig);
        boolean isShow = AppOpenAdManager.getInstance().showHotSplash();

        if (isShow) {
            // The timeout is posted only when the app-open ad reports it was shown.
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
            // Here the activity is checked before posting to the UI thread and checked again
            // inside the runnable, because it may finish in between.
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
        log(" showBanner adPos : " + position);
        mGameShowBanner = true;
        mBannerPosition = position;
        showBannerView(bannerAdView);
    }

    @Override
    public void showBanner(int position, boolean isHighMemorySDK, int mBannerTopY) {
        log("showBanner  isHighMemorySDK  mBannerTopY");
        // Both banner views and the root are cleared before choosing explore or normal mode, so
        // only one banner is attached afterwards.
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
        public ShowTimeoutHandler() {
            // Bound to the main looper, so timeouts are handled on the UI thread whichever thread
            // created the handler.
            super(Looper.getMainLooper());
        }

        private int getPlatIdByName(String adName) {
            // -1 means an unrecognised network; notifyShowTimeout then reports nothing.
            int platId = -1;
            if (MaxNetworkUtils.isMaxApplovin(adName)) {
                platId = PLATFORM;
            } else if (MaxNetworkUtils.isMaxApplovinExchange(adName)) {
                platId = PLATFORM_EXCHANGE;
            }
            return platId;
        }

        private void notifyShowTimeout(AdzBaseConfig adzBaseConfig,String mBindInfo) {
            int platId = getPlatIdByName(mBindInfo);
            if (platId > 0 && adzBaseConfig!=null) {
                adsOnNewEvent(ConfigConstants.minRetryCount, adzBaseConfig);
                reportShowTimeOut(adzBaseConfig, platId);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each case reads the fields when the message fires, so a reload after posting reports
            // the newer config. Codes without a case are ignored.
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
}
