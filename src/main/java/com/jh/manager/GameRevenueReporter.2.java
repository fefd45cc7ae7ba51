package com.jh.manager;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.common.common.AppConfig2;
import com.common.common.utils.PriceFormatter;
import com.synovan.adapters.BaseInitManager;
import com.jh.report.LevelReporter;
import com.jh.sdk.GameParamProvider;
import com.ads.utils.AdPriceTracker;
import com.ads.utils.AdsUtil;
import com.ads.utils.MaxNetworkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.ads.bridge.StatisticFilter;

import lorveno.AdzBaseConfig;
import lorveno.AdzInfo;
import lorveno.InterstitialAdzConfig;
import lorveno.RewardAdzConfig;
import lorveno.SplashAdzConfig;
import adcallback.SplashAdListener;

/**
 * Reports ad lifecycle events for the Max mediation platform and runs the cold-start app-open
 * splash. Most reports build on getReportMap(adsConfig). Events that came through the Max exchange
 * are tagged platformId PLATFORM_EXCHANGE, isSubPlat 3 and pPlatId PLATFORM; all others are tagged
 * platformId PLATFORM.
 */
public class GameRevenueReporter extends BaseAdsManager {

    private static int PLATFORM = 760;

    //Max exchang 上报平台id
    private static int PLATFORM_EXCHANGE = 805;

    private RewardAdzConfig mDAUVideoConfig;

    private RewardAdzConfig mDAUCustomVideoConfig;

    private InterstitialAdzConfig mDAUInterstitialConfig;

    private InterstitialAdzConfig mDAUInterstitialGamePlayConfig;

    private SplashAdzConfig coldDAUSplashConfig;
    private SplashAdListener coldSplashListener;
    private MaxAppOpenAd coldMaxAppOpenAd;
    private double coldSplashStartTime;
    private String coldSplashLoadName;

    private boolean canReportClick = false;

    private boolean canReportVideoCompleted = false;

    private Map<AdzBaseConfig, AdzInfo> networkPlatConfigs;

    /**
     * networkPlatConfigs is read without a null check, so it must be set before this runs. The
     * keys here are "pplatid" and "platId", not "pPlatId" and "platformId" as in the other
     * reports.
     */
    protected void reportClickAdCoverView(String max_adzCode, AdzBaseConfig adsConfig) {
        AdzInfo adsInfoBean1 = networkPlatConfigs.get(adsConfig);
        HashMap<String, Object> params = new HashMap<>(16);
        params.put("adzId", adsConfig.adzId);
        params.put("adzCode", adsConfig.adzCode);
        params.put("setId", adsConfig.setId);
        params.put("flowGroupId", adsConfig.flowGroupId);
        params.put("rotaId", adsConfig.rotaId);
        // Per-network ids are used only for a non-AppLovin code that has a mapping; otherwise it
        // falls back to pplatid 0 and PLATFORM.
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
        // Switching on a null scene throws NullPointerException. Scene strings must match exactly,
        // including the spelling "INTERSTITAL". VIDEO, VIDEO3 and unknown scenes report nothing.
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
        // Same scene rules as reportGameAdsBack, including the NullPointerException on a null
        // scene.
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
        // Runs only when customParams has "maxbid_report" equal to 1; a missing or unparsable
        // value counts as 0. customParams itself must be non-null.
        Object maxBidReportFlag = adsConfig.customParams.get("maxbid_report");
        if (PriceFormatter.getLong(maxBidReportFlag, 0L) != 1L) {
            return;
        }

        String adzUnionIdVals = adsConfig.adzUnionIdVals;
        // The whole batch is dropped if there are no bids, no winBidPrice or no adzUnionIdVals.
        if (paramsList == null || paramsList.isEmpty() || TextUtils.isEmpty(winBidPrice) || TextUtils.isEmpty(adzUnionIdVals)) {
            return;
        }

        for (HashMap<String, Object> params : paramsList) {
            if (params == null || params.isEmpty()) {
                continue;
            }

            String networkPlacement = PriceFormatter.getString(params.get("network_placement"), "");
            String networkName = PriceFormatter.getString(params.get("network_name"), "");
            if (TextUtils.isEmpty(networkPlacement) || TextUtils.isEmpty(networkName)) {
                continue;
            }

            // A missing or unparsable revenue defaults to -1 and the entry is skipped, while a
            // revenue of 0 is still reported.
            double revenue = PriceFormatter.getDouble(params.get("revenue"), -1.0);
            if (revenue < 0) {
                continue;
            }

            HashMap<String, Object> middleMessage = getMaxPriceExtraMessage(networkName, networkPlacement, adzUnionIdVals);
            if (middleMessage == null) {
                continue;
            }
            HashMap<String, Object> reportParams = getReportMap(adsConfig);
            reportParams.putAll(middleMessage);

            // The winner is the entry whose network_placement equals winBidPrice; every other
            // entry is reported as a loser.
            if (TextUtils.equals(networkPlacement, winBidPrice)) {
                // Locale.US keeps the dot as the decimal separator, so 0.0123 becomes
                // "0.01230000".
                reportParams.put("winPrice", String.format(Locale.US, "%.8f", revenue));
            } else {
                reportParams.put("losePrice", String.format(Locale.US, "%.8f", revenue));
            }
            reportParams.put("upType", 18);
            // Each valid bidder produces its own event.
            reportEventSever(reportParams);
        }

    }

    public void reportPlatformBack(AdzBaseConfig adsConfig) {
        HashMap<String, Object> reportData = getReportMap(adsConfig);
        reportData.put("platformId", PLATFORM);
        reportData.put("upType", 6);
        if (adsConfig != null && adsConfig.adzType == 1) {
            // Game value params are added only for adzType 1.
            reportData.putAll(GameParamProvider.getInstance().getGameValueParam(adsConfig.adzCode));
        }

        reportEventSever(reportData);
    }

    public void reportPlatformClick(AdzBaseConfig adsConfig) {
        reportAdsUpEvent(adsConfig, 12, PLATFORM);
    }

    public void reportPlatformRequest(AdzBaseConfig adsConfig) {
        HashMap<String, Object> reportData = getReportMap(adsConfig);
        reportData.put("platformId", PLATFORM);
        reportData.put("upType", 5);

        if (adsConfig != null && adsConfig.adzType == 1) {
            reportData.putAll(GameParamProvider.getInstance().getGameValueParam(adsConfig.adzCode));
        }

        reportEventSever(reportData);

    }

    public void reportPrice(AdzBaseConfig adsConfig, String price, int priceType, boolean isMaxPlaform, String creativeId) {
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
        // An empty or null creative id is sent as "UNKNOWN".
        reportData.put("creative_id_third", TextUtils.isEmpty(creativeId) ? "UNKNOWN" : creativeId);
        AdsUtil.getInstance().updateSceneAdzCode(reportData, 22, adsConfig.adzCode);
        // Game value params are merged last, so they override any earlier key of the same name.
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
        HashMap<String, Object> requestAdErrorData = getReportMap(adsConfig);
        if (isMaxPlatform) {
            requestAdErrorData.put("platformId", PLATFORM_EXCHANGE);
            requestAdErrorData.put("isSubPlat", 3);
            requestAdErrorData.put("pPlatId", PLATFORM);
        } else {
            requestAdErrorData.put("platformId", PLATFORM);
            requestAdErrorData.put("pPlatId", 0);
        }

        // Elapsed milliseconds become seconds, e.g. a start of 1000 and a now of 4500 give 3.5. A
        // negative value is sent as -1, and values are capped at 300.
        double now = System.currentTimeMillis();
        double time = now - reqAdStartTime;
        // The failure event is sent only when the online param REPORT_REQUEST_AD_FAIL is true; it
        // defaults to false.
        if (PriceFormatter.getBoolean(AppConfig2.getOnlineConfigParams("REPORT_REQUEST_AD_FAIL"), false)) {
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

        // The new-style error event depends only on sampling, not on the online flag above.
        if (!StatisticFilter.getInstance().isAdReportSampled()) {
            return;
        }

        adsOnNewEventError(6, adsConfig, errorCode, errorMsg);
    }

    protected void reportRequestAdScucess(AdzBaseConfig adsConfig, boolean isMaxPlatform, double reqAdStartTime) {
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
        // fillTime is left out when the elapsed time is exactly 0. A start time of 0 gives a huge
        // value that is capped to 300.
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
        reportAdsUpEvent(adsConfig, 7, PLATFORM);
    }

    public void reportRotaRequestAdFail(AdzBaseConfig adsConfig, double reqAdStartTime) {

        double now = System.currentTimeMillis();
        double time = now - reqAdStartTime;

        // Example: 400000 ms becomes 400 s, which is capped to 300.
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
        // The cached best price is recorded before the fill report is sent.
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
        // Both flags are re-armed on every show. reportVideoCompleted clears
        // canReportVideoCompleted, so only one completion is reported per show.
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

        // Show events use the real-time sender.
        reportEventSeverRealTime(reportData, adsConfig.adzUnionIdVals, 3);

        if (canReportInterLevel(adsConfig)) {
            LevelReporter.handleAdsLevel("inters_show_level");
        }
        // adzType 0 fires neither new event. adzType 1, or any code starting with "SPLASH2", goes
        // to the interstitial event. Every other case, including an empty code, goes to the show
        // event.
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
        // isMaxMainNetWork decides whether the first event is sent at all. isMaxPlatform only
        // picks its platform tags.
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
        // One-shot guard: without a show in between, a second completion callback is ignored.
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

        // Uses getGameParam rather than getGameValueParam, the source used by the other reports.
        videoComletedData.putAll(GameParamProvider.getInstance().getGameParam());
        videoComletedData.put("upType", 16);
        AdsUtil.getInstance().updateSceneAdzCode(videoComletedData, 16, adsConfig.adzCode);
        reportEventSever(videoComletedData);

        // Level reporting fires only for adzType 4 or interstitial-to-video configs.
        if (adsConfig.adzType == 4 || isIntToVideo(adsConfig)) {
            LevelReporter.handleAdsLevel("video_click_level");
        }

        // 添加新增广告位上报事件
        adsOnNewEvent(5, adsConfig);
    }

    @Override
    public void requestColdSplash(ViewGroup viewGroup, SplashAdzConfig splashAdzConfig, Context context, SplashAdListener listener) {
        log("requestColdSplash");
        // Returns silently without telling the listener. The listener is the only channel for
        // failures.
        if (splashAdzConfig == null || listener == null) {
            return;
        }
        coldDAUSplashConfig = splashAdzConfig;
        coldSplashListener = listener;
        // The start time is taken before SDK init, so any later duration includes init time.
        coldSplashStartTime = System.currentTimeMillis();

        initMaxSDK(context, new BaseInitManager.SdkInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                // Init can finish after the splash window has passed; the listener decides whether
                // loading still makes sense.
                if (!listener.canContinueColdSplash()) {
                    log(" cold splash init success ignored");
                    return;
                }
                loadColdSplashAd(splashAdzConfig, listener);
            }

            @Override
            public void onInitFail(Object o) {
                // On init failure the listener gets onReceiveAdFailed, and nothing is loaded.
                listener.onReceiveAdFailed("cold splash max sdk init failed");
            }
        });

    }


    @Override
    public void resume(Context context) {
        setBannerVisibility(true);
    }


    public void showBanner(int pos) {
        showBanner(pos, false);
    }

    @Override
    public boolean showColdSplash() {
        log("showColdSplash");
        // Returns false without notifying the listener when nothing was loaded or
        // requestColdSplash never stored a listener.
        if (coldMaxAppOpenAd == null || coldSplashListener == null) {
            return false;
        }
        // A loaded but not-ready ad is reported to the listener as a show failure.
        if (!coldMaxAppOpenAd.isReady()) {
            coldSplashListener.onShowAdFailed("cold splash ad not ready");
            return false;
        }
        coldMaxAppOpenAd.showAd();
        // The show timeout is armed only after showAd. It uses the load name and config saved for
        // this cold splash.
        postShowTimeout(15, coldSplashLoadName, coldDAUSplashConfig);
        return true;
    }
}
