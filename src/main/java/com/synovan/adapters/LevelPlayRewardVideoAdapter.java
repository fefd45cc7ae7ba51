/*
 * Wraps a LevelPlay rewarded video as an ad-platform adapter. It splits the configured key into an
 * app key and unit id, initializes the SDK asynchronously, and only then creates and loads a
 * rewarded ad with the shared listener. Load and display callbacks turn LevelPlay ad info into a
 * child placement id, a reporting flag and a price, and pass them to the base adapter. Showing
 * registers an impression listener that reports revenue once per show and then shows the ad on the
 * UI thread. The fields written by the callbacks are read later by the price and network getters.
 */
package com.synovan.adapters;

import adlistener.AdListenerCallback;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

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
import com.unity3d.mediation.rewarded.LevelPlayReward;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener;

import java.util.UUID;

import lorveno.AdPlatDistribConfig;
import lorveno.AdzInfo;
import lorveno.RewardAdzConfig;

public class LevelPlayRewardVideoAdapter extends BaseInterstitialAdapter {
    private String mediationUniqueId;
    private static final String ADMOB_NETWORK = "admob";
    private static final String META_NETWORK = "facebook";

    public static final int ADPLAT_ID = 734;
    private LevelPlayRewardedAd mRewardedAd;
    private String childPlacementId;
    /**
     * Filled by parseAdInfo from the instance behind each callback; getAdNetworkConfig returns
     * null until the first ad info arrives.
     */
    private AdzInfo mVirIds = null;
    private String unitId;
    /**
     * Reset to empty on every load and set only when a loaded network's revenue is below the floor
     * and gets replaced in isErrorMetaPrice.
     */
    private String adNetWorkName = "";
    /**
     * Revenue of the last loaded ad, or the configured price when isErrorMetaPrice replaces it;
     * reset to 0 at the start of each load.
     */
    private double ecpm = 0;
    /**
     * Lets the impression listener report revenue only once per show; startShowAd clears it before
     * registering.
     */
    private boolean isReportPrice = false;
    private String loadNetWorkName = "";

    public LevelPlayRewardVideoAdapter(Context ctx, RewardAdzConfig adzConfig, AdPlatDistribConfig adPlatConfig, AdListenerCallback listener) {
        super(ctx, adzConfig, adPlatConfig, listener);
    }

    @Override
    protected int getMediationType() {
        return 5;
    }

    @Override
    public boolean canShowOrCacheLoad() {
        return false;
    }

    @Override
    protected AdzInfo getAdNetworkConfig() {
        return mVirIds;
    }

    @Override
    protected String getAdNetworkName() {
        return adNetWorkName;
    }


    @Override
    public String getLoadNetWorkName() {
        return loadNetWorkName;
    }

    /**
     * Shared by every rewarded ad that loadIronAds creates. Its load callbacks return early after
     * a timeout or once the activity is finishing, so late results reach neither the reporting nor
     * the notify calls.
     */
    LevelPlayRewardedAdListener adListener = new LevelPlayRewardedAdListener() {

        @Override
        public void onAdDisplayed(@NonNull LevelPlayAdInfo levelPlayAdInfo) {
            log(" onAdDisplayed");
            // Ad info is parsed before notifying, so the child placement id and canReportData
            // match the instance that is actually displaying.
            parseAdInfo(levelPlayAdInfo);
            notifyVideoStarted();
        }


        @Override
        public void onAdDisplayFailed(@NonNull LevelPlayAdError levelPlayAdError, @NonNull LevelPlayAdInfo levelPlayAdInfo) {
            log("onAdDisplayFailed");
            parseAdInfo(levelPlayAdInfo);
             // Records whether the failing instance belongs to a main network before the error is
             // passed on.
             setShowFailMainPlat(MaxNetworkUtils.isLevelPlayMainNetworkName(levelPlayAdInfo.getAdNetwork()));
            notifyShowAdError(levelPlayAdError.getErrorCode(), levelPlayAdError.getErrorMessage());
        }


        @Override
        public void onAdClicked(@NonNull LevelPlayAdInfo levelPlayAdInfo) {
            log(" onAdClicked");
            notifyClickAd();

        }

        @Override
        public void onAdRewarded(@NonNull LevelPlayReward levelPlayReward, @NonNull LevelPlayAdInfo levelPlayAdInfo) {
            log(" onAdRewarded");
            // Each reward callback reports the reward with an empty string and then marks the
            // video completed.
            notifyVideoRewarded("");
            notifyVideoCompleted();

        }

        @Override
        public void onAdClosed(@NonNull LevelPlayAdInfo levelPlayAdInfo) {
            log(" onAdClosed");
            notifyCloseVideoAd();
        }

        @Override
        public void onAdLoadFailed(@NonNull LevelPlayAdError levelPlayAdError) {
            log(" onAdLoadFailed " + levelPlayAdError.toString());
            // A failure that arrives after the timeout is dropped, so no second failure is
            // reported for this request.
            if (isTimeOut) {
                return;
            }
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            reportRequestAd();
            notifyRequestAdFail(levelPlayAdError.getErrorCode(), levelPlayAdError.getErrorMessage());

        }

        @Override
        public void onAdInfoChanged(@NonNull LevelPlayAdInfo levelPlayAdInfo) {
            log("onAdInfoChanged");
            parseAdInfo(levelPlayAdInfo);
        }

        @Override
        public void onAdLoaded(@NonNull LevelPlayAdInfo levelPlayAdInfo) {

            log(" onAdLoaded ");
            if (isTimeOut) {
                return;
            }
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            // The network name is kept for getLoadNetWorkName even when the price check below does
            // not fire.
            loadNetWorkName = levelPlayAdInfo.getAdNetwork();
            parseAdInfo(levelPlayAdInfo);

            ecpm = levelPlayAdInfo.getRevenue();
            //meta 和 admob 都  只上报底价价格
            if (isErrorMetaPrice(levelPlayAdInfo.getAdNetwork())) {
                log("isErrorMetaPrice" + " ecpm " + ecpm);
                // Reports the raw revenue from the ad info, not the ecpm that isErrorMetaPrice may
                // have just replaced with the configured price.
                reportFilledValueEvent(levelPlayAdInfo.getAdNetwork(), childPlacementId, levelPlayAdInfo.getRevenue());
                adNetWorkName = levelPlayAdInfo.getAdNetwork();
            }

            setCreativeId(levelPlayAdInfo.getCreativeId());
            // Runs after parseAdInfo and sets canReportData again, and it calls reportRequestAd
            // only for main networks before success is notified.
            setWFPlatformId(levelPlayAdInfo.getAdNetwork());
            notifyWFRequestAdSuccessWithTimeOut();

        }
    };

    /**
     * Case-insensitive match on the two network constants, with the side effect of overwriting
     * ecpm. For example, with a floor of 0.8, revenue 0.3 from "facebook" sets ecpm to
     * adPlatConfig.price and returns true, while 0.3 from any other network returns false and
     * keeps 0.3.
     */
    private boolean isErrorMetaPrice(String adNetwork) {
        if (ecpm < getBidOrWfFloorPrice() && (META_NETWORK.equalsIgnoreCase(adNetwork) || ADMOB_NETWORK.equalsIgnoreCase(adNetwork))) {
            ecpm = adPlatConfig.price;
            return true;
        }
        return false;
    }

    @Override
    public double getSDKPrice() {

        // Negative values are clamped, so callers always get 0 or more.
        return ecpm > 0 ? ecpm : 0;
    }


    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public boolean isLoaded() {
        log("mRewardedAd isReady ");
        return this.mRewardedAd != null && this.mRewardedAd.isAdReady();
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (this.mRewardedAd != null) {
            // Dropping the reference makes isLoaded return false until the next load creates a new
            // ad.
            this.mRewardedAd = null;
        }
    }

    private void log(String msg) {
        String tag = this.adPlatConfig.platId + "------Levelplay Video ";
        LogUtil.LogDByDebug(tag + msg);


    }

    private void loadIronAds() {
        // Cleared so that values from the previous load cannot be reported for this one.
        ecpm = 0;
        adNetWorkName = "";

        LevelPlayRewardedAd.Config.Builder config = new LevelPlayRewardedAd.Config.Builder();
        double rota_price = adPlatConfig.price;
        if (rota_price > 0) {
            // The configured price is multiplied by 1000, so 0.5 becomes a floor of 500; a price
            // of 0 or less sets no floor.
            config.setBidFloor(rota_price * 1000);
        }


        this.mRewardedAd = new LevelPlayRewardedAd(unitId, config.build());
        // The listener is attached before loadAd so that no load callback is missed.
        this.mRewardedAd.setListener(adListener);
        setRotaRequestTime();
        reportUnionRequest();
        // Clears the creative id stored for this unit before the new load, so the impression
        // report does not pick up the old one.
        ReportManager.getInstance().cleanCreativeId(unitId);

        this.mRewardedAd.loadAd();
        mediationUniqueId = UUID.randomUUID().toString();
    }

    /**
     * Maps the network and instance id to a child placement id through the bidding helper, then
     * looks up the virtual ids for that placement and unit. It sets canReportData to true only for
     * main networks.
     */
    private void parseAdInfo(LevelPlayAdInfo adInfo) {
        log("notifyIronAdLoad adInfo: " + adInfo.toString());

        log("onInterAdLoaded network " + adInfo.getAdNetwork() + " adUnit " + adInfo.getAdFormat() + " instanceName " +
                adInfo.getInstanceName() + " instanceId " + adInfo.getInstanceId() + " Revenue " + adInfo.getRevenue());
        childPlacementId = MaxBiddingHelper.getInstance().getIrsBiddingReportPid(adInfo.getAdNetwork(),
                adInfo.getInstanceId(), adzConfig, unitId, false);
        mVirIds = MaxBiddingHelper.getInstance().getIrsVirIdsByUnitid(childPlacementId, unitId);

        if (MaxNetworkUtils.isLevelPlayMainNetworkName(adInfo.getAdNetwork())) {
            canReportData = true;
        } else {
            canReportData = false;
        }
    }

    private void setWFPlatformId(String adNetWorkName) {

        if (MaxNetworkUtils.isLevelPlayMainNetworkName(adNetWorkName)) {
            canReportData = true;
            reportRequestAd();

        } else {
            canReportData = false;

        }
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String key = adPlatConfig.adIdVals;
        // adIdVals must hold "appKey,unitId"; "abc," splits to one element because trailing empty
        // strings are dropped, so the request is refused.
        String[] params = key.split(",");
        if (params.length < 2) {
            return false;
        }
        String appkey = params[0];
        unitId = params[1];
        log("appkey : " + appkey);
        log("unitId : " + unitId);

        if (TextUtils.isEmpty(appkey) || TextUtils.isEmpty(unitId)) {
            return false;
        }
        // ctx is cast to Activity throughout, so it must be one or the cast throws
        // ClassCastException.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // Initialization is asynchronous, and the load starts only after it succeeds. If
        // initialization fails, no load starts and a request failure is reported.
        LevelPlaySdkManager.getInstance().initSDK(ctx, appkey, new BaseInitManager.SdkInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                if (isTimeOut) {
                    return;
                }
                // Loading waits for init success and is skipped if the request already timed out
                // or the activity is finishing.
                loadIronAds();

            }

            @Override
            public void onInitFail(Object o) {
                if (isTimeOut) {
                    return;
                }
                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                // Init failure is reported with error code 0 and the init result appended to the
                // message.
                notifyRequestAdFail(0, "init fail " + o);
            }
        });
        return true;
    }

    @Override
    public void startShowAd() {
        log(" showAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        // Saves the bidding price for the child placement before the impression can report revenue
        // against it.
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
                // Revenue is passed on unscaled here, while the price reports below use a scaled
                // string.
                AdsManager.getInstance().ecpmCallBack(adzConfig.adzType, levelPlayImpressionData.getRevenue());
                String loadName = levelPlayImpressionData.getAdNetwork();
                boolean isMainPlat = MaxNetworkUtils.isLevelPlayMainNetworkName(loadName);
                if (levelPlayImpressionData.getRevenue() > 0) {
                    // Revenue is scaled by 1,000,000 before formatting, so 0.0025 becomes 2500; a
                    // revenue of 0 or less skips all three price reports.
                    String precisionPirce = PriceFormatter.format(levelPlayImpressionData.getRevenue() * 1000000);
                    // Main networks report through the adapter, and other networks report under
                    // the child placement id and unit.
                    if (isMainPlat) {
                        reportAdvPrice(precisionPirce, 1);
                    } else {
                        ReportManager.getInstance().reportPrice(childPlacementId, precisionPirce, unitId);
                    }
                    reportUnionAdvPrice(precisionPirce);
                }
                AdRevenueReporter.AdsRevenueBean adsRevenueBean = new AdRevenueReporter.AdsRevenueBean(levelPlayImpressionData.getRevenue(),
                        adPlatConfig.platId, adzConfig.adzCode, loadName);
                adsRevenueBean.setPrecisionTypeStr(levelPlayImpressionData.getPrecision());
                adsRevenueBean.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
                adsRevenueBean.setSecond_price_max(getMaxSecondPrice());
                adsRevenueBean.setSecond_price_backup(getMaxSecondPriceBackUp());
                // Main networks use the creative id set at load time, and the others use the id
                // that ReportManager stored for the unit.
                if (isMainPlat) {
                    adsRevenueBean.setCreativeIdSdk(creativeId);
                } else {
                    String creativeId = ReportManager.getInstance().getCreativeId(unitId);
                    adsRevenueBean.setCreativeIdSdk(creativeId);
                }
                fillAdQualityReportContext(adsRevenueBean);
                AdRevenueReporter.getInstance().reportIrsAppPurchase(adsRevenueBean);

            }


        });
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread; if the ad is no longer ready, nothing is shown and no
                // error is notified.
                if (mRewardedAd.isAdReady()) {
                    log("IronSource showVideo ");
                    mRewardedAd.showAd((Activity) ctx);

                }
            }
        });

    }


}
