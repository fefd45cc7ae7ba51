/*
 * Adapts a LevelPlay interstitial ad unit to the shared interstitial adapter base, translating SDK
 * callbacks into the base's notify and report calls. startRequestAd splits the configured ids and
 * asks the shared SDK manager to initialize. A successful init leads to loadIronAds, which builds
 * the ad and attaches adListener. Load callbacks run parseAdInfo, which sets the child placement,
 * virtual ids and the canReportData flag that later reports rely on. startShowAd registers a
 * one-shot impression-revenue listener before showing on the UI thread, and onFinishClearCache
 * drops the ad so isLoaded reports false afterwards.
 */
package com.synovan.adapters;

import adlistener.AdContext;
import lorveno.InterstitialAdzConfig;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import lorveno.AdPlatDistribConfig;
import lorveno.AdzInfo;
import com.adv.core.AdsManager;
import com.common.common.utils.PriceFormatter;
import com.jh.report.ReportManager;
import com.ads.utils.AdRevenueReporter;
import com.ads.utils.LogUtil;
import com.ads.utils.MaxBiddingHelper;
import com.ads.utils.MaxNetworkUtils;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.impression.LevelPlayImpressionData;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener;

import java.util.UUID;

public class LevelPlayInterstitialAdapter extends InterstitialAdapterBase {

    private LevelPlayInterstitialAd mInterstitialAd;
    public static final int ADPLAT_ID = 734;
    /**
     * Virtual id info resolved in parseAdInfo from the child placement and unit id, returned by
     * getAdNetworkConfig; stays null until an ad info callback arrives.
     */
    private lorveno.AdzInfo mVirIds = null;
    /**
     * Set only when the loaded ad's price was replaced by isErrorMetaPrice; otherwise it stays
     * empty, and getAdNetworkName returns that empty string.
     */
    private String adNetWorkName = "";// 广告源名称
    /**
     * Revenue of the last loaded ad, reset to 0 at each load; getSDKPrice exposes it only when
     * positive.
     */
    private double ecpm = 0.0;

    private String unitId;
    private String childPlacementId;
    /**
     * One-shot guard for impression revenue reporting: cleared in startShowAd and set by the first
     * impression callback, so repeated callbacks for the same show are ignored.
     */
    private boolean isReportPrice = false;
    private String mediationUniqueId;
    private static final String META_NETWORK = "facebook";
    private static final String ADMOB_NETWORK = "admob";
    private String loadNetWorkName = "";

    public LevelPlayInterstitialAdapter(Context ctx, InterstitialAdzConfig config, AdPlatDistribConfig distribConfig,
            AdContext callback) {
        super(ctx, config, distribConfig, callback);
    }

    /**
     * Replaces the loaded revenue with the configured platform price when a "facebook" or "admob"
     * fill comes in under the bid or waterfall floor, matching names case-insensitively. For
     * example, a floor of 0.5 with a 0.2 revenue from "AdMob" sets ecpm to adPlatConfig.price and
     * returns true; the same revenue from any other network leaves ecpm as is.
     */
    private boolean isErrorMetaPrice(String network) {
        if (ecpm < this.getBidOrWfFloorPrice()
                && (META_NETWORK.equalsIgnoreCase(network) || ADMOB_NETWORK.equalsIgnoreCase(network))) {
            ecpm = adPlatConfig.price;
            return true;
        }
        return false;
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // adIdVals must hold at least "appkey,unitId"; with fewer comma-separated parts no request
        // is started, and parts after the second are ignored.
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 2) {
            return false;
        }
        String appkey = ids[0];
        unitId = ids[1];

        log("appkey : " + appkey);
        log("unitId : " + unitId);

        // ctx is cast to Activity here and in every callback, so this adapter needs an Activity
        // context.
        if (TextUtils.isEmpty(appkey)
                || TextUtils.isEmpty(unitId)
                || ctx == null
                || ((Activity) ctx).isFinishing()
        ) {
            return false;
        }

        // Returning true only means init was requested. The load runs later from onInitSucceed,
        // and an init failure is notified from onInitFail.
        LevelPlaySdkManager.getInstance().initSDK(ctx, appkey, new BaseInitManager.SdkInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                // A late init result after the request has timed out or the activity is finishing
                // is dropped, so no load or failure is reported for an abandoned request.
                if (ctx == null || ((Activity) ctx).isFinishing() || isTimeOut) {
                    return;
                }
                loadIronAds();
            }

            @Override
            public void onInitFail(Object o) {
                log(" onInitFail " + o);
                if (ctx == null || ((Activity) ctx).isFinishing() || isTimeOut) {
                    return;
                }
                notifyRequestAdFail(0, "init fail " + o);
            }
        });
        return true;
    }

    private void log(String msg) {
        String tag = adPlatConfig.platId + "------Levelplay Inter ";
        LogUtil.LogDByDebug(tag + msg);
    }

    /**
     * Each call builds a fresh ad object, replacing any earlier one, and clears the previous price
     * and network name so stale values cannot leak into this request.
     */
    private void loadIronAds() {
        ecpm = 0.0;
        adNetWorkName = "";

        LevelPlayInterstitialAd.Config.Builder configBuilder = new LevelPlayInterstitialAd.Config.Builder();
        double price = adPlatConfig.price;
        // The configured price is passed to the SDK scaled by 1000, and only when positive; for
        // example, 0.004 becomes a bid floor of 4.0, while 0 or a negative price leaves the floor
        // unset.
        if (price > 0) {
            configBuilder.setBidFloor(price * 1000.0);
        }
        LevelPlayInterstitialAd.Config config = configBuilder.build();
        mInterstitialAd = new LevelPlayInterstitialAd(unitId, config);

        // The listener is attached before loadAd so no load callback can be missed.
        mInterstitialAd.setListener(adListener);
        setRotaRequestTime();
        reportUnionRequest();
        // Clears any creative id stored for this unit, so the impression report reads one recorded
        // for the current load rather than an older one.
        ReportManager.getInstance().cleanCreativeId(unitId);
        mInterstitialAd.loadAd();
        mediationUniqueId = UUID.randomUUID().toString();
    }

    LevelPlayInterstitialAdListener adListener = new LevelPlayInterstitialAdListener() {
        @Override
        public void onAdLoaded(LevelPlayAdInfo levelPlayAdInfo) {
            log(" onAdLoaded ");
            if (ctx == null || ((Activity) ctx).isFinishing() || isTimeOut) {
                return;
            }

            // parseAdInfo must run before the price check, because reportFilledValueEvent uses the
            // childPlacementId it sets.
            loadNetWorkName = levelPlayAdInfo.getAdNetwork();
            parseAdInfo(levelPlayAdInfo);

            ecpm = levelPlayAdInfo.getRevenue();
            if (isErrorMetaPrice(levelPlayAdInfo.getAdNetwork())) {
                log("isErrorMetaPrice ecpm " + ecpm);
                reportFilledValueEvent(levelPlayAdInfo.getAdNetwork(), childPlacementId, levelPlayAdInfo.getRevenue());
                adNetWorkName = levelPlayAdInfo.getAdNetwork();
            }
            setCreativeId(levelPlayAdInfo.getCreativeId());
            // Runs after parseAdInfo, so for the loaded ad the main-network check here decides
            // canReportData; the request report is sent only for the main network.
            setWFPlatformId(levelPlayAdInfo.getAdNetwork());
            notifyWFRequestAdSuccessWithTimeOut();
        }

        @Override
        public void onAdLoadFailed(LevelPlayAdError levelPlayAdError) {
            log(" onAdLoadFailed " + levelPlayAdError.toString());
            if (ctx == null || ((Activity) ctx).isFinishing() || isTimeOut) {
                return;
            }
            // The request report is sent on every load failure, unlike success, where it is sent
            // only for the main network.
            reportRequestAd();
            notifyRequestAdFail(levelPlayAdError.getErrorCode(), levelPlayAdError.getErrorMessage());
        }

        @Override
        public void onAdDisplayed(LevelPlayAdInfo levelPlayAdInfo) {
            log("onAdDisplayed");
            parseAdInfo(levelPlayAdInfo);
            notifyShowAd();
        }

        @Override
        public void onAdDisplayFailed(LevelPlayAdError levelPlayAdError, LevelPlayAdInfo levelPlayAdInfo) {
            log("onAdDisplayFailed");
            parseAdInfo(levelPlayAdInfo);
            // Tells the base class whether the failed show came from the main network.
            boolean mainPlat =  MaxNetworkUtils.isLevelPlayMainNetworkName(levelPlayAdInfo.getAdNetwork());
            setShowFailMainPlat(mainPlat);
            notifyShowAdError(levelPlayAdError.getErrorCode(), levelPlayAdError.getErrorMessage());
        }

        @Override
        public void onAdClicked(LevelPlayAdInfo levelPlayAdInfo) {
            log("onAdClicked");
            notifyClickAd();
        }

        @Override
        public void onAdInfoChanged(LevelPlayAdInfo levelPlayAdInfo) {
            log("onAdInfoChanged");
            parseAdInfo(levelPlayAdInfo);
        }

        @Override
        public void onAdClosed(LevelPlayAdInfo levelPlayAdInfo) {
            log("onAdClosed");
            notifyCloseAd();
        }
    };

    /**
     * Called on load, display, display failure and info change, so childPlacementId, mVirIds and
     * canReportData always follow the most recent ad info; reporting is enabled only for the main
     * network.
     */
    private void parseAdInfo(LevelPlayAdInfo levelPlayAdInfo) {
        log("notifyIronAdLoad adInfo: " + levelPlayAdInfo.toString());
        log("onInterAdLoaded network " + levelPlayAdInfo.getAdNetwork() + " adUnit " + levelPlayAdInfo.getAdFormat() + " instanceName " + levelPlayAdInfo.getInstanceName()
                + " instanceId " + levelPlayAdInfo.getInstanceId() + " Revenue " + levelPlayAdInfo.getRevenue());
        childPlacementId = MaxBiddingHelper.getInstance().getIrsBiddingReportPid(levelPlayAdInfo.getAdNetwork(), levelPlayAdInfo.getInstanceId(), this.adzConfig, unitId, false);
        mVirIds = MaxBiddingHelper.getInstance().getIrsVirIdsByUnitid(childPlacementId, unitId);
        if (MaxNetworkUtils.isLevelPlayMainNetworkName(levelPlayAdInfo.getAdNetwork())) {
            canReportData = true;
        } else {
            canReportData = false;
        }
    }

    private void setWFPlatformId(String adNetworkName) {
        if (MaxNetworkUtils.isLevelPlayMainNetworkName(adNetworkName)) {
            canReportData = true;
            reportRequestAd();
        } else {
            canReportData = false;
        }
    }

    @Override
    public boolean canShowOrCacheLoad() {
        return false;
    }

    @Override
    public String getLoadNetWorkName() {
        return loadNetWorkName;
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    protected String getAdNetworkName() {
        return adNetWorkName;
    }

    @Override
    protected int getMediationType() {
        return 5;
    }

    @Override
    protected AdzInfo getAdNetworkConfig() {
        return mVirIds;
    }

    @Override
    public double getSDKPrice() {
        // Non-positive revenue, including before any load, is reported as 0.
        if (ecpm > 0) {
            return ecpm;
        }
        return 0d;
    }

    @Override
    public boolean isLoaded() {
        log("interstitialAd isReady ");
        if (mInterstitialAd != null && mInterstitialAd.isAdReady()) {
            return true;
        }
        return false;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        // Saves bidding prices for the child placement set by the last ad info callback, then
        // re-arms the one-shot impression guard for this show.
        ReportManager.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(), getLosePlat());
        isReportPrice = false;

        LevelPlaySdkManager.getInstance().registerImpressionDataListener(unitId, new LevelPlaySdkManager.ImpressionDataListener() {
            @Override
            public void onImpressionSuccess(LevelPlayImpressionData levelPlayImpressionData) {
                if (isReportPrice) {
                    return;
                }
                isReportPrice = true;

                log("onImpressionSuccess " + levelPlayImpressionData.toString());
                AdsManager.getInstance().ecpmCallBack(adzConfig.adzType, levelPlayImpressionData.getRevenue());
                String netWorkName = levelPlayImpressionData.getAdNetwork();
                boolean mainPlat = MaxNetworkUtils.isLevelPlayMainNetworkName(netWorkName);
                // Revenue is scaled by one million before formatting; for example, 0.0025 becomes
                // 2500.0. Main-network revenue goes through reportAdvPrice and other networks
                // through ReportManager for the child placement. Zero or negative revenue skips
                // price reports, but the revenue bean below is still sent.
                if (levelPlayImpressionData.getRevenue() > 0) {
                    double ecpmRevenue = levelPlayImpressionData.getRevenue() * 1000000.0;
                    String revenuePrice = PriceFormatter.formatPrice(ecpmRevenue);
                    if (mainPlat) {
                        reportAdvPrice(revenuePrice, 1);
                    } else {
                        ReportManager.getInstance().reportPrice(childPlacementId, revenuePrice, unitId);
                    }
                    reportUnionAdvPrice(revenuePrice);
                }

                AdRevenueReporter.AdsRevenueBean adsBean = new AdRevenueReporter.AdsRevenueBean(
                        levelPlayImpressionData.getRevenue(),
                        adPlatConfig.platId,
                        adzConfig.adzCode,
                        netWorkName);

                adsBean.setPrecisionTypeStr(levelPlayImpressionData.getPrecision());

                adsBean.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
                adsBean.setSecond_price_max(getMaxSecondPrice());
                adsBean.setSecond_price_backup(getMaxSecondPriceBackUp());
                // The main network uses the creative id set on load; other networks use the id
                // ReportManager holds for this unit, which was cleared before the load.
                if (mainPlat) {
                    adsBean.setCreativeIdSdk(creativeId);
                } else {
                    adsBean.setCreativeIdSdk(ReportManager.getInstance().getCreativeId(unitId));
                }
                fillAdQualityReportContext(adsBean);
                AdRevenueReporter.getInstance().reportIrsAppPurchase(adsBean);
            }
        });

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows only if the ad is still ready when the UI thread runs this; otherwise the
                // show call does nothing and nothing is notified.
                if (mInterstitialAd.isAdReady()) {
                    log("IronSource showInterstitial ");
                    mInterstitialAd.showAd((Activity) ctx);
                }
            }
        });
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // Once the reference is cleared, isLoaded returns false until loadIronAds runs again.
        if (mInterstitialAd != null) {
            mInterstitialAd = null;
        }
    }
}
