/*
 * Loads an AppLovin MAX interstitial and reports it through the adapter's video callbacks
 * (started, completed, rewarded, closed). startRequestAd checks the ad unit id and the Activity,
 * then initializes the shared SDK. In the success callback it either takes over an ad parked in
 * MaxAdCache by an earlier timed-out request or calls loadAd. adListener routes each load through
 * notifyAdLoad, which after a 500 ms delay records the network name and revenue, fills
 * extraReportParameter and reports the price results. requestC2STimeOut parks a still-running ad
 * under the same pid-and-adz key that startRequestAd and isRequestingC2SInstanceAds read.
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

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.common.common.utils.PriceFormatter;
import com.jh.bean.MaxPriceBean;
import com.ads.utils.AdsUtil;
import com.ads.utils.MaxNetworkUtils;
import sdk.bridge.MaxAdFetcherBridge;

import java.util.HashMap;

public class MaxInterstitialC2SAdapter extends BaseInterstitialAdapter {
    // 渠道ID
    public static final int ADPLAT_C2S_ID = 242;

    public static final String TAG = "------Max C2S Inters To Video ";
    /**
     * Either created by loadAd or taken over from the cache entry. onFinishClearCache leaves it
     * alone after a timeout, because requestC2STimeOut may have handed it to MaxAdCache.
     */
    private MaxInterstitialAd interstitialAd;
    private String mPid;
    /**
     * Set only in loadAd and never cleared here. requestC2STimeOut parks an ad only after this
     * adapter has started its own load at least once.
     */
    private boolean isStartLoad;
    private String mIntersLoadName;

    /**
     * Reset before each show and set on display. A hide with no display since the last startShowAd
     * reports a close but no completion or reward.
     */
    private volatile boolean canReportVideoComplete = false;
    /**
     * Revenue of the last loaded MaxAd. It is reset to 0 when loadAd starts, so getSDKPrice
     * reports 0 until the delayed notifyAdLoad runs.
     */
    private double ecpm = 0;
    /**
     * Cleared at the start of each request and filled only by setBidPlatformId. The map itself is
     * returned by getExtraReportParameter, so callers see later changes.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();

    private String loadNetWorkName = "";


    public MaxInterstitialC2SAdapter(Context context, RewardAdzConfig AdRuntimeConfig, AdPlatDistribConfig adListener2, AdListenerCallback adTrackerContext) {
        super(context, AdRuntimeConfig, adListener2, adTrackerContext);
    }

    @Override
    public HashMap<String, Object> getExtraCreativeInfo(int loadFailCode) {
        HashMap<String, Object> result = new HashMap<>();
        // The bridge fills the map for this pid and failure code. An empty map is turned into
        // null, so callers get null when nothing was recorded.
        MaxAdFetcherBridge.getInstance().putCreativeInfo(result, mPid, loadFailCode);
        return result.isEmpty() ? null : result;
    }

    @Override
    public boolean startRequestAd() {

        // Cleared so exchange keys from a previous load are not reported for this one.
        if(extraReportParameter.size() > 0){
            extraReportParameter.clear();
        }

        // The first comma-separated value is the MAX ad unit id; for example, "unitA,extra" gives
        // mPid "unitA".
        String[] adIdVals = adPlatConfig.adIdVals.split(",");
        if (adIdVals.length < 1) {
            return false;
        }
        mPid = adIdVals[0];

        log("广告开始 pid : " + mPid);
        if (TextUtils.isEmpty(mPid)) {
            return false;
        }
        // ctx is cast to Activity here and in startShowAd, so the adapter needs an Activity
        // context.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // 初始化sdk
        AdInitManager sdkInitAdapter = AdInitManager.getInstance();
        // If the manager declines init at request time, the request fails at once and no listener
        // is registered.
        if (!sdkInitAdapter.InitAtRequest()) {
            return false;
        }
        sdkInitAdapter.setMediationProvider("max");
        sdkInitAdapter.initSDK(ctx, "", new BaseInitManager.SdkInitListener() {

            @Override
            public void onInitSucceed(Object o) {
                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }

                // Once the request has timed out nothing is loaded or taken from the cache. A late
                // init therefore starts no load whose result would arrive after the timeout.
                if (isTimeOut) {
                    return;
                }
                log("onInitSucceed");
                // Built the same way as in requestC2STimeOut and isRequestingC2SInstanceAds, so
                // all three address the same cache entry.
                String maxAdsKey = mPid + "_" + getPlatAdzCodeAdzTypeKey();
                MaxTimeOutAds maxTimeOutAds = MaxAdCache.getMaxAds(maxAdsKey);
                // 如果之前没有提前请求
                if (maxTimeOutAds == null) {
                    loadAd();
                } else {
                        // Only a parked ad that has finished loading is taken over. A parked ad
                        // still loading stays in the cache, and nothing is loaded or reported
                        // here. Removing the entry and setting adListener routes the ad's later
                        // show callbacks to this adapter.
                        if (maxTimeOutAds.isLoadAds() && maxTimeOutAds.getInterstitialAd() != null) {
                            MaxAdCache.removeMaxAds(maxAdsKey);
                            interstitialAd = maxTimeOutAds.getInterstitialAd();
                            interstitialAd.setListener(adListener);
                            // The creative id may have arrived while the ad was parked. Otherwise
                            // a listener is put on the cache entry so the id is still set when it
                            // is generated.
                            if (!TextUtils.isEmpty(maxTimeOutAds.getCreativeId())){
                                setCreativeId(maxTimeOutAds.getCreativeId());
                            }else {
                                maxTimeOutAds.setMaxAdReviewListener(new MaxAdReviewListener() {
                                    @Override
                                    public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd ad) {
                                        setCreativeId(creativeId);
                                    }
                                });
                            }
                            notifyAdLoad(maxTimeOutAds.getAdInfo());
                        }
                }
            }

            @Override
            public void onInitFail(Object o) {
                log("onInitFail");
                // Init gives no error code, so 0 is reported with the init result text.
                notifyRequestAdFail(0, "init fail " + o);
            }
        });

        // True only means the request started. Success or failure is reported later through the
        // notify methods.
        return true;
    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                canReportVideoComplete = false;
                // If the ad is not ready, nothing is shown and no show error is reported.
                if (interstitialAd != null && interstitialAd.isReady()) {
                    interstitialAd.showAd((Activity) ctx);
                }
            }
        });
    }


    /**
     * Creates a fresh ad for every load. The listeners and the optional floor price are set before
     * loadAd so they apply to this request.
     */
    private void loadAd() {
        isStartLoad = true;
        interstitialAd = new MaxInterstitialAd(mPid);
        interstitialAd.setListener(adListener);
        ecpm = 0;
        interstitialAd.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String s, @NonNull MaxAd maxAd) {
                log("creativeId:" + s);
                setCreativeId(s);
            }
        });

        backFloorPriceToMax(interstitialAd);

        interstitialAd.loadAd();

    }

    // Logging is disabled for this adapter.
    private void log(String msg) {
    }

    public void backFloorPriceToMax(MaxInterstitialAd maxInterstitialAd){
        // A missing SetMaxIdPrice defaults to "0". The bid-or-waterfall floor is sent to MAX only
        // when the value is exactly "1".
        String dyifAddEnable = PriceFormatter.getString(adzConfig.customParams.get("SetMaxIdPrice"), "0");
        if (TextUtils.equals(dyifAddEnable , "1")){
            InterstitialConfigUtils.setIntBackFloorPriceToMax(maxInterstitialAd , getBidOrWfFloorPrice());
        }
    }

    /**
     * Shared by freshly loaded and cached ads. Every callback except load failure registers the
     * MaxAd with the bridge before notifying the base adapter.
     */
    MaxAdListener adListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(final MaxAd ad) {
            log("onAdLoaded");
            MaxAdFetcherBridge.getInstance().registerAd(ad);
            notifyAdLoad(ad);
        }

        @Override
        public void onAdDisplayed(final MaxAd ad) {
            log("onAdDisplayed");
            MaxAdFetcherBridge.getInstance().registerAd(ad);
            canReportVideoComplete = true;
            notifyVideoStarted();
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            log("onAdHidden");
            MaxAdFetcherBridge.getInstance().registerAd(ad);
            if (canReportVideoComplete) {
                notifyVideoCompleted();
                notifyVideoRewarded("");
            }
            notifyCloseVideoAd();
        }

        @Override
        public void onAdClicked(final MaxAd ad) {
            log("onAdClicked");
            MaxAdFetcherBridge.getInstance().registerAd(ad);
            notifyClickAd();
        }

        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError error) {
            log("onAdLoadFailed: " + error.getMessage());
            notifyRequestAdFail(error.getCode() , error.getMessage());
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            MaxAdFetcherBridge.getInstance().registerAd(ad);
            log(" onAdDisplayFailed :" + error.getMessage());
            notifyShowAdError(error.getCode() , error.getMessage());
        }
    };

    @Override
    public boolean isLoaded() {
        if (interstitialAd != null && interstitialAd.isReady()) {
            log(" isInterstitialReady true : ");
            return true;
        }
        return false;
    }

    @Override
    public double getSDKPrice(){
        // Non-positive revenue, including the 0 set when a load starts, is reported as 0.
        if (ecpm > 0) {
            return ecpm;
        }
        return 0;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // After a timeout the ad may belong to a cache entry, so its listener is kept. Otherwise
        // the listener is detached and the reference dropped.
        if (interstitialAd != null && !isTimeOut) {
            interstitialAd.setListener(null);
            interstitialAd = null;
        }
    }

    private void notifyAdLoad(MaxAd ad) {
        if (ad == null) {
            return;
        }
        // All price work runs on the main looper 500 ms later. A null network name keeps the
        // previous name. ecpm and the exchange parameters are set before notifyRequestAdSuccess is
        // called.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ad.getNetworkName() != null) {
                    mIntersLoadName = ad.getNetworkName();
                    loadNetWorkName = ad.getNetworkName();
                }
                log(" Inter Loaded name : " + mIntersLoadName + " pid " + ad.getNetworkPlacement());
                ecpm = ad.getRevenue();
                setBidPlatformId(mIntersLoadName);
                notifyRequestAdSuccess(ecpm);

                // The price bean is derived from the ad, the adz config, the bidding flag, the
                // price platform ids and the revenue. Its winning platform and second-price values
                // are passed to the base setters, then reported with the network placement and
                // pid.
                MaxPriceBean maxPriceBean = AdsUtil.getInstance().getMaxPriceBean(ad , adzConfig,isBidding() ,getMaxPricePlatId(null) ,getMaxPriceAdzPlat(null) , ad.getRevenue());

                setMaxPriceSuccessPlat(maxPriceBean.getMaxPriceSuccessPlat());

                setSecondPriceMax(maxPriceBean.getSecondBidPrice() , maxPriceBean.getSecondBidPriceBackUp() ,
                        maxPriceBean.getPriceAdzPlat());

                reportMaxBidPriceRequestSuccess(maxPriceBean.getMaxPriceSuccessPlat() , ad.getNetworkPlacement(), mPid);

                log("id: " + adPlatConfig.platId + ", isBidding:" + isBidding());

            }
        }, 500);

    }


    @Override
    public void requestC2STimeOut() {
        log("requestC2STimeOut isStartLoad " + isStartLoad + " interstitialAd " + interstitialAd);
        // The parked entry wraps this ad, which keeps adListener. A known creative id is copied;
        // otherwise the entry becomes the ad's review listener so it can capture the id later.
        if (isStartLoad && interstitialAd != null) {
            String maxAdsKey = mPid + "_" + getPlatAdzCodeAdzTypeKey();
            MaxTimeOutAds maxTimeOutAds = new MaxTimeOutAds(maxAdsKey, interstitialAd);
            if (!TextUtils.isEmpty(creativeId)){
                maxTimeOutAds.setCreativeId(creativeId);
            }else {
                interstitialAd.setAdReviewListener(maxTimeOutAds);
            }
            MaxAdCache.putMaxAds(maxAdsKey, maxTimeOutAds);
        }

    }

    private void setBidPlatformId(String name) {
        // Only when MaxNetworkUtils identifies the MAX exchange: the exchange platform id is
        // reported as platformId, isSubPlat is 3, and this adapter's platId is the parent.
        if (MaxNetworkUtils.isMaxApplovinExchange(name)){
            extraReportParameter.put("platformId" , getMaxExchangePlatId());
            extraReportParameter.put("isSubPlat" , 3);
            extraReportParameter.put("pPlatId" , adPlatConfig.platId);
        }
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    @Override
    public boolean isRequestingC2SInstanceAds() {
        log("isRequestingC2SInstanceAds");
        // Reads the pid from config into a local rather than the mPid field, so it can answer
        // before startRequestAd has run.
        String[] adIdVals = adPlatConfig.adIdVals.split(",");
        if (adIdVals.length < 1) {
            return false;
        }
        String mPid = adIdVals[0];

        if (TextUtils.isEmpty(mPid)) {
            return false;
        }
        String maxAdsKey = mPid + "_" + getPlatAdzCodeAdzTypeKey();
        MaxTimeOutAds maxTimeOutAds = MaxAdCache.getMaxAds(maxAdsKey);
        if(null == maxTimeOutAds) return false;

        // True only while a parked entry exists and has not finished loading. It is false with no
        // entry or with a loaded one.
        return !maxTimeOutAds.isLoadAds();
    }

    @Override
    public String getLoadNetWorkName(){
        return loadNetWorkName;
    }

    @Override
    public Integer getMaxExchangePlatId() {
        // Reported as platformId by setBidPlatformId when the MAX exchange filled the ad.
        return 248;
    }
}
