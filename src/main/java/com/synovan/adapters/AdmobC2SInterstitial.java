/*
 * Adapts an Admob interstitial from the Google Mobile Ads SDK to the interstitial adapter base.
 * startRequestAd resets the per-request state, initializes the SDK and, on the UI thread, loads an
 * ad whose callbacks report success or failure to the base. A successful load records the serving
 * mediation adapter and decides whether reports go to the main platform or to the child network
 * config. It then binds paid-event and full-screen callbacks to the same ad object. Show, click,
 * close, show-error and revenue events go either to ReportManager3 under the serving sub-unit code
 * or to base reporting, depending on whether that code differs from mPid.
 */
package com.synovan.adapters;

import adlistener.AdContext;
import lorveno.AdPlatDistribConfig;
import lorveno.InterstitialAdzConfig;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.bidding.PriceTier;
import com.adv.core.AdsManager;
import com.common.common.utils.PriceFormatter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.synovan.adapters.BaseInitManager.SdkInitListener;
import com.jh.report.ReportManager3;
import com.ads.utils.AdRevenueReporter;
import com.ads.utils.AdRevenueReporter.AdsRevenueBean;
import com.ads.utils.LogUtil;
import com.ads.utils.MaxBiddingHelper;
import com.ads.utils.MaxNetworkUtils;
import lorveno.AdzInfo;

import java.util.HashMap;
import java.util.UUID;

public class AdmobC2SInterstitial extends InterstitialAdapterBase {
    public static final int ADPLAT_C2S_ID = 337;
    private InterstitialAd mInterstitialAd;
    private String mPid;
    /**
     * Set by the first onAdLoaded of a request and cleared by startRequestAd, a load failure or
     * onFinishClearCache; it gates isLoaded and turns any later onAdLoaded for the same request
     * into a no-op.
     */
    private boolean interstitialLoaded;
    private final HashMap<String, Object> extraReportParameter = new HashMap<>();
    /**
     * Per-request guards, reset in startRequestAd, so the show notification and the sub-unit click
     * report fire at most once even if the SDK repeats the callback.
     */
    private boolean isShow, isClick;
    /**
     * Last accepted paid-event value in currency units (micros divided by one million), reset to 0
     * for each request.
     */
    private double ecpm;
    /**
     * Load time in epoch seconds, not milliseconds, so it compares directly with ONE_HOUR_TIME; 0
     * means no expiry applies.
     */
    private long mInterLoadedTime;
    private AdzInfo adNetworkConfig;
    private String mIntersLoadName = "";
    private String mediationUniqueId;
    /**
     * In seconds, matching the seconds-based mInterLoadedTime.
     */
    private static final long ONE_HOUR_TIME = 3600;

    public AdmobC2SInterstitial(Context ctx, InterstitialAdzConfig platConfig, AdPlatDistribConfig adListener, AdContext adCallback) {
        super(ctx, platConfig, adListener, adCallback);
    }

    @Override
    public void onFinishClearCache() {
        // Dropping the ad makes isLoaded false and makes startShowAd return early until a new load
        // succeeds.
        interstitialLoaded = false;
        mInterstitialAd = null;
    }

    @Override
    public void requestTimeOut() {
        // The load callbacks check isTimeOut, so a response arriving after this point is ignored.
        finish();
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");
        interstitialLoaded = false;
        isShow = false;
        isClick = false;
        ecpm = 0;
        mInterLoadedTime = 0;
        mIntersLoadName = "";
        adNetworkConfig = null;
        extraReportParameter.clear();
        // Only the first comma-separated id becomes the ad unit, e.g. "unitA,unitB" gives mPid
        // "unitA"; an empty config splits to a single empty string, so the request is refused.
        String[] idsArr = adPlatConfig.adIdVals.split(",");
        if (idsArr == null || idsArr.length < 1 || TextUtils.isEmpty(idsArr[0])) {
            return false;
        }
        mPid = idsArr[0];

        // ctx is cast to Activity here and in the callbacks, so the adapter must be built with an
        // Activity context.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // Init is asynchronous, so returning true only means the request started. The result
        // arrives through the load callback, an init failure or the base timeout.
        AdmobInitManager.getInstance().initSDK(ctx, "", new SdkInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                ((Activity) ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the Activity can finish between init and this
                        // UI-thread run.
                        if (ctx == null || ((Activity) ctx).isFinishing()) {
                            return;
                        }
                        // Skips the load if the base timeout fired while init was pending, so no
                        // request is sent for a bidder that already failed.
                        if (!isTimeOut) {
                            log("loadInters ");
                            mediationUniqueId = UUID.randomUUID().toString();
                            // The creative id cached under mPid is cleared before loading, so a
                            // later paid event cannot pick up the previous ad's creative.
                            ReportManager3.getInstance().cleanCreativeId(mPid);
                            setRotaRequestTime();
                            reportChildBidRequest();
                            reportUnionBidRequest();
                            InterstitialAd.load(ctx, mPid, getRequest(), mInterAdLoadListener);
                        }
                    }
                });
            }

            @Override
            public void onInitFail(Object o) {
                // Init failure is reported with code 0 and the init result appended to the
                // message.
                notifyRequestAdFail(0, "init fail " + o);
            }
        });

        return true;
    }

    @Override
    public void startShowAd() {
        // With no Activity or no loaded ad the call simply returns, and the base gets no
        // show-error callback.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        if (mInterstitialAd == null) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String currentCode = AdmobInitManager.getInstance().getSubAdmobPid(mInterstitialAd.getResponseInfo());
                // When the response came from a sub unit other than mPid, postShowTimeOut is
                // called with that sub unit and mPid before the ad is shown.
                if (!TextUtils.isEmpty(currentCode) && !TextUtils.equals(currentCode, mPid)) {
                    ReportManager3.getInstance().postShowTimeOut(currentCode, mPid);
                }
                mInterstitialAd.show((Activity) ctx);
            }
        });
    }

    /**
     * Puts the price-tier value under the custom key "KEY" when admobKVExploreConfig is set, then
     * builds the request through AdmobManager with the zone config and mPid.
     */
    private AdRequest getRequest() {
        HashMap<String, String> extraMap = new HashMap<>();
        if (adPlatConfig.admobKVExploreConfig != null) {
            log("KEY " + adPlatConfig.admobKVExploreConfig.getTier());
            extraMap.put("KEY", adPlatConfig.admobKVExploreConfig.getTier());
        }
        return AdmobManager.getInstance().getRequestWithBundle(ctx, null, adzConfig, mPid, extraMap);
    }

    @Override
    public boolean isLoaded() {
        // Needs both a completed load and isReadyShow, so a main-unit ad loaded over an hour ago
        // reads as not loaded even though mInterstitialAd is still set.
        return interstitialLoaded && isReadyShow();
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public boolean isCanReportWFUserValueGroup() {
        return false;
    }

    private final InterstitialAdLoadCallback mInterAdLoadListener = new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
            // Ignores a load that lands after the timeout and any second onAdLoaded for the same
            // request.
            if (isTimeOut || interstitialLoaded) {
                return;
            }
            interstitialLoaded = true;

            mInterstitialAd = interstitialAd;
            ResponseInfo responseInfo = mInterstitialAd.getResponseInfo();
            // If the response info is null, the adapter name stays empty and no creative id is
            // set.
            if (responseInfo != null) {
                mIntersLoadName = responseInfo.getMediationAdapterClassName();
                setCreativeId(responseInfo.getResponseId());
            }
            log("  Loaded name : " + mIntersLoadName);
            AdmobManager.getInstance().reportSubAdmobRequest(responseInfo, mPid);
            // Fetched before updateChildReportParameter, which reads adNetworkConfig to set the
            // bidding flag and fill extraReportParameter.
            adNetworkConfig = ReportManager3.getInstance().getLoadChildConfig(mPid);
            updateChildReportParameter(responseInfo);
            // The price is read after the report flags are set, and the same value goes to the
            // base success and to the union bid report.
            double price = getBidOrWfFloorPrice();
            notifyRequestAdSuccess(price);
            reportUnionBidRequestSuccess(price);
            bindPaidAndFullScreenCallbacks();
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            if (isTimeOut) {
                return;
            }

            log("FailedToLoad = " + loadAdError.getCode());
            interstitialLoaded = false;
            AdmobManager.getInstance().reportSubAdmobRequest(loadAdError.getResponseInfo(), mPid);
            // The SDK's own code and message become the request failure reported to the base.
            notifyRequestAdFail(loadAdError.getCode(), loadAdError.getMessage());
        }
    };

    private void bindPaidAndFullScreenCallbacks() {
        mInterstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {
                if (adValue == null) {
                    return;
                }
                log(" onPaidEvent mInterstitialAd adValue.getValueMicros() : " + adValue.getValueMicros());
                // Micros to currency, e.g. 2,500,000 micros gives 2.5.
                double ecpmInter = adValue.getValueMicros() / 1000000D;
                AdsRevenueBean adsRevenueBean = new AdsRevenueBean(
                        ecpmInter,
                        adPlatConfig.platId,
                        adzConfig.adzCode,
                        mIntersLoadName);
                adsRevenueBean.setPrecisionType(adValue.getPrecisionType());
                adsRevenueBean.setSecond_price_max(getMaxSecondPrice());
                adsRevenueBean.setSecond_price_backup(getMaxSecondPriceBackUp());
                adsRevenueBean.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
                PriceTier adMobKey = adPlatConfig.admobKVExploreConfig;
                if (adMobKey != null) {
                    adsRevenueBean.setAdmobKey(adMobKey.getTier());
                }
                // Main-class loads use the response id stored at load time for both creative
                // fields; other networks set only the SDK field, from the id ReportManager3 keeps
                // for mPid.
                if (MaxNetworkUtils.isAdmobMainClassName(mIntersLoadName)) {
                    adsRevenueBean.setCreativeIdPrimary(creativeId);
                    adsRevenueBean.setCreativeIdSdk(creativeId);
                } else {
                    adsRevenueBean.setCreativeIdSdk(ReportManager3.getInstance().getCreativeId(mPid));
                }
                fillAdQualityReportContext(adsRevenueBean);
                // The bean passes the zone's price filter first; a rejected or non-positive value
                // stops here, so ecpm, the ecpm callback and the price reports only see accepted
                // positive revenue.
                if (!AdRevenueReporter.getInstance().canReportAdmobPurchase(adsRevenueBean, adzConfig.priceFilterMap)) {
                    return;
                }
                if (adValue.getValueMicros() <= 0) {
                    return;
                }
                ecpm = ecpmInter;

                AdsManager.getInstance().ecpmCallBack(adzConfig.adzType, ecpmInter);
                // The price string is built from the micros again rather than from ecpmInter.
                String price = PriceFormatter.microsToPrice(adValue.getValueMicros());
                reportAdmobPrice(price);
                reportUnionAdvPrice(price);
            }
        });
        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                log(" Closed");
                // Reported first: the close lets the controller finish this bidder, which drops the ad.
                reportAdmobClose();
                notifyCloseAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                log(" onAdFailedToShowFullScreenContent");
                // The flag tells the base whether the failure belongs to the main unit; a sub-unit
                // error is reported to ReportManager3 inside reportAdmobShowError.
                boolean isShowMainAd = reportAdmobShowError(adError);
                setShowFailMainPlat(isShowMainAd);
                notifyShowAdError(adError.getCode(), adError.getMessage());
            }

            @Override
            public void onAdShowedFullScreenContent() {
                log(" Opened");
                // Repeated opened callbacks are collapsed, so notifyShowAd and the sub-unit show
                // report run once per request.
                if (!isShow) {
                    notifyShowAd();
                    reportAdmobShow();
                    isShow = true;
                }
            }

            @Override
            public void onAdClicked() {
                log(" onAdClicked");
                // notifyClickAd runs on every click; only the sub-unit click report is limited to
                // the first.
                notifyClickAd();
                if (!isClick) {
                    reportAdmobClick();
                    isClick = true;
                }
            }
        });
    }


    @Override
    protected AdzInfo getAdNetworkConfig() {
        return adNetworkConfig;
    }

    @Override
    protected String getAdNetworkName() {
        return mIntersLoadName;
    }

    // A load time of 0 means the ad does not expire; otherwise it is valid for one hour.
    private boolean isReadyShow() {
        // Example: an ad loaded at second 1,000,000 is still ready at 1,003,600 (difference 3600)
        // but not at 1,003,601.
        return mInterLoadedTime == 0 || System.currentTimeMillis() / 1000 - mInterLoadedTime <= ONE_HOUR_TIME;
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    @Override
    public String getLoadNetWorkName() {
        return mIntersLoadName;
    }

    @Override
    protected int getMediationType() {
        return 1;
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + "------Admob C2S Interstitial " + msg);
    }

    private void updateChildReportParameter(ResponseInfo responseInfo) {
        // There are three outcomes. A main-class load with no sub unit, or with mPid itself,
        // reports as the platform with a one-hour expiry. A main-class load through another sub
        // unit keeps the expiry but turns off base data reports. Any other adapter has no expiry.
        // In both of the last two cases, bidding reports follow the child config's bidding flag (1
        // enables them), and child parameters are written into extraReportParameter.
        extraReportParameter.clear();
        String impId = AdmobInitManager.getInstance().getSubAdmobPid(responseInfo);
        if (MaxNetworkUtils.isAdmobMainClassName(mIntersLoadName) && (TextUtils.isEmpty(impId) || TextUtils.equals(impId, mPid))) {
            canReportData = true;
            canReportBidding = true;
            mInterLoadedTime = System.currentTimeMillis() / 1000;
            return;
        }
        canReportData = false;
        if (MaxNetworkUtils.isAdmobMainClassName(mIntersLoadName)) {
            mInterLoadedTime = System.currentTimeMillis() / 1000;
        } else {
            mInterLoadedTime = 0;
        }
        if (adNetworkConfig == null) {
            canReportBidding = false;
            return;
        }
        canReportBidding = adNetworkConfig.bidding == 1;
        MaxBiddingHelper.setChildParam(extraReportParameter, adNetworkConfig, adPlatConfig.platId, getMediationType());
    }

    // Returns true when the show error belongs to the main Admob unit itself.
    private boolean reportAdmobShowError(AdError adError) {
        if (!MaxNetworkUtils.isAdmobMainClassName(mIntersLoadName)) {
            return false;
        }
        String currentCode = AdmobInitManager.getInstance().getSubAdmobPid(mInterstitialAd.getResponseInfo());
        if (!TextUtils.isEmpty(currentCode) && !TextUtils.equals(currentCode, mPid)) {
            ReportManager3.getInstance().reportShowAdAdError(currentCode, adError.getCode(), adError.getMessage(), mPid);
            return false;
        }

        return true;
    }

    /**
     * The click, close and show helpers report only when the serving sub unit differs from mPid;
     * for mPid itself they send nothing.
     */
    private void reportAdmobClick() {
        String currentCode = AdmobInitManager.getInstance().getSubAdmobPid(mInterstitialAd.getResponseInfo());
        if (!TextUtils.isEmpty(currentCode) && !TextUtils.equals(currentCode, mPid)) {
            ReportManager3.getInstance().reportClickAd(currentCode, creativeId, mPid);
        }
    }

    private void reportAdmobClose() {
        String currentCode = AdmobInitManager.getInstance().getSubAdmobPid(mInterstitialAd.getResponseInfo());
        if (!TextUtils.isEmpty(currentCode) && !TextUtils.equals(currentCode, mPid)) {
            ReportManager3.getInstance().reportCloseAd(currentCode, mPid);
        }
    }

    private void reportAdmobPrice(String price) {
        String currentCode = AdmobInitManager.getInstance().getSubAdmobPid(mInterstitialAd.getResponseInfo());
        // Non-main-class revenue is reported against the zone's current show id when one exists;
        // otherwise it is saved under the zone id. Main-class revenue goes to the differing sub
        // unit, or to the base reportAdvPrice with type 1.
        if (!MaxNetworkUtils.isAdmobMainClassName(mIntersLoadName)) {
            String showId = ReportManager3.getInstance().getShowIdValue(adzConfig.adzId);
            if (!TextUtils.isEmpty(showId)) {
                ReportManager3.getInstance().reportPrice(showId, price, mPid);
            } else {
                ReportManager3.getInstance().saveShowPrice(adzConfig.adzId, price);
            }
            return;
        }

        if (!TextUtils.isEmpty(currentCode) && !TextUtils.equals(currentCode, mPid)) {
            ReportManager3.getInstance().reportPrice(currentCode, price, mPid);
        } else {
            reportAdvPrice(price, 1);
        }
    }

    private void reportAdmobShow() {
        String currentCode = AdmobInitManager.getInstance().getSubAdmobPid(mInterstitialAd.getResponseInfo());
        if (!TextUtils.isEmpty(currentCode) && !TextUtils.equals(currentCode, mPid)) {
            ReportManager3.getInstance().reportShowAd(currentCode, creativeId, mPid);
        }
    }
}
