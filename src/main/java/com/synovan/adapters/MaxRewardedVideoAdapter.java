/*
 * Drives one rewarded-video slot through the AppLovin MAX mediation SDK for the surrounding
 * adapter framework. startRequestAd checks the first configured id and waits for AdInitManager to
 * finish SDK init. loadAd then binds review, ad and revenue listeners to a MaxRewardedAd and
 * starts the load. Results flow back through the base class notify and report methods: onAdLoaded
 * records price, winning network and bid data after a short delay, and onAdRevenuePaid sends
 * per-impression revenue down several report paths. The fields mPid, ecpm, the two network names
 * and extraReportParameter hold per-load state that getters such as getSDKPrice and
 * getExtraReportParameter return to the framework.
 */
package com.synovan.adapters;

import adlistener.AdListenerCallback;
import lorveno.AdPlatDistribConfig;
import lorveno.RewardAdzConfig;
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
import com.common.common.utils.PriceFormatter;
import com.jh.bean.MaxPriceBean;
import com.jh.report.ReportManager2;
import com.jh.sdk.DauShowAdsManager;
import com.ads.utils.AdRevenueReporter;
import com.ads.utils.AdsUtil;
import com.ads.utils.MaxBiddingHelper;
import com.ads.utils.MaxNetworkUtils;

import java.util.HashMap;
import java.util.UUID;

import sdk.bridge.MaxAdFetcherBridge;

public class MaxRewardedVideoAdapter extends BaseInterstitialAdapter {

    public static final int ADPLAT_ID = 760;

    private String mPid; // 广告id，在loadAd时赋值
    /**
     * Reused across loads while the key stays the same. onFinishClearCache sets it to null, so the
     * next loadAd fetches a new instance.
     */
    private MaxRewardedAd rewardedAd;
    /**
     * Filled from the child placement and mPid each time the delayed load handler runs.
     * getAdNetworkConfig returns it, and it stays null until the first load succeeds.
     */
    private lorveno.AdzInfo mVirIds = null;
    /**
     * Reset to 0 at each loadAd and set from the loaded ad's revenue; isErrorMetaPrice may raise
     * it to the floor. getSDKPrice returns it.
     */
    private double ecpm = 0;
    /**
     * Cleared at the start of each request and filled by setWFPlatformId only for the exchange
     * network. getExtraReportParameter returns this same map, not a copy.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();

    /**
     * Set only when a load is flagged by isErrorMetaPrice or has a non-positive price, and reset
     * to empty at each request. getAdNetworkName returns it.
     */
    private String adNetWorkName = "";
    /**
     * Holds the last non-null network name of a loaded ad and is never reset here, so it can carry
     * over from an earlier load.
     */
    private String loadNetWorkName = "";
    private String childPlacementId; //WF 上报使用
    /**
     * A new random UUID is made for each load and passed to the SDK as the local extra parameter
     * mediation_unique_id.
     */
    private String mediationUniqueId;

    public MaxRewardedVideoAdapter(Context ctx, RewardAdzConfig platConfig, AdPlatDistribConfig adListener, AdListenerCallback tracker) {
        super(ctx, platConfig, adListener, tracker);
    }

    private void log(String msg) {
    }

    /**
     * Returns false at once for bad config or a finishing activity. True only means init was
     * started; the load result arrives later through the notify callbacks.
     */
    @Override
    public boolean startRequestAd() {
        setNeedOnHiddenReLoad(true);

        // Drops report parameters left from the previous load, so exchange entries do not carry
        // into a load won by another network.
        if (extraReportParameter.size() > 0) {
            extraReportParameter.clear();
        }
        // Only the first comma-separated value is used as the MAX ad unit key. An input of only
        // commas, such as ",", splits to an empty array and fails the length check. An empty
        // string splits to one empty element and fails the isEmpty check instead.
        String[] adsIdVal = adPlatConfig.adIdVals.split(",");
        if (adsIdVal.length < 1) {
            return false;
        }
        String key = adsIdVal[0];
        log("广告开始 pid : " + key);
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        // The context is cast to Activity here and in later callbacks, so this adapter needs an
        // Activity context.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // Clears the previous ad's creative id before the new load can set one through the review
        // listener.
        setCreativeId("");

        adNetWorkName = "";
        final String finalKey = key;
        boolean success = AdInitManager.getInstance().InitAtRequest();
        if (!success)
            return false;
        AdInitManager.getInstance().setMediationProvider("max");
        // The load starts only from onInitSucceed. On onInitFail a request failure is reported,
        // as this method has already returned true.
        AdInitManager.getInstance().initSDK(ctx, "", new BaseInitManager.SdkInitListener() {
            @Override
            public void onInitSucceed(Object result) {
                // Init can finish after the activity has closed; the load is then skipped and no
                // failure is notified on this path.
                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                log("onInitSucceed");
                loadAd(finalKey);
            }

            @Override
            public void onInitFail(Object result) {
                notifyRequestAdFail(0, "init fail " + result);
            }
        });

        return true;
    }


    @Override
    protected lorveno.AdzInfo getAdNetworkConfig() {
        return mVirIds;
    }

    /**
     * Builds or reuses the MaxRewardedAd for key and replaces all three listeners. It applies the
     * retry and floor-price settings before calling loadAd, so they are in place for this request.
     */
    private void loadAd(String key) {

        // Example: loading "A" and then "A" again reuses the instance. Loading "A" and then "B"
        // fetches a new one and registers it with AmazonAdapterHelper.
        if (rewardedAd == null || !key.equals(mPid)) {
            rewardedAd = MaxRewardedAd.getInstance(key);
            AmazonAdapterHelper.getInstance()
                    .addMaxAmazonVideo(ctx, adzConfig, rewardedAd);
        }

        mPid = key;
        // Per-load state is reset before any listener fires, so a price or timeout-success flag
        // from the last load is not reported again.
        ecpm = 0;
        isTimeOutSuccess = false;
        rewardedAd.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd maxAd) {
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
            }
        });
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdClicked(MaxAd maxAd) {
                log("  onAdClicked : ");
                // Each ad callback first hands the MaxAd to MaxAdFetcherBridge, which
                // getExtraCreativeInfo later reads creative info from, keyed by mPid.
                MaxAdFetcherBridge.getInstance().registerAd(maxAd);
                notifyClickAd();

            }


            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                MaxAdFetcherBridge.getInstance().registerAd(maxAd);
                log("  onAdDisplayFailed : ");
                // The show failure is marked as a main-platform failure when the ad came from the
                // MAX own network or its exchange, before the error is reported.
                setShowFailMainPlat(MaxNetworkUtils.isMaxApplovin(maxAd.getNetworkName()) || MaxNetworkUtils.isMaxApplovinExchange(maxAd.getNetworkName()));
                notifyShowAdError(maxError.getCode(), maxError.getMessage());

            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                log(" onAdDisplayed");
                MaxAdFetcherBridge.getInstance().registerAd(maxAd);
                notifyVideoStarted();
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                log(" onAdHidden");
                MaxAdFetcherBridge.getInstance().registerAd(maxAd);
                notifyCloseVideoAd();
            }

            @Override
            public void onAdLoadFailed(String s, MaxError maxError) {
                log("onAdLoadFailed: " + maxError.getMessage());
                // A failure that arrives after a timeout, or after the activity has closed, is
                // dropped without any report.
                if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                reportRequestAd();
                notifyRequestAdFail(maxError.getCode(), maxError.getMessage());
            }

            @Override
            public void onAdLoaded(MaxAd maxAd) {
                log(" onAdLoaded");
                MaxAdFetcherBridge.getInstance().registerAd(maxAd);

                // Handling is posted to the main thread after 200 ms. The timeout and activity
                // state are checked again inside, because either can change during the delay.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                            return;
                        }
                        String networkName = "";

                        // When the SDK gives no name, networkName stays empty and loadNetWorkName
                        // keeps its previous value.
                        if (maxAd.getNetworkName() != null ) {
                            networkName = maxAd.getNetworkName();
                            loadNetWorkName = maxAd.getNetworkName();
                        }
                        log(" Video Loaded name : "+ networkName + " pid " + maxAd.getNetworkPlacement());
                        // startShowAd later uses childPlacementId for saveBiddingPrice. mVirIds
                        // feeds getAdNetworkConfig and the price-plat lookups below.
                        childPlacementId = MaxBiddingHelper.getInstance().getMaxBiddingReportPid(networkName,
                                maxAd.getNetworkPlacement(), adzConfig, mPid, isBidding());
                        mVirIds = MaxBiddingHelper.getInstance().getMaxVirIdsByUnitid(childPlacementId, mPid);
                        log(" Video Loaded name : "+ networkName + " pid " + maxAd.getNetworkPlacement() + " mVirIds " +  mVirIds);

                        // ecpm is set before isErrorMetaPrice because that method reads it and can
                        // raise it. Example: revenue 0.5 against a floor of 2.0 from the matching
                        // network sets ecpm to 2.0 and takes this branch, yet
                        // reportFilledValueEvent still gets the raw 0.5. Revenue 0 from any other
                        // network takes the branch through the ecpm <= 0 test.
                        ecpm = maxAd.getRevenue();
                        if (isErrorMetaPrice(networkName) || ecpm <= 0) {
                            reportFilledValueEvent(networkName, childPlacementId, maxAd.getRevenue());
                            adNetWorkName = networkName;
                        }
                        // setWFPlatformId may report the request and fill extraReportParameter,
                        // and it runs before success is notified.
                        setWFPlatformId(networkName);
                        notifyWFRequestAdSuccessWithTimeOut();

                        // Second-price data comes from the same MaxAd and is stored after the
                        // success notification. Its getters are read again later, when the revenue
                        // bean is completed.
                        MaxPriceBean maxPriceBean = AdsUtil.getInstance().getMaxPriceBean(maxAd, adzConfig, isBidding(), getMaxPricePlatId(mVirIds), getMaxPriceAdzPlat(mVirIds), maxAd.getRevenue());
                        setMaxPriceSuccessPlat(maxPriceBean.getMaxPriceSuccessPlat());
                        setSecondPriceMax(maxPriceBean.getSecondBidPrice(), maxPriceBean.getSecondBidPriceBackUp(), maxPriceBean.getPriceAdzPlat());
                        reportMaxBidPriceRequestSuccess(maxPriceBean.getMaxPriceSuccessPlat(), childPlacementId, mPid);
                    }
                }, 200);
            }

            @Override
            public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
                log(" onUserRewarded");
                // When the SDK grants the reward, both completion and reward are notified, with an
                // empty string passed to notifyVideoRewarded.
                notifyVideoCompleted();
                notifyVideoRewarded("");
            }
        });
        rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd maxAd) {
                MaxAdFetcherBridge.getInstance().registerAd(maxAd);
                log("onAdRevenuePaid ad " + maxAd);
                // A null ad skips every price and revenue report.
                if (maxAd != null) {
                    double revenue = maxAd.getRevenue();
                    log("onAdRevenuePaid  singleShowPrice：" + revenue);
                    // The user value group price is saved only when isBidding is false.
                    if (!isBidding()) {
                        saveUserValueGroupPrice(revenue);
                    }
                    AdsManager.getInstance().ecpmCallBack(adzConfig.adzType, maxAd.getRevenue());
                    String netName = maxAd.getNetworkName();
                    boolean mainNetWork = MaxNetworkUtils.isMaxMainNetWorkName(netName);
                    // canReport depends on the revenue, the platform looked up from the network
                    // name, and the configured priceFilterMap.
                    boolean canReport = AdsUtil.canReportPurchase(maxAd.getRevenue(), AdsUtil.getAdzPlatByName(netName), adzConfig.priceFilterMap);

                    String childPid = MaxReportPid.getReportPid(maxAd, adzConfig, isBidding());

                    // Price reports need canReport and a positive revenue. The revenue is scaled
                    // before formatting, so 0.0025 becomes 2500.0 for PriceFormatter.formatPrice.
                    // Main-network ads use reportAdvPrice; other ads are reported under childPid
                    // through ReportManager2.
                    if (canReport && maxAd.getRevenue() > 0) {
                        String price = PriceFormatter.formatPrice(maxAd.getRevenue() * 1000000);

                        if (mainNetWork) {
                            reportAdvPrice(price, 1);
                        } else {
                            ReportManager2.getInstance().reportPrice(childPid, price, mPid, creativeId);
                        }
                        reportUnionAdvPrice(price);
                    }
                    // The revenue bean is built and reported for every non-null ad, whether or not
                    // canReport passed; canReport goes with it to reportMaxAppPurchase.
                    AdRevenueReporter.AdsRevenueBean bean = new AdRevenueReporter.AdsRevenueBean(maxAd.getRevenue(),adPlatConfig.platId, adzConfig.adzCode, netName);
                    bean.setPrecisionTypeStr(maxAd.getRevenuePrecision());
                    bean.setJhAdzCode(DauShowAdsManager.getInstance().getCurrentShowAdsCode(adzConfig.adzCode));
                    String creativeId = maxAd.getCreativeId();
                    if (creativeId != null) {
                        bean.setCreativeId(creativeId);
                    };
                    fillAdQualityReportContext(bean);
                    reportMaxValue(bean, mainNetWork, childPid, canReport);
                }
            }
        });

        setAutoRetry();
        backFloorPriceToMax(rewardedAd);
        mediationUniqueId = UUID.randomUUID().toString();
        rewardedAd.setLocalExtraParameter("mediation_unique_id", mediationUniqueId);
        rewardedAd.loadAd();
        // Request time and the union request are recorded right after the load starts, not when it
        // completes.
        setRotaRequestTime();
        reportUnionRequest();
    }

    /**
     * Completes the revenue bean 2000 ms later on the main thread. The creative id, rotation data,
     * second prices and show type are therefore read as they stand then, not at revenue time. For
     * non-main networks, the SDK creative id comes from ReportManager2 for childPid instead of
     * from the adapter's own creativeId.
     */
    private void reportMaxValue(AdRevenueReporter.AdsRevenueBean bean,
                                boolean mainNetWork, String childPid, boolean canReport) {
        Handler handler;
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bean.setCreativeIdPrimary(creativeId);
                bean.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
                bean.setSecond_price_max(getMaxSecondPrice());
                bean.setSecond_price_backup(getMaxSecondPriceBackUp());
                if (mainNetWork) {
                    bean.setCreativeIdSdk(creativeId);
                } else {
                    String creativeId = ReportManager2.getInstance().getCreativeId(childPid);
                    bean.setCreativeIdSdk(creativeId);
                }
                bean.setShowType(InterstitialConfigUtils.getShowType(adzConfig.reqOpzRule, reLoadTime, isTimeOutSuccess));
                AdRevenueReporter.getInstance().reportMaxAppPurchase(bean, canReport);
            }
        }, 2000);
    }

    /**
     * Does nothing when no instance is held. Otherwise the retry behaviour comes from reqOpzRule
     * and customParams.
     */
    private void setAutoRetry() {
        if (rewardedAd != null)
            InterstitialConfigUtils.setVideoAutoRetry(adzConfig.reqOpzRule, adzConfig.customParams,
                    rewardedAd, adPlatConfig, adzConfig.adzCode);
    }

    /**
     * Decides whether WF data is reported for the winning network. The MAX own network reports the
     * request as is. The exchange first adds platformId 805 from getMaxExchangePlatId, isSubPlat 3
     * and the parent platId. Any other network turns canReportData off and reports nothing.
     */
    private void setWFPlatformId(String netName) {
        if (MaxNetworkUtils.isMaxApplovin(netName)) {
            canReportData = true;
            reportRequestAd();
        } else if (MaxNetworkUtils.isMaxApplovinExchange(netName)){
            canReportData = true;
            extraReportParameter.put("platformId", getMaxExchangePlatId());
            extraReportParameter.put("isSubPlat", 3);
            extraReportParameter.put("pPlatId", adPlatConfig.platId);
            reportRequestAd();
        } else {
            canReportData = false;
        }
    }

    /**
     * Readiness is asked of the SDK instance on each call, so this turns false once
     * onFinishClearCache has set the instance to null.
     */
    @Override
    public boolean isLoaded() {
        if (rewardedAd != null && rewardedAd.isReady()) {
            log( " isLoad true : ");
            return true;
        }
        return false;
    }

    @Override
    public void startShowAd() {
        log( "startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        // Bidding prices are saved under the child placement from the last load before the show is
        // posted.
        ReportManager2.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(),getLosePlat());

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isReady is checked again on the UI thread because the instance may have been
                // cleared between the call and the posted run. If it is not ready, nothing is
                // shown or notified.
                if (rewardedAd != null && rewardedAd.isReady()) {
                    rewardedAd.showAd((Activity) ctx);
                }
            }
        });
    }

    @Override
    protected String getAdNetworkName() {
        return adNetWorkName;
    }

    @Override
    public double getSDKPrice() {
        return ecpm;
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // Detaching the listener stops the old instance's callbacks from reaching this adapter,
        // and setting the field to null makes the next loadAd fetch a fresh instance.
        if (rewardedAd != null) {
            rewardedAd.setListener(null);
            rewardedAd = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    /**
     * Returns true, and raises ecpm to the floor, only when ecpm is below the floor and the
     * network name matches the hard-coded name, ignoring case. The floor is getPlatExtraParam's
     * max floor price, or adPlatConfig.price when there are no extra params.
     */
    private boolean isErrorMetaPrice(String networkName) {
        double backFloorPrice;
        if (getPlatExtraParam() == null) {
            backFloorPrice = adPlatConfig.price;
        } else {
            backFloorPrice = getPlatExtraParam().getMaxFloorPrice();
        }
        if (ecpm < backFloorPrice && "Facebook".equalsIgnoreCase(networkName)) {
            ecpm = backFloorPrice;
            return true;
        }
        return false;
    }

    /**
     * Pushes a floor price to the SDK instance. When extra params are present it uses their max
     * floor price. Otherwise it uses getBidOrWfFloorPrice, but only if the custom param
     * SetMaxIdPrice, read with "0" as its default, equals "1".
     */
    public void backFloorPriceToMax(MaxRewardedAd mInterstitialAd) {
        if (getPlatExtraParam() != null) {
            log(" 设置底价 " + getPlatExtraParam().getMaxFloorPrice());
            InterstitialConfigUtils.setVideoBackFloorPriceToMax(mInterstitialAd, getPlatExtraParam().getMaxFloorPrice());
        } else {
            boolean openSetPrice = TextUtils.equals(PriceFormatter.toStringOrDefault(adzConfig.customParams.get("SetMaxIdPrice"), "0"), "1");
            if (openSetPrice) {
                InterstitialConfigUtils.setVideoBackFloorPriceToMax(mInterstitialAd, getBidOrWfFloorPrice());
            }
        }
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    @Override
    public HashMap<String, Object> getExtraCreativeInfo(int isShowMaxPriceSuccessPlat) {
        // Returns null rather than an empty map when the bridge adds nothing for mPid.
        HashMap<String, Object> parameter = new HashMap<>();
        MaxAdFetcherBridge.getInstance().putCreativeInfo(parameter, mPid, isShowMaxPriceSuccessPlat);
        return parameter.isEmpty() ? null : parameter;
    }

    @Override
    public String getLoadNetWorkName() {
        return loadNetWorkName;
    }

    @Override
    public Integer getMaxExchangePlatId() {
       return 805;
    }

    @Override
    protected int getMediationType() {
        return 3;
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public boolean isCanReportWFUserValueGroup() {
        return false;
    }
}
