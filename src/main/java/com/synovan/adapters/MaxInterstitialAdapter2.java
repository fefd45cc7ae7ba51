/*
 * Loads and shows interstitial ads through AppLovin MAX mediation and turns MAX callbacks into the
 * base adapter's notify and report calls. startRequestAd takes the first id in adIdVals and
 * initializes the SDK. It then either adopts a loaded ad that requestC2STimeOut parked in
 * MaxAdCache after an earlier timeout, or starts a fresh load in loadAd. Load results go through
 * adListener to notifyAdLoad, which after a 500 ms delay works out the serving network, child
 * placement, virtual ids and price, and fills extraReportParameter. Revenue callbacks report
 * prices at once and send a fuller revenue record 2000 ms later.
 */
package com.synovan.adapters;

import adlistener.AdContext;
import lorveno.AdPlatDistribConfig;
import lorveno.InterstitialAdzConfig;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.adv.core.AdsManager;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.common.common.utils.PriceFormatter;
import com.jh.bean.MaxPriceBean;
import com.jh.report.ReportManager2;
import com.jh.sdk.DauShowAdsManager;
import com.ads.utils.AdRevenueReporter;
import com.ads.utils.AdsUtil;
import com.ads.utils.MaxBiddingHelper;
import com.ads.utils.MaxNetworkUtils;

import sdk.bridge.MaxAdFetcherBridge;
import lorveno.AdzInfo;

import java.util.HashMap;
import java.util.UUID;

/**
 * One instance holds at most one MaxInterstitialAd at a time, and its report fields are rebuilt on
 * every request.
 */
public class MaxInterstitialAdapter2 extends  InterstitialAdapterBase {

    /**
     * Either created in loadAd or adopted from MaxAdCache; onFinishClearCache drops it only when
     * the request did not time out.
     */
    private MaxInterstitialAd interstitialAd = null;
    /**
     * Set only in loadAd, so requestC2STimeOut parks an ad only if this instance started a load;
     * an ad adopted from the cache alone is not put back.
     */
    private boolean isStartLoad = false;

    public static final int ADPLAT_C2S_ID = 859;

    /**
     * Side effect: when the price is under the floor and the network name matches the checked name
     * (ignoring case), ecpm is raised to floorPrice, e.g. ecpm 0.5 with floor 1.2 becomes 1.2 and
     * the method returns true.
     */
    private boolean isErrorMetaPrice(String adNetworkName){
        if(ecpm < floorPrice && "Facebook".equalsIgnoreCase(adNetworkName)){
            ecpm = floorPrice;
            return true;
        }
        return false;
    }

    public MaxInterstitialAdapter2(Context ctx, InterstitialAdzConfig platConfig, AdPlatDistribConfig adListener, AdContext adPlatCallback) {
        super(ctx, platConfig, adListener, adPlatCallback );
    }

    /**
     * Virtual ids mapped from the child placement in notifyAdLoad; when null, setBidPlatformId
     * turns bidding reports off.
     */
    private AdzInfo mVirIds = null;
    /**
     * Cleared at the start of each request so keys from the previous load are not reported again;
     * filled by setBidPlatformId.
     */
    private volatile HashMap<String,Object> extraReportParameter = new HashMap<>();
    /**
     * Reset to 0 in loadAd and set from the loaded ad's revenue in notifyAdLoad.
     */
    private double ecpm = 0d;

    private String mPid;
    /**
     * Set only when the loaded price is floor-adjusted or not positive, whereas loadNetWorkName is
     * set for every named network.
     */
    private String adNetWorkName = "";
    private String loadNetWorkName = "";
    /**
     * Report pid of the network that filled; startShowAd saves the bidding price under it.
     */
    private String childPlacementId;
    /**
     * A fresh UUID per load, passed to MAX as a local extra parameter.
     */
    private String mediationUniqueId;

    @Override
    public HashMap<String, Object> getExtraReportParameter(){
        return extraReportParameter;
    }

    @Override
    public boolean isLoaded() {
        if (interstitialAd != null && interstitialAd.isReady()) {
            log(" isInterstitialReady true : " );
            return true;
        }
        return false;
    }

    @Override
    public void startShowAd() {
        this.log( "startShowAd" );
        // ctx is cast to Activity, so the adapter needs an Activity context.
        if (ctx == null || ((Activity) ctx).isFinishing() ){
            return;
        }
        // The bidding price is saved on the calling thread before the show is posted to the UI
        // thread.
        ReportManager2.getInstance().saveBiddingPrice( childPlacementId, getAdPrice(),getLosePrice(), getLosePlat());
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Readiness is checked again inside the runnable because the ad may change between
                // posting and running.
                if (interstitialAd != null && interstitialAd.isReady()) {
                    interstitialAd.showAd((Activity) ctx);
                }
            }
        });

    }

    @Override
    public boolean startRequestAd() {
        // Keeps platform keys from the last load out of this request's reports.
        if (extraReportParameter.size()>0){
            extraReportParameter.clear();
        }
        String pid = adPlatConfig.adIdVals;
        // Only the first comma-separated id is used, e.g. "a1,b2" gives mPid "a1"; an empty
        // adIdVals splits to one empty element, which the isEmpty check below rejects.
        String[] splitId = pid.split(",");
        if (splitId.length < 1){
            return false;
        }
        mPid = splitId[0];

        log("广告开始 pid : " + mPid);
        if (TextUtils.isEmpty(mPid)){
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing() ){
            return false;
        }
        // The request is refused when the init manager does not allow initialization at request
        // time.
        if (!AdInitManager.getInstance().InitAtRequest()){
            return false;
        }
        AdInitManager.getInstance().setMediationProvider("max");
        // The method returns true once init has started; success or failure arrives later through
        // the notify methods.
        AdInitManager.getInstance().initSDK(ctx, "", new BaseInitManager.SdkInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                log("onInitSucceed");
                // A request that timed out while init was pending does not load anything.
                if (ctx == null || ((Activity) ctx).isFinishing() || isTimeOut) {
                    return;
                }
                // Same key format as requestC2STimeOut and isRequestingC2SInstanceAds, so a parked
                // ad is found only for the same pid and adz code/type.
                String key = mPid + "_" + getPlatAdzCodeAdzTypeKey();
                MaxTimeOutAds maxTimeOutAds = MaxAdCache.getMaxAds(key);
                if (maxTimeOutAds == null){
                    loadAd();
                    return;
                }else if (maxTimeOutAds.isLoadAds() && maxTimeOutAds.getInterstitialAd() != null){
                    log( "存在缓存，直接使用");
                    // The entry is removed before use so one parked ad is not handed to a second
                    // adapter.
                    MaxAdCache.removeMaxAds(key);
                    setStartRotaRequestTime(maxTimeOutAds.getStartRotaRequestTime());
                    interstitialAd = maxTimeOutAds.getInterstitialAd();
                    // Listeners are re-pointed to this instance so later callbacks reach this
                    // adapter rather than the one that started the load.
                    interstitialAd.setListener(adListener);
                    interstitialAd.setRevenueListener(revenueListener);
                    if (!TextUtils.isEmpty(maxTimeOutAds.getCreativeId())){
                        setCreativeId(maxTimeOutAds.getCreativeId());
                    }else {
                        // The creative id was not known when the ad was parked, so the cache entry
                        // passes it on when it is generated.
                        maxTimeOutAds.setMaxAdReviewListener(new MaxAdReviewListener() {
                            @Override
                            public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd maxAd) {
                                setCreativeId(creativeId);
                            }
                        });
                    }
                    // Still goes through notifyAdLoad's 500 ms delay, using the ad info stored
                    // with the cache entry.
                    notifyAdLoad(maxTimeOutAds.getAdInfo());
                    return;
                }

            }

            @Override
            public void onInitFail(Object o) {
                log("onInitFail");
                // Init failures are always reported with code 0.
                notifyRequestAdFail(0, "init fail " + o);
            }
        });
        return true;
    }
    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public boolean isCanReportWFUserValueGroup() {
        return false;
    }

    /**
     * True only when a parked entry exists for this key and its ad is still loading, i.e. an
     * earlier timed-out load is in flight.
     */
    @Override
    public boolean isRequestingC2SInstanceAds() {
        log("isRequestingC2SInstanceAds" );
        String pid = adPlatConfig.adIdVals;
        String[] splitId = pid.split(",");
        if (splitId.length < 1){
            return false;
        }
        String max_id = splitId[0];
        if (TextUtils.isEmpty(max_id)){
            return false;
        }
        String key = max_id + "_" + getPlatAdzCodeAdzTypeKey();
        MaxTimeOutAds maxTimeOutAds = MaxAdCache.getMaxAds(key);
        if (maxTimeOutAds == null){
            return false;
        }
        boolean isLoadAds = !maxTimeOutAds.isLoadAds();
        return isLoadAds;
    }

    @Override
    public void requestC2STimeOut() {
        this.log("requestC2STimeOut isStartLoad " + isStartLoad + " interstitialAd " + interstitialAd);
        if (isStartLoad && interstitialAd != null) {
            String key = mPid + "_" + getPlatAdzCodeAdzTypeKey();
            MaxTimeOutAds maxTimeOutAds = new MaxTimeOutAds(key, interstitialAd);
            maxTimeOutAds.setStartRotaRequestTime(getStartRotaRequestTime());
            if (!TextUtils.isEmpty(creativeId)){
                maxTimeOutAds.setCreativeId(creativeId);
            }else {
                interstitialAd.setAdReviewListener(maxTimeOutAds);
            }
            MaxAdCache.putMaxAds(key,maxTimeOutAds);
        }
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // After a timeout the ad may have been parked by requestC2STimeOut, so it is left
        // untouched instead of having its listener removed.
        if (interstitialAd != null && !isTimeOut) {
            interstitialAd.setListener(null);
            interstitialAd = null;
        }
    }

    @Override
    protected int getMediationType() {
        return 3;
    }

    @Override
    public String getLoadNetWorkName() {
        return loadNetWorkName;
    }

    @Override
    public Integer getMaxExchangePlatId() {
        return 871;
    }

    /**
     * Listeners, auto retry and floor price are set before loadAd() so they apply to this load;
     * rotation time and bid request reports follow the call.
     */
    private void loadAd(){

        isStartLoad = true;
        interstitialAd = new MaxInterstitialAd(mPid);
        //亚马逊
        AmazonAdapterHelper.getInstance().addMaxAmazonInterstitial(ctx, adzConfig, interstitialAd);


        // Prevents the previous load's price from carrying over if this load fails.
        ecpm = 0d;
        interstitialAd.setListener(adListener);
        interstitialAd.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd maxAd) {
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
            }
        });
        interstitialAd.setRevenueListener(revenueListener);
        setAutoRetry();
        backFloorPriceToMax(interstitialAd);
        mediationUniqueId = UUID.randomUUID().toString();
        interstitialAd.setLocalExtraParameter( "mediation_unique_id", mediationUniqueId );
        interstitialAd.loadAd();

        setRotaRequestTime();
        reportChildBidRequest();
        reportUnionBidRequest();
    }


    /**
     * Runs for each paid impression: it reports the price when the filter allows it, then
     * schedules the delayed revenue report.
     */
    MaxAdRevenueListener revenueListener = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(final MaxAd ad) {
            MaxAdFetcherBridge.getInstance().registerAd( ad );
            log("onAdRevenuePaid " + ad);
            // A null ad still reaches registerAd above, but nothing is reported for it.
            if (ad == null){
                return;
            }
            double revenue = ad.getRevenue();

            log("onAdRevenuePaid  singleShowPrice：" + revenue);
            AdsManager.getInstance().ecpmCallBack(adzConfig.adzType,ad.getRevenue());

            String networkName = ad.getNetworkName();
            boolean isMaxMainNetWorkName = MaxNetworkUtils.isMaxMainNetWorkName(networkName);

            boolean isCanReportAppPrice =  AdsUtil.canReportPurchase(ad.getRevenue(),AdsUtil.getAdzPlatByName(networkName),adzConfig.priceFilterMap);
            String showPid = MaxReportPid.getReportPid(ad,adzConfig,isBidding());


            // Price is reported only when the purchase filter allows this network and revenue is
            // positive.
            if (isCanReportAppPrice && ad.getRevenue() > 0){
                // Revenue is scaled by one million before formatting, e.g. 0.0025 becomes 2500.
                String price_precision = PriceFormatter.format( ad.getRevenue() * 1e6);
                // MAX's own networks report through reportAdvPrice; other networks report under
                // showPid through ReportManager2.
                if (isMaxMainNetWorkName){
                    reportAdvPrice(price_precision, 1);
                }else {
                    ReportManager2.getInstance().reportPrice( showPid, price_precision,mPid,creativeId);
                }
                reportUnionAdvPrice(price_precision);
            }
            //收益上报
            AdRevenueReporter.AdsRevenueBean configBean = new AdRevenueReporter.AdsRevenueBean(ad.getRevenue(),adPlatConfig.platId,adzConfig.adzCode,networkName);
            configBean.setPrecisionTypeStr(ad.getRevenuePrecision());
            configBean.setJhAdzCode(DauShowAdsManager.getInstance().getCurrentShowAdsCode(adzConfig.adzCode));
            // This local creative id shadows the field; the bean gets the ad's own id here, while
            // reportMaxValue later reads the field.
            String creativeId = ad.getCreativeId();
            if (creativeId != null){
                configBean.setCreativeId(creativeId);
            }
            fillAdQualityReportContext(configBean);

            reportMaxValue(configBean,isMaxMainNetWorkName,showPid,isCanReportAppPrice);

        }
    };

    /**
     * 上报max收益
     */
    private void reportMaxValue(AdRevenueReporter.AdsRevenueBean configBean,boolean isMaxMainNetWork,String showPid,boolean isCanReportAppPrice){
        // Fields are read when the runnable runs 2000 ms later, not when revenue is paid, so a
        // creative id or second prices set in the meantime are included.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                configBean.setCreativeIdPrimary(creativeId);
                configBean.setRotaMessage(adzConfig.setId,adzConfig.flowGroupId,adzConfig.rotaId);
                configBean.setSecond_price_max(getMaxSecondPrice());
                configBean.setSecond_price_backup(getMaxSecondPriceBackUp());
                if (customExploreReportMeta != null){
                    configBean.setShowType(customExploreReportMeta.getRequestCount());
                }
                if (isMaxMainNetWork){
                    configBean.setCreativeIdSdk(creativeId);
                }else {
                    // For other networks, the SDK creative id is whatever ReportManager2 stored
                    // for showPid.
                    String sdkCreativeId = ReportManager2.getInstance().getCreativeId( showPid );
                    configBean.setCreativeIdSdk(sdkCreativeId);
                }
                AdRevenueReporter.getInstance().reportMaxAppPurchase( configBean,isCanReportAppPrice );
            }
        },2000);
    }

    MaxAdListener adListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd maxAd) {
            log( " onAdLoaded ");
            MaxAdFetcherBridge.getInstance().registerAd( maxAd );
            notifyAdLoad(maxAd);
        }

        @Override
        public void onAdLoadFailed(String s, MaxError maxError) {
            log( " onAdLoadFailed : " + maxError.getMessage());
            notifyRequestAdFail(maxError.getCode(), maxError.getMessage());
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            log( " onAdDisplayed ");
            MaxAdFetcherBridge.getInstance().registerAd( ad);
            notifyShowAd();
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            log( " onAdHidden ");
            MaxAdFetcherBridge.getInstance().registerAd( ad );
            notifyCloseAd();
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            log( " onAdClicked ");
            MaxAdFetcherBridge.getInstance().registerAd( ad );
            notifyClickAd();
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {
            MaxAdFetcherBridge.getInstance().registerAd( ad);
            log( " onAdDisplayFailed :" + maxError.getMessage());
            // A display failure counts as the main platform's when the ad was served by AppLovin
            // itself or its exchange.
            boolean isMainPlat = MaxNetworkUtils.isMaxApplovin(ad.getNetworkName()) || MaxNetworkUtils.isMaxApplovinExchange(ad.getNetworkName());
            setShowFailMainPlat(isMainPlat);
            notifyShowAdError(maxError.getCode(), maxError.getMessage());
        }
    };

    @Override
    protected AdzInfo getAdNetworkConfig() {
        return mVirIds;
    }

    @Override
    protected String getAdNetworkName() {
        return adNetWorkName;
    }
    private void setAutoRetry(){
        if(interstitialAd != null ){
            InterstitialConfigUtils.setInterstitialAutoRetry(adzConfig.reqOpzRule,adzConfig.customParams,interstitialAd,adPlatConfig,adzConfig.adzCode);
        }
    }

    // No-op: log output is disabled.
    private void log(String message) {
    }



    /**
     * A null ad is ignored; otherwise the work runs on the main looper after 500 ms.
     */
    private void notifyAdLoad(final MaxAd maxAd) {
        if (maxAd == null){
            return;
        }

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the network name is null, an empty name is used and loadNetWorkName keeps its
                // previous value.
                String adNetworkName = "";
                if (maxAd.getNetworkName() != null){
                    adNetworkName = maxAd.getNetworkName();
                    loadNetWorkName = maxAd.getNetworkName();
                }
                log( " Inter Loaded name : " + adNetworkName + " pid " + maxAd.getNetworkPlacement());
                childPlacementId = MaxBiddingHelper.getInstance().getMaxBiddingReportPid(adNetworkName,maxAd.getNetworkPlacement(),adzConfig,mPid,isBidding());
                mVirIds = MaxBiddingHelper.getInstance().getMaxVirIdsByUnitid(childPlacementId, mPid);
                ecpm = maxAd.getRevenue();
                // isErrorMetaPrice may raise ecpm first; because of short-circuiting, ecpm <= 0 is
                // checked only when it returns false. In the 0.5 to 1.2 case, the filled-value
                // event gets the raw 0.5.
                if (isErrorMetaPrice(adNetworkName) || ecpm <= 0){
                    reportFilledValueEvent(adNetworkName,childPlacementId,maxAd.getRevenue());
                    adNetWorkName = adNetworkName;
                }
                setBidPlatformId(adNetworkName);
                // Success is reported with the possibly floor-adjusted ecpm, while the price bean
                // below uses raw revenue.
                notifyRequestAdSuccess(ecpm);
                reportUnionBidRequestSuccess(ecpm);
                MaxPriceBean maxPriceBean = AdsUtil.getInstance().getMaxPriceBean(maxAd,adzConfig,isBidding(),
                        getMaxPricePlatId(mVirIds),getMaxPriceAdzPlat(mVirIds),maxAd.getRevenue());
                setMaxPriceSuccessPlat(maxPriceBean.getMaxPriceSuccessPlat());
                setSecondPriceMax(maxPriceBean.getSecondBidPrice(),maxPriceBean.getSecondBidPriceBackUp(),maxPriceBean.getPriceAdzPlat());
                reportMaxBidPriceRequestSuccess(maxPriceBean.getMaxPriceSuccessPlat(),childPlacementId,mPid);
            }
        },500);

    }

    /**
     * Three cases. AppLovin itself enables data reports and adds no keys. The exchange adds the
     * exchange platform id. Any other network disables data reports, enables bidding reports only
     * when mVirIds.bidding is 1, and adds the virtual ids, unless mVirIds is null.
     */
    private void setBidPlatformId(String adNetworkName) {
        if (MaxNetworkUtils.isMaxApplovin(adNetworkName)){
            canReportData = true;
        }else if (MaxNetworkUtils.isMaxApplovinExchange(adNetworkName)){
            extraReportParameter.put("platformId", getMaxExchangePlatId());
            extraReportParameter.put("isSubPlat", 3);
            extraReportParameter.put("pPlatId", adPlatConfig.platId);
            canReportData = true;
        }else {
            canReportData = false;
            if (mVirIds == null){
                canReportBidding = false;
                return;
            }
            if (mVirIds.bidding == 1){
                canReportBidding = true;
            }else {
                canReportBidding = false;
            }
            extraReportParameter.put("platformId", mVirIds.platformId );
            extraReportParameter.put("adzPlat", mVirIds.adzPlat );
            extraReportParameter.put("adIdVals", mVirIds.virId);
            extraReportParameter.put("isSubPlat", 3);
            extraReportParameter.put("pPlatId", adPlatConfig.platId);

        }
    }

    /**
     * The floor price is passed to MAX only when the custom param "SetMaxIdPrice" equals "1".
     */
    public void backFloorPriceToMax(MaxInterstitialAd interstitialAd){
        String mBackFloorPrice = adzConfig.customParams.get("SetMaxIdPrice");
        String openBackFloorPrice = PriceFormatter.valueOrDefault(mBackFloorPrice, "0");
        if (TextUtils.equals(openBackFloorPrice, "1")) {
            InterstitialConfigUtils.setIntBackFloorPriceToMax(interstitialAd,getBidOrWfFloorPrice());
        }
    }

    @Override
    public HashMap<String, Object> getExtraCreativeInfo(int  requestType) {
        HashMap<String, Object> creativeInfo = new HashMap<String, Object>();
        MaxAdFetcherBridge.getInstance().putCreativeInfo(creativeInfo, mPid, requestType);
        // Callers get null rather than an empty map when the bridge added nothing.
        return creativeInfo.isEmpty()?null:creativeInfo; // Return null if the HashMap is empty
    }
}
