/*
 * Adapts an AppLovin MAX rewarded video placement to the base interstitial adapter. startRequestAd
 * takes the first id from the comma-separated adIdVals and initialises the SDK. It then either
 * reuses an ad that a timed-out request left in MaxAdCache or calls loadAd to request a new one.
 * Load results arrive through rewardedListener; notifyAdLoad waits half a second on the main
 * thread, works out which network filled and at what price, fills extraReportParameter and then
 * reports success. revenueListener reports prices at once and posts a fuller revenue report two
 * seconds later, and requestC2STimeOut parks a still-loading ad under its pid so that a later
 * adapter's startRequestAd can pick it up.
 */
package com.synovan.adapters;

import adlistener.AdListenerCallback;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.adv.core.AdsManager;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.ads.utils.AdRevenueReporter;
import com.ads.utils.AdsUtil;
import com.ads.utils.MaxBiddingHelper;
import com.ads.utils.MaxNetworkUtils;
import com.common.common.utils.PriceFormatter;
import lorveno.AdPlatDistribConfig;
import lorveno.AdzInfo;
import lorveno.RewardAdzConfig;
import com.jh.bean.MaxPriceBean;
import com.jh.report.ReportManager2;
import com.jh.sdk.DauShowAdsManager;
import sdk.bridge.MaxAdFetcherBridge;
import app.bidding.ExplorePlat;

import java.util.HashMap;
import java.util.UUID;

public class MaxRewardVideoAdapter extends BaseInterstitialAdapter {
    public static final int ADPLAT_C2S_ID = 859;
    private MaxRewardedAd rewardedAd;
    private String mPid;
    /**
     * Set only by loadAd, so requestC2STimeOut parks an ad only when this adapter started the load
     * itself, not when it took its ad from the cache.
     */
    private boolean isStartLoad;
    /**
     * True when the ad came from MaxAdCache instead of from loadAd.
     */
    private boolean isCacheInstance;
    /**
     * Holds the parked MaxTimeOutAds when no creative id was known at timeout; the review listener
     * set in loadAd forwards later ids to it.
     */
    private MaxAdReviewListener maxCreativeIdListener;

    public MaxRewardVideoAdapter(Context ctx, RewardAdzConfig adzConfig, AdPlatDistribConfig adPlatConfig, AdListenerCallback adTrackerContext) {
        super(ctx, adzConfig, adPlatConfig, adTrackerContext);
    }

    /**
     * Virtual id config of the filling network, looked up in notifyAdLoad; when it is null,
     * setBidPlatformId turns off bidding reports for networks other than AppLovin.
     */
    private AdzInfo mVirIds = null;

    /**
     * Revenue of the loaded ad, reset to 0 by each loadAd and possibly raised to floorPrice by
     * isErrorMetaPrice.
     */
    private double ecpm = 0;
    private String childPlacementId;

    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();
    private String adNetWorkName = "";
    // 用于获取广告请求后的渠道名称
    private String loadNetWorkName = "";

    @Override
    public boolean startRequestAd() {
        // Clearing first stops keys from an earlier fill, such as adzPlat from a mediated network,
        // from reaching the reports for this request.
        if (extraReportParameter.size() > 0){
            extraReportParameter.clear();
        }
        // Only the first entry is used, so "a,b" gives pid "a". An empty adIdVals splits into one
        // empty string, which passes the length check and is rejected by the isEmpty check below.
        String[] pids = adPlatConfig.adIdVals.split(",");
        if (pids.length < 1) {
            return false;
        }
        mPid = pids[0];
        log("广告开始 pid : " + mPid);
        if (TextUtils.isEmpty(mPid)) {
            return false;
        }

        // Precondition: ctx must be an Activity, because it is cast here and again when the ad is
        // shown.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // If InitAtRequest is false the request fails at once with false, and no callback follows.
        if (!AdInitManager.getInstance().InitAtRequest()) {
            return false;
        }
        AdInitManager.getInstance().setMediationProvider("max");
        // Initialisation reports back asynchronously: the method returns true as soon as it has
        // started, and failures surface later through notifyRequestAdFail.
        AdInitManager.getInstance().initSDK(ctx, "", new BaseInitManager.SdkInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                log("onInitSucceed");
                // A request that timed out while the SDK was initialising loads nothing.
                if (ctx == null || ((Activity) ctx).isFinishing() || isTimeOut) {
                    return;
                }
                // Entries here are put by requestC2STimeOut of an earlier adapter for the same
                // pid.
                MaxTimeOutAds maxAds = MaxAdCache.getMaxAds(mPid);
                if (maxAds == null) {
                    loadAd();
                } else {
                    // A cached entry that has not finished loading falls through this branch
                    // untouched and stays in the cache.
                    if (maxAds.isLoadAds() && maxAds.getRewardedAd() != null) {
                        log("存在缓存，直接使用");
                        isCacheInstance = true;
                        // Keeps the start time of the first request, so timing covers the whole
                        // wait and not just this adapter.
                        setStartRotaRequestTime(maxAds.getStartRotaRequestTime());
                        // Removed before use so that no other adapter can take the same ad
                        // instance.
                        MaxAdCache.removeMaxAds(mPid);
                        rewardedAd = maxAds.getRewardedAd();
                        // Rebinding both listeners sends the callbacks to this adapter instead of
                        // the one that timed out.
                        rewardedAd.setListener(rewardedListener);
                        rewardedAd.setRevenueListener(revenueListener);
                        if (!TextUtils.isEmpty(maxAds.getCreativeId())) {
                            setCreativeId(maxAds.getCreativeId());
                        } else {
                            // The creative id is not known yet, so this listener goes on the cache
                            // entry; the timed-out adapter's review listener calls that entry
                            // through maxCreativeIdListener.
                            maxAds.setMaxAdReviewListener(new MaxAdReviewListener() {
                                @Override
                                public void onCreativeIdGenerated(@NonNull String s, @NonNull MaxAd maxAd) {
                                    setCreativeId(s);
                                }
                            });
                        }

                        // The cached ad goes through the same pricing and reporting path as a
                        // fresh load.
                        notifyAdLoad(maxAds.getAdInfo());
                    }
                }
            }

            @Override
            public void onInitFail(Object o) {
                log("onInitFail");
                notifyRequestAdFail(0, "onInitFail");
            }
        });

        return true;
    }

    private void loadAd() {
        isStartLoad = true;
        rewardedAd = MaxRewardedAd.getInstance(mPid);
        AmazonAdapterHelper.getInstance().addMaxAmazonVideo(ctx, adzConfig, rewardedAd);
        // Reset so a price from an earlier fill cannot leak into this one before notifyAdLoad sets
        // it.
        ecpm = 0;

        rewardedAd.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd maxAd) {
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
                if (maxCreativeIdListener != null) {
                    maxCreativeIdListener.onCreativeIdGenerated(creativeId, maxAd);
                }
            }
        });
        rewardedAd.setListener(rewardedListener);
        rewardedAd.setRevenueListener(revenueListener);
        setAutoRetry();
        backFloorPriceToMax(rewardedAd);
        // Each load gets a new UUID, passed to the SDK as the local extra "mediation_unique_id".
        mediationUniqueId = UUID.randomUUID().toString();
        rewardedAd.setLocalExtraParameter("mediation_unique_id", mediationUniqueId);
        // loadAd returns at once; the request time and bid request reports are recorded right
        // after the call, and the result arrives through rewardedListener.
        rewardedAd.loadAd();
        setRotaRequestTime();
        reportChildBidRequest();
        reportUnionBidRequest();
    }

    private String mediationUniqueId;

    /**
     * Three cases. AppLovin itself only enables data reports. The AppLovin exchange is reported as
     * platform 871 and as a sub platform of this one. Any other network has data reports turned
     * off, and has bidding reports enabled only when its virtual ids say bidding == 1; its ids are
     * copied into the report map.
     */
    private void setBidPlatformId(String networkName) {
        if (MaxNetworkUtils.isMaxApplovin(networkName)) {
            canReportData = true;
        } else if (MaxNetworkUtils.isMaxApplovinExchange(networkName)) {
            extraReportParameter.put("platformId", getMaxExchangePlatId());
            extraReportParameter.put("isSubPlat", 3);
            extraReportParameter.put("pPlatId", adPlatConfig.platId);
            canReportData = true;
        } else {
            canReportData = false;
            if (mVirIds == null) {
                canReportBidding = false;
                // Without virtual ids nothing is added to extraReportParameter for a mediated
                // network.
                return;
            }
            if (mVirIds.bidding == 1) {
                canReportBidding = true;
            } else {
                canReportBidding = false;
            }
            extraReportParameter.put("platformId", mVirIds.platformId);
            extraReportParameter.put("adzPlat", mVirIds.adzPlat);
            extraReportParameter.put("adIdVals", mVirIds.virId);
            extraReportParameter.put("isSubPlat", 3);
            extraReportParameter.put("pPlatId", adPlatConfig.platId);
        }
    }

    /**
     * Only fills from the network named "Facebook" below the floor are corrected. For example,
     * with floorPrice 2.0 and revenue 0.5, ecpm becomes 2.0 and the method returns true; any other
     * network, or a revenue at or above the floor, leaves ecpm as it is.
     */
    private boolean isErrorMetaPrice(String networkName) {
        if (ecpm < floorPrice && "Facebook".equalsIgnoreCase(networkName)) {
            ecpm = floorPrice;
            return true;
        }
        return false;
    }

    private void notifyAdLoad(MaxAd maxAd) {
        log("notifyAdLoad");
        if (maxAd == null) {
            return;
        }
        // Posted on the main looper after 500 ms, so every pricing and reporting step below runs
        // on the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String name = "";
                if (maxAd.getNetworkName() != null) {
                    name = maxAd.getNetworkName();
                    loadNetWorkName = maxAd.getNetworkName();
                }
                // childPlacementId is also used later by startShowAd to save the bidding price.
                childPlacementId = MaxBiddingHelper.getInstance().getMaxBiddingReportPid(name, maxAd.getNetworkPlacement(), adzConfig, mPid, isBidding());
                mVirIds = MaxBiddingHelper.getInstance().getMaxVirIdsByUnitid(childPlacementId, mPid);
                log(" Video Loaded name : "
                        + name + " pid " + maxAd.getNetworkPlacement() + " mVirIds " + mVirIds);
                ecpm = maxAd.getRevenue();
                // isErrorMetaPrice runs first and may raise ecpm before the zero check. The filled
                // value event gets the raw revenue, and adNetWorkName is only updated in these two
                // cases.
                if (isErrorMetaPrice(name) || ecpm <= 0) {
                    reportFilledValueEvent(name, childPlacementId, maxAd.getRevenue());
                    adNetWorkName = name;
                }

                setBidPlatformId(name);

                // Success is reported with the possibly adjusted ecpm, while the price bean below
                // is built from the raw revenue.
                notifyRequestAdSuccess(ecpm);
                reportUnionBidRequestSuccess(ecpm);

                MaxPriceBean maxPriceBean = AdsUtil.getInstance().getMaxPriceBean(maxAd, adzConfig, isBidding(), getMaxPricePlatId(mVirIds), getMaxPriceAdzPlat(mVirIds), maxAd.getRevenue());
                setMaxPriceSuccessPlat(maxPriceBean.getMaxPriceSuccessPlat());
                setSecondPriceMax(maxPriceBean.getSecondBidPrice(), maxPriceBean.getSecondBidPriceBackUp(), maxPriceBean.getPriceAdzPlat());

                reportMaxBidPriceRequestSuccess(maxPriceBean.getMaxPriceSuccessPlat(), childPlacementId, mPid);
            }
        }, 500);
    }

    private void log(String content) {
    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        // The bidding price is saved for childPlacementId before showing, using the price and
        // losing bid that were worked out at load time.
        ReportManager2.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(), getLosePlat());
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Readiness is checked again on the UI thread; if the ad is no longer ready
                // nothing is shown and no error is notified.
                if (rewardedAd != null && rewardedAd.isReady()) {
                    rewardedAd.showAd((Activity) ctx);
                }
            }
        });
    }

    @Override
    public boolean isLoaded() {
        if (rewardedAd == null || !rewardedAd.isReady()) {
            return false;
        }
        log(" isLoad true : ");
        return true;
    }

    /**
     * One listener instance serves both freshly loaded ads and ads taken from the cache.
     */
    MaxRewardedAdListener rewardedListener = new MaxRewardedAdListener() {

        /** Rewarded Ad Listener Methods */
        @Override
        public void onAdLoaded(MaxAd maxAd) {
            log(" onAdLoaded");
            MaxAdFetcherBridge.getInstance().registerAd(maxAd);
            notifyAdLoad(maxAd);
        }

        @Override
        public void onAdDisplayed(MaxAd maxAd) {
            log(" onAdDisplayed");
            MaxAdFetcherBridge.getInstance().registerAd(maxAd);
            notifyVideoStarted();
        }

        @Override
        public void onUserRewarded(final MaxAd maxAd, final MaxReward maxReward)
        {
            log(" onUserRewarded");
            // Completion is notified before the reward, and the reward is passed an empty string.
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }

        @Override
        public void onAdHidden(MaxAd maxAd) {
            log(" onAdHidden");
            MaxAdFetcherBridge.getInstance().registerAd(maxAd);
            notifyCloseVideoAd();
        }

        @Override
        public void onAdClicked(MaxAd maxAd) {
            log("  onAdClicked : ");
            MaxAdFetcherBridge.getInstance().registerAd(maxAd);
            notifyClickAd();
        }

        @Override
        public void onAdLoadFailed(String s, MaxError errorCode) {
            log("onAdLoadFailed: " + errorCode.getMessage());
            notifyRequestAdFail(errorCode.getCode(), errorCode.getMessage());
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError errorCode) {
            MaxAdFetcherBridge.getInstance().registerAd(maxAd);
            log("  onAdDisplayFailed : ");
            // The show failure counts as the main platform's when the network is AppLovin or the
            // AppLovin exchange.
            setShowFailMainPlat(MaxNetworkUtils.isMaxApplovin(maxAd.getNetworkName()) || MaxNetworkUtils.isMaxApplovinExchange(maxAd.getNetworkName()));
            notifyShowAdError(errorCode.getCode(), errorCode.getMessage());
        }
    };


    MaxAdRevenueListener revenueListener = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(MaxAd ad) {
            MaxAdFetcherBridge.getInstance().registerAd(ad);
            log("onAdRevenuePaid ad " + ad);
            if (ad != null) {
                double singleShowPrice = ad.getRevenue();
                log("onAdRevenuePaid  singleShowPrice：" + singleShowPrice);

                AdsManager.getInstance().ecpmCallBack(adzConfig.adzType, ad.getRevenue());
                String networkName = ad.getNetworkName();

                boolean isMaxApplovinMain = MaxNetworkUtils.isMaxMainNetWorkName(networkName);
                // canFormNetwork is the price filter for the network's adz plat; a price is
                // reported only if it passes and revenue is above zero.
                boolean canFormNetwork = AdsUtil.canReportPurchase(ad.getRevenue(), AdsUtil.getAdzPlatByName(networkName), adzConfig.priceFilterMap);
                String adPlatId = MaxReportPid.getReportPid(ad, adzConfig, isBidding());

                if (canFormNetwork && ad.getRevenue() > 0){
                    // Revenue is scaled to millionths before formatting: 0.0025 becomes 2500.
                    String price = PriceFormatter.formatPrice(ad.getRevenue() * 1000000);
                    // Main AppLovin fills report through reportAdvPrice; other networks report
                    // through ReportManager2 under the id from MaxReportPid, with the adapter's
                    // current creativeId.
                    if (isMaxApplovinMain){
                        reportAdvPrice(price, 1);
                    } else {
                        ReportManager2.getInstance().reportPrice(adPlatId, price, mPid, creativeId);
                    }
                    reportUnionAdvPrice(price);
                }

                AdRevenueReporter.AdsRevenueBean adsRevenueBean = new AdRevenueReporter.AdsRevenueBean(ad.getRevenue(), adPlatConfig.platId, adzConfig.adzCode, networkName);
                adsRevenueBean.setPrecisionTypeStr(ad.getRevenuePrecision());
                adsRevenueBean.setJhAdzCode(DauShowAdsManager.getInstance().getCurrentShowAdsCode(adzConfig.adzCode));

                /* creative id */
                String creativeId = ad.getCreativeId();
                /* 设置素材 id */
                if (creativeId != null){
                    // The ad's own creative id goes on the bean only when the SDK supplied one.
                    adsRevenueBean.setCreativeId(creativeId);
                }
                fillAdQualityReportContext(adsRevenueBean);

                // The remaining fields are added after a delay in reportMaxValue.
                reportMaxValue(adsRevenueBean, isMaxApplovinMain, adPlatId, canFormNetwork);
            }
        }

    };

    private void reportMaxValue(AdRevenueReporter.AdsRevenueBean adsRevenueBean, boolean isMaxApplovinMain, String adPlatId, boolean canFormNetwork) {
        // The 2000 ms delay on the main looper lets creative ids that arrive after the revenue
        // callback be included.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reads the adapter's creativeId field at the time the post runs, not the value it
                // had when the revenue was paid.
                adsRevenueBean.setCreativeIdPrimary(creativeId);
                adsRevenueBean.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
                adsRevenueBean.setSecond_price_max(getMaxSecondPrice());
                adsRevenueBean.setSecond_price_backup(getMaxSecondPriceBackUp());
                ExplorePlat.ExploreReportMeta customExploreReportMeta = MaxRewardVideoAdapter.this.customExploreReportMeta;
                if (customExploreReportMeta != null){
                    adsRevenueBean.setShowType(customExploreReportMeta.getRequestCount());
                }

                if (isMaxApplovinMain){
                    adsRevenueBean.setCreativeIdSdk(MaxRewardVideoAdapter.this.creativeId);
                } else {
                    // For mediated networks the SDK creative id is the one ReportManager2 holds
                    // under adPlatId.
                    String creativeId = ReportManager2.getInstance().getCreativeId(adPlatId);
                    adsRevenueBean.setCreativeIdSdk(creativeId);
                }
                AdRevenueReporter.getInstance().reportMaxAppPurchase(adsRevenueBean, canFormNetwork);
            }
        }, 2000);
    }


    @Override
    protected int getMediationType() {
        return 3;
    }

    @Override
    public String getLoadNetWorkName() {
        return loadNetWorkName; // 用于获取广告请求后的渠道名称
    }

    private void setAutoRetry() {
        if (rewardedAd != null) {
            InterstitialConfigUtils.setVideoAutoRetry(adzConfig.reqOpzRule, adzConfig.customParams, rewardedAd, adPlatConfig, adzConfig.adzCode);
        }
    }

    public void backFloorPriceToMax(MaxRewardedAd rewardedAd) {
        // Off unless customParams has "SetMaxIdPrice" equal to "1"; a missing value defaults to
        // "0".
        String isEnable = PriceFormatter.getStringOrDefault(adzConfig.customParams.get("SetMaxIdPrice"), "0");

        if (TextUtils.equals(isEnable, "1")) {
            InterstitialConfigUtils.setVideoBackFloorPriceToMax(rewardedAd, getBidOrWfFloorPrice());
        }
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // After a timeout the instance is kept, since requestC2STimeOut may have parked it in the
        // cache for another adapter.
        if (rewardedAd != null && !isTimeOut) {
            rewardedAd.setListener(null);
            rewardedAd = null;
        }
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
    public Integer getMaxExchangePlatId() {
        return 871;
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    /**
     * True only when a cache entry exists for the first pid and that ad has not finished loading.
     */
    @Override
    public boolean isRequestingC2SInstanceAds(){
        log("isRequestingC2SInstanceAds");
        String[] pids = adPlatConfig.adIdVals.split(",");
        if (pids.length < 1) {
            return false;
        }
        String pid = pids[0];
        if(TextUtils.isEmpty(pid)){
            return false;
        }
        MaxTimeOutAds timeOutAds = MaxAdCache.getMaxAds(pid);
        if(timeOutAds == null){
            return false;
        }
        boolean isRequest = !timeOutAds.isLoadAds();
        return isRequest;
    }

    @Override
    public void requestC2STimeOut(){
        log("requestC2STimeOut isStartLoad " + isStartLoad + " rewardedAd " + rewardedAd);
        if(isStartLoad){
            if(rewardedAd != null){
                // The parked entry keeps the ad instance and the first request's start time for
                // the adapter that later takes it from the cache.
                MaxTimeOutAds maxAds = new MaxTimeOutAds(mPid, rewardedAd);
                maxAds.setStartRotaRequestTime(getStartRotaRequestTime());
                // A known creative id is stored now; otherwise the entry becomes
                // maxCreativeIdListener and receives the id when the SDK generates it.
                if (!TextUtils.isEmpty(creativeId)){
                    maxAds.setCreativeId(creativeId);
                } else {
                    maxCreativeIdListener = maxAds;
                }
                MaxAdCache.putMaxAds(mPid, maxAds);
            }
        }
    }

    @Override
    public boolean isCanReportWFUserValueGroup() {
        return false;
    }

    @Override
    public HashMap<String, Object> getExtraCreativeInfo(int ecpm) {
        HashMap<String, Object> extraCreativeInfo = new HashMap<>();
        MaxAdFetcherBridge.getInstance().putCreativeInfo(extraCreativeInfo, mPid, ecpm);
        // Returns null rather than an empty map when the bridge adds nothing.
        return extraCreativeInfo.isEmpty() ? null : extraCreativeInfo;
    }
}
