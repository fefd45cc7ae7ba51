/*
 * Loads an AppLovin MAX app-open ad as a hot splash, shows it, and reports requests, fills, prices
 * and revenue. startRequestAd checks the activity and ad unit id, then starts SDK init; only a
 * successful init calls loadAd, which rebuilds the MaxAppOpenAd, attaches the listeners and may
 * apply a floor price before loading. The load listener records the filling network, its revenue
 * as ecpm and its virtual ids, which decide the reporting flags and the extra report parameters.
 * startShowAd later shows the ad on the UI thread. The revenue listener reports paid revenue at
 * once, then schedules a fuller report two seconds later from whatever creative id and second
 * prices the adapter holds by then.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.common.common.utils.PriceFormatter;
import com.jh.bean.MaxPriceBean;
import com.jh.report.ReportManager2;
import com.ads.utils.AdRevenueReporter;
import com.ads.utils.AdsUtil;
import com.ads.utils.MaxBiddingHelper;
import com.ads.utils.MaxNetworkUtils;
import sdk.bridge.MaxAdFetcherBridge;

import java.util.HashMap;

public class MaxHotSplashAdapter extends BaseSplashAdapter {

    public static final int ADPLAT_ID = 760;
    public final static int ADPLAT_C2S_ID = 859;

    private static final String TAG = "------Max HotSplash ";

    /**
     * Looked up from the child placement in onAdLoaded and may be null, in which case
     * setBidPlatformId turns bidding reports off for a third-party network.
     */
    private lorveno.AdzInfo mVirIds = null; // virid
    private MaxAppOpenAd mMaxAppOpenAd;
    private String mPid;
    /**
     * Revenue of the current fill, reset to 0 by each loadAd; isErrorMetaPrice can raise it to the
     * floor price.
     */
    private double ecpm = 0.0;
    /**
     * Filled in only when the fill price was corrected or was not positive, and cleared at the
     * start of every request.
     */
    private String adNetWorkName = "";
    /**
     * Unlike adNetWorkName this is never cleared, so it keeps the last filled network across
     * requests.
     */
    private String loadNetWorkName = "";

    private String childPlacementId; // 用于查找扣量、virid的参数

    public MaxHotSplashAdapter(ViewGroup container, Context ctx, lorveno.SplashAdzConfig adzConfig, lorveno.AdPlatDistribConfig adPlatDistribConfig, adlistener.SplashAdCallback adCallback) {
        super(container, ctx, adzConfig, adPlatDistribConfig, adCallback);
    }

    @Override
    public boolean startRequestAd() {
        // ctx is cast to Activity, so a context that is not an Activity throws here instead of
        // returning false.
        if (ctx == null || ((Activity)ctx).isFinishing()) return false;

        // 用于上报拓展参数
        if (extraReportParameter.size() > 0) {
            // Cleared so parameters written for a previous fill's network are not sent with this
            // request.
            extraReportParameter.clear();
        }

        // Only the first comma-separated id is used, e.g. "abc,def" gives mPid "abc"; "," splits
        // to an empty array and fails the length check, while "" gives one empty id caught by the
        // isEmpty check.
        String[] adIds = adPlatConfig.adIdVals.split(",");

        // 如果没有 id
        if (adIds.length < 1) {
            return false;
        }

        mPid = adIds[0]; // sdk需要的广告位id
        log("广告开始 pid : " + mPid); // 必填参数

        // 如果 id 为空
        if (TextUtils.isEmpty(mPid)) {
            return false;
        }

        adNetWorkName = "";
        setCreativeId("");
        // 判断初始化
        if (!AdInitManager.getInstance().InitAtRequest()) {
            return false;
        }

        //设置聚合型号
        AdInitManager.getInstance().setMediationProvider("max");
        // Returning true below only means the request started; the load begins in onInitSucceed,
        // and only if the activity is still alive, while an init failure is reported with code 0.
        AdInitManager.getInstance().initSDK(ctx, "", new BaseInitManager.SdkInitListener() {
            @Override
            public void onInitSucceed(Object result) {
                if (ctx == null || ((Activity)ctx).isFinishing()) return;
                log("onInitSucceed");
                loadAd();
            }

            @Override
            public void onInitFail(Object error) {
                notifyRequestAdFail(0, "init fail " + error);
            }
        });

        return true;
    }

    /**
     * Has a side effect: for the Facebook network (any letter case) with revenue under the floor,
     * ecpm is raised to the floor and true is returned, e.g. floor 2.0 and revenue 1.5 leave ecpm
     * at 2.0.
     */
    private boolean isErrorMetaPrice(String networkName) {
        double price = getBidOrWfFloorPrice();
        if (ecpm < price && "Facebook".equalsIgnoreCase(networkName)) {
            ecpm = price;
            return true;
        }
        return false;
    }

    private void loadAd() {
        // The previous ad is destroyed before a new one is built, so each request owns exactly one
        // MaxAppOpenAd.
        if (mMaxAppOpenAd != null) {
            mMaxAppOpenAd.destroy();
            mMaxAppOpenAd = null;
        }
        ecpm = 0.0;
        mMaxAppOpenAd = new MaxAppOpenAd(mPid);
        // 设置Ad事件的回调监听器 onAdLoaded() onAdLoadFailed()
        mMaxAppOpenAd.setListener(maxAdListener);
        // 设置Ad收入事件的回调监听器
        mMaxAppOpenAd.setRevenueListener(maxAdRevenueListener);
        // Bidding requests are reported on both the child and union channels, waterfall requests
        // only on the union channel.
        if(isBidding()){
            reportChildBidRequest();
            reportUnionBidRequest();
        }else{
            reportUnionRequest();
        }

        /**
         * 审核Id
         */
        mMaxAppOpenAd.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String s, @NonNull MaxAd maxAd) {
                log("creativeId:"+s);
                setCreativeId(s);
            }
        });

        // The floor is applied to the ad object before loadAd so it is in place for this load.
        backFloorPriceToMax(mMaxAppOpenAd);
        mMaxAppOpenAd.loadAd();
        setRotaRequestTime();

    }

    private MaxAdListener maxAdListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd maxAd) {
            // 广告加载完成时调用
            if (isTimeOut) return;
            // Fills that arrive after the timeout or after the activity finished are dropped
            // without notifying success.
            if (ctx == null || ((Activity)ctx).isFinishing()) return;
            log("onAdLoaded ");

            MaxAdFetcherBridge.getInstance().registerAd(maxAd);

            String mSplashLoadName = "";
            if (maxAd.getNetworkName() != null) {
                mSplashLoadName = maxAd.getNetworkName();
                loadNetWorkName = maxAd.getNetworkName();
            }

            log("mSplashLoadName: " + mSplashLoadName);
            // childPlacementId is the key for the virid lookup below and for saveBiddingPrice in
            // startShowAd.
            childPlacementId = MaxBiddingHelper.getInstance().getMaxBiddingReportPid(mSplashLoadName, maxAd.getNetworkPlacement(), adzConfig, mPid, isBidding());

            mVirIds = MaxBiddingHelper.getInstance().getMaxVirIdsByUnitid(childPlacementId, mPid);

            ecpm = maxAd.getRevenue();
            // isErrorMetaPrice runs first and always, so ecpm may already be corrected; when it
            // was corrected or revenue is 0 or less, the raw revenue is reported as a fill value
            // event and the network name is kept.
            if (isErrorMetaPrice(mSplashLoadName) || ecpm <= 0) {
                reportFilledValueEvent(mSplashLoadName, childPlacementId, maxAd.getRevenue());
                adNetWorkName = mSplashLoadName;
            }

            // The platform helpers run before the success call so reporting flags and extra
            // parameters are set first; bidding passes ecpm, the possibly corrected price, while
            // waterfall passes none.
            if (isBidding()) {
                setBidPlatformId(mSplashLoadName);
                notifyRequestAdSuccess(ecpm);
                reportUnionBidRequestSuccess(ecpm);
            }else{
                setWFPlatformId(mSplashLoadName);
                notifyRequestAdSuccess();
            }


            // 获取MaxPrice成功上报的平台
           MaxPriceBean maxPriceBean = AdsUtil.getInstance().getMaxPriceBean(maxAd,adzConfig,isBidding(), getMaxPricePlatId(mVirIds),getMaxPriceAdzPlat(mVirIds),maxAd.getRevenue());
            // The winning platform and the MAX and backup second prices stored here are read back
            // by reportMaxValue's delayed report.
            setMaxPriceSuccessPlat(maxPriceBean.getMaxPriceSuccessPlat());  // 获取竞胜价的平台id
            setSecondPriceMax(maxPriceBean.getSecondBidPrice(),maxPriceBean.getSecondBidPriceBackUp(),maxPriceBean.getPriceAdzPlat());
            reportMaxBidPriceRequestSuccess(maxPriceBean.getMaxPriceSuccessPlat(),childPlacementId,mPid);

        }

        // 当广告加载失败时调用
        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            if (isTimeOut) return;
            if (ctx == null || ((Activity)ctx).isFinishing()) return;
            log("onAdLoadFailed: errorCode: " + error.getCode() + " errorMsg: " + error.getMessage());

            // 如果不是竞价请求广告时上报
            if(!isBidding()){
                // Waterfall failures are reported as a plain request; bidding failures only notify
                // the failure.
                reportRequestAd();
            }
            notifyRequestAdFail(error.getCode(), error.getMessage());
        }

        // 当广告被点击时调用
        @Override
        public void onAdClicked(MaxAd maxAd) {
            log("onAdClicked: ");
            MaxAdFetcherBridge.getInstance().registerAd(maxAd);
            notifyClickAd();
        }

        // 当广告全屏内容被关闭时调用
        @Override
        public void onAdHidden(MaxAd maxAd) {
            log("onAdHidden: ");
            MaxAdFetcherBridge.getInstance().registerAd(maxAd);
            notifyCloseAd();
        }

        // 当广告全屏内容显示失败时调用
        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError error) {
            MaxAdFetcherBridge.getInstance().registerAd(maxAd);
            log("onAdLoadFailed： errorCode: " + error.getCode() + " errorMsg: " + error.getMessage());
                //如果是max并且是主账号的id失败的，上报到max主账号接口
            setShowFailMainPlat(MaxNetworkUtils.isMaxApplovin(maxAd.getNetworkName()) || MaxNetworkUtils.isMaxApplovinExchange(maxAd.getNetworkName()));
            notifyShowAdError(error.getCode(), error.getMessage());
        }

        // 当广告全屏内容展示时调用
        @Override
        public void onAdDisplayed(MaxAd maxAd) {
            log("onAdDisplayed: ");
            MaxAdFetcherBridge.getInstance().registerAd(maxAd);
            notifyShowAd();
        }
    };

    private MaxAdRevenueListener maxAdRevenueListener = new MaxAdRevenueListener() {
        // 当收入已支付时调用
        @Override
        public void onAdRevenuePaid(MaxAd maxAd) {
            MaxAdFetcherBridge.getInstance().registerAd(maxAd);
            log("onAdRevenuePaid " + maxAd);
            // registerAd above already received maxAd before this null check.
            if (maxAd != null) {
                String networkName = maxAd.getNetworkName();
                boolean isMaxMainAppId = MaxNetworkUtils.isMaxMainNetWorkName(networkName);
                // A positive revenue is still reported only when it passes the price filter
                // configured for this network's platform.
                boolean isCanReport = AdsUtil.canReportPurchase(maxAd.getRevenue(), AdsUtil.getAdzPlatByName(networkName), adzConfig.priceFilterMap) ;
                // 获取maxId
                String maxAppId = MaxReportPid.getReportPid(maxAd, adzConfig, isBidding());

                if(isCanReport  && maxAd.getRevenue() > 0){
                    // Revenue is scaled by one million before formatting, e.g. 0.0025 becomes
                    // 2500.
                    String revenue = PriceFormatter.formatPrice(maxAd.getRevenue() * 1000000);
                    //上报max的主接口价值
                    if (isMaxMainAppId) {
                        // Main-network revenue goes through reportAdvPrice; other networks go to
                        // ReportManager2 under their own report id, with the creative id currently
                        // held.
                        reportAdvPrice(revenue,1);
                    }else{
                        ReportManager2.getInstance().reportPrice(maxAppId,revenue,mPid,creativeId);
                    }
                    // 上报联运平台
                    reportUnionAdvPrice(revenue);
                }
                AdRevenueReporter.AdsRevenueBean bean = new AdRevenueReporter.AdsRevenueBean(maxAd.getRevenue(), adPlatConfig.platId, adzConfig.adzCode,networkName);
                bean.setPrecisionTypeStr(maxAd.getRevenuePrecision());
                String creativeIdTemp = maxAd.getCreativeId();
                if(creativeIdTemp != null){
                    bean.setCreativeId(creativeIdTemp);
                }
                // Called whether or not the price passed the filter; isCanReport is passed on for
                // the receiver to decide.
                reportMaxValue(bean,isMaxMainAppId,maxAppId,isCanReport);
            }
        }
    };

    // 延迟2秒补全信息后上报
    private void reportMaxValue(AdRevenueReporter.AdsRevenueBean bean,boolean isMaxMainAppId,String maxAppId,boolean isReport){
        // Runs on the main looper after 2000 ms and reads creativeId and the second prices at that
        // moment, not when the revenue was paid.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                bean.setCreativeIdPrimary(creativeId);
                bean.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
                bean.setSecond_price_max(getMaxSecondPrice()); // max 二价
                bean.setSecond_price_backup(getMaxSecondPriceBackUp()); // backup 二价
                if(isMaxMainAppId){
                    bean.setCreativeIdSdk(creativeId);
                }else{
                    // This local shadows the creativeId field; for other networks the creative id
                    // comes from ReportManager2 by report id.
                    String creativeId =  ReportManager2.getInstance().getCreativeId(maxAppId);
                    bean.setCreativeIdSdk(creativeId);
                }
                AdRevenueReporter.getInstance().reportMaxAppPurchase(bean,isReport);
            }
        },2000);
    }

    @Override
    public boolean isLoaded() {
        // False before any load, after a failed load, or once the SDK no longer reports the ad
        // ready.
        return mMaxAppOpenAd != null && mMaxAppOpenAd.isReady();
    }

    @Override
    public void startShowAd() {
        log("startShowAd ");
        // childPlacementId is still null if no fill has ever arrived.
        ReportManager2.getInstance().saveBiddingPrice(childPlacementId,getAdPrice(),getLosePrice(),getLosePlat());
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Readiness is checked again on the UI thread; when it fails nothing is shown and
                // no callback is raised.
                if (isLoaded()) {
                    mMaxAppOpenAd.showAd();
                }
            }
        });
    }

    @Override
    protected int getMediationType() {
        return 3;
    }

    @Override
    public double getSDKPrice() {
        return ecpm;
    }

    @Override
    public String getLoadNetWorkName() {
        return loadNetWorkName;
    }

    @Override
    public Integer getMaxExchangePlatId() {
        // Bidding and waterfall use different exchange platform ids, also written as platformId by
        // the helpers below.
        return (isBidding()?871:
                805);
    }

    @Override
    protected String getAdNetworkName() {
        return adNetWorkName;
    }

    // 额外参数
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();


    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    @Override
    public HashMap<String, Object> getExtraCreativeInfo(int requestId) {
        HashMap<String, Object> extraCreativeInfo = new HashMap<>();
        MaxAdFetcherBridge.getInstance().putCreativeInfo(extraCreativeInfo, mPid, requestId);
        // An empty map is returned as null so callers can tell that no creative info was found.
        return extraCreativeInfo.isEmpty() ? null : extraCreativeInfo;
    }

    /**
     * AppLovin fills only enable data reports; exchange fills also get exchange parameters; any
     * other network disables data reports and takes its parameters and bidding flag from mVirIds.
     */
    private void setBidPlatformId(String networkName){
        if(MaxNetworkUtils.isMaxApplovin(networkName)){
            canReportData = true;
        }else if(MaxNetworkUtils.isMaxApplovinExchange(networkName)){
            extraReportParameter.put("platformId", getMaxExchangePlatId());
            extraReportParameter.put("isSubPlat", 3);
            extraReportParameter.put("pPlatId", adPlatConfig.platId);
            canReportData = true;
        }else{
            canReportData = false;
            // Without virtual ids no parameters are written and bidding reports stay off.
            if (mVirIds == null) {
                canReportBidding = false;
                return;
            }
            canReportBidding = (mVirIds.bidding == 1);
            extraReportParameter.put("platformId", mVirIds.platformId);
            extraReportParameter.put("adzPlat", mVirIds.adzPlat);
            extraReportParameter.put("adIdVals", mVirIds.virId);
            extraReportParameter.put("isSubPlat", 3);
            extraReportParameter.put("pPlatId", adPlatConfig.platId);
        }
    }

    /**
     * Only AppLovin and exchange fills are reported as a request here; other networks just turn
     * data reports off.
     */
    private void setWFPlatformId(String networkName){
        if(MaxNetworkUtils.isMaxApplovin(networkName)){
            canReportData = true;
            reportRequestAd();
        }else if(MaxNetworkUtils.isMaxApplovinExchange(networkName)){
            canReportData = true;
            extraReportParameter.put("platformId", getMaxExchangePlatId());
            extraReportParameter.put("isSubPlat", 3);
            extraReportParameter.put("pPlatId", adPlatConfig.platId);
            reportRequestAd();
        }else{
            canReportData = false;
        }
    }


    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
    }


    /**
     * 按配置将底价设置给Max
     */
    public void backFloorPriceToMax(MaxAppOpenAd mMaxAppOpenAd) {
        // The floor is sent only when custom param SetMaxIdPrice is "1"; a missing value defaults
        // to "0" and skips it.
        if(TextUtils.equals(PriceFormatter.toStringOrDefault(adzConfig.customParams.get("SetMaxIdPrice"),"0"),"1")){
            InterstitialConfigUtils.setHotSplashBackFloorPriceToMax(mMaxAppOpenAd,getBidOrWfFloorPrice());
        }
    }

    @Override
    public boolean isCacheRequest() {
        // Always false, so this adapter never takes part in cache requests.
        return false;
    }

    /**
     * Discards every message, so all log calls in this class have no effect.
     */
    private void log(String message) {
    }

}
