/*
 * Loads and shows an AdMob rewarded ad as a client-side bidding adapter, and reports load, price,
 * show, click, close and reward events. startRequestAd resets per-request state, starts SDK
 * initialization, then loads on the UI thread. The load callback records the serving network and
 * decides whether reporting goes to this placement or to a sub placement resolved from the
 * response. It then binds the paid and full-screen callbacks. The fields loaded, mVideoLoadedTime
 * and mVideoAd link loading, the readiness check and showing, and onFinishClearCache drops the
 * cached ad.
 */
package com.synovan.adapters;

import adlistener.AdListenerCallback;
import lorveno.AdPlatDistribConfig;
import lorveno.RewardAdzConfig;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.adv.core.AdsManager;
import com.ads.utils.AdRevenueReporter;
import com.ads.utils.AdRevenueReporter.AdsRevenueBean;
import com.ads.utils.LogUtil;
import com.ads.utils.MaxBiddingHelper;
import com.ads.utils.MaxNetworkUtils;
import com.common.common.utils.PriceFormatter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.jh.report.ReportManager3;
import lorveno.AdzInfo;
import app.bidding.PriceTier;

import java.util.HashMap;
import java.util.UUID;

public class AdmobRewardedC2SAdapter extends BaseInterstitialAdapter {

    public static final int ADPLAT_C2S_ID = 337;
    /**
     * Expiry window in seconds, matching mVideoLoadedTime, which also holds seconds: 60 * 60 =
     * 3600.
     */
    private static final long ONE_HOUR_TIME = (60 * 60L);
    /**
     * Extra child-network fields added to reports. Cleared on each request and refilled only when
     * the ad came through a child config for a different placement.
     */
    private final HashMap<String, Object> extraReportParameter = new HashMap<>();
    private RewardedAd mVideoAd;
    /**
     * True from a handled onAdLoaded until the ad shows or the cache is cleared, so a second
     * onAdLoaded in the same request is ignored.
     */
    private boolean loaded;
    /**
     * First entry of the comma-separated adIdVals. Used to load the ad and compared against the
     * sub placement id resolved from each response.
     */
    private String mPid;
    /**
     * 广告加载成功时间，广告是否过期使用
     */
    private long mVideoLoadedTime;
    /**
     * 加载广告的广告平台名称
     */
    private String mVideoLoadName = "";
    private AdzInfo adNetworkConfig;
    /**
     * 每次请求生成的唯一标识
     */
    private String mediationUniqueId;
    /**
     * Makes reportAdmobClick fire only once per request, even when the SDK reports several clicks.
     */
    private boolean isClick;
    /**
     * Last positive paid value in currency units, reset to zero on each request.
     */
    private double ecpm;

    public AdmobRewardedC2SAdapter(Context ctx, RewardAdzConfig adPlatConfigHolder, AdPlatDistribConfig adListener, AdListenerCallback adTrackerContext) {
        super(ctx, adPlatConfigHolder, adListener, adTrackerContext);
    }

    @Override
    protected String getAdNetworkName() {
        return mVideoLoadName;
    }

    @Override
    protected AdzInfo getAdNetworkConfig() {
        return adNetworkConfig;
    }

    @Override
    protected int getMediationType() {
        return 1;
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    /**
     * Returns true once SDK initialization is started; the load outcome arrives later through
     * notifyRequestAdSuccess or notifyRequestAdFail.
     */
    @Override
    public boolean startRequestAd() {
        log("广告开始");
        // Resets every per-request field so that values from an earlier ad cannot leak into this
        // request's reports or readiness checks.
        loaded = false;
        isClick = false;
        ecpm = 0.0d;
        mVideoLoadedTime = 0;
        mVideoLoadName = "";
        adNetworkConfig = null;
        extraReportParameter.clear();

        // A value such as ",b" leaves an empty first element, which fails the request before any
        // SDK work.
        String[] adIdVals = adPlatConfig.adIdVals.split(",");
        if (adIdVals.length < 1 || TextUtils.isEmpty(adIdVals[0])) {
            return false;
        }
        mPid = adIdVals[0];
        // ctx is cast to Activity here and in the callbacks below, so the adapter needs an
        // Activity context.
        if (this.ctx == null || ((Activity) this.ctx).isFinishing()) {
            return false;
        }

        AdmobInitManager.getInstance().initSDK(this.ctx, "", new BaseInitManager.SdkInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                ((Activity) ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the UI thread because init completes asynchronously,
                        // and the activity may have finished or the request may have timed out in
                        // the meantime.
                        if (ctx == null || ((Activity) ctx).isFinishing() || isTimeOut) {
                            return;
                        }
                        log("loadVideo ");
                        mediationUniqueId = UUID.randomUUID().toString();
                        // The creative id for mPid is cleared before loading so a stale id from a
                        // previous ad is not attached. The request time and bid-request reports
                        // are recorded before the load call.
                        ReportManager3.getInstance().cleanCreativeId(mPid);
                        setRotaRequestTime();
                        reportChildBidRequest();
                        reportUnionBidRequest();
                        RewardedAd.load(ctx, mPid, getRequest(), mRewardedAdLoadCallback);
                    }
                });
            }

            @Override
            public void onInitFail(Object o) {
                // After a timeout the request is already finished, so no failure is reported.
                if (isTimeOut) return;
                notifyRequestAdFail(0, "init fail " + o);
            }
        });
        return true;
    }

    @Override
    public boolean isLoaded() {
        // A loaded ad counts as available only while isReadyShow still accepts its age.
        return loaded && isReadyShow();
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public boolean isCanReportWFUserValueGroup() {
        return false;
    }

    private AdRequest getRequest() {
        //adRequest配置
        HashMap<String, String> keyValuesMap = new HashMap<>();
        // The tier from the KV explore config is sent as the custom targeting value for key "KEY".
        if (null != adPlatConfig.admobKVExploreConfig) {
            log("KEY " + adPlatConfig.admobKVExploreConfig.getTier());
            keyValuesMap.put("KEY", adPlatConfig.admobKVExploreConfig.getTier());
        }
        AdRequest adRequest = AdmobManager.getInstance().getRequestWithBundle(ctx, null, adzConfig, mPid, keyValuesMap);
        return adRequest;
    }

    private boolean isReadyShow() {
        boolean ready = true;
        // Zero means no expiry tracking, either before a load or for ads served by a non-main
        // network class, so the ad stays ready. Example: loaded at 1000 s, at 4600 s the
        // difference 3600 is still ready, and at 4601 s it is expired.
        if (mVideoLoadedTime != 0) {
            ready = System.currentTimeMillis() / 1000 - mVideoLoadedTime <= ONE_HOUR_TIME;
        }
        return ready;
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + "------Admob C2S Video " + msg);
    }

    private final RewardedAdLoadCallback mRewardedAdLoadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            if (isTimeOut) return;
            log("RewardedVideoAdFailedToLoad = " + loadAdError.getCode());
            loaded = false;
            // The sub-request report is sent on failure as well, using the response info attached
            // to the error.
            AdmobManager.getInstance().reportSubAdmobRequest(loadAdError.getResponseInfo(), mPid);
            notifyRequestAdFail(loadAdError.getCode(), loadAdError.getMessage());
        }

        @Override
        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
            // The loaded check drops any duplicate load callback after the first one is handled.
            if (isTimeOut || loaded) return;
            log("RewardedVideoLoaded");
            loaded = true;
            mVideoAd = rewardedAd;
            ResponseInfo responseInfo = mVideoAd.getResponseInfo();
            if (responseInfo != null) {
                // The adapter class name identifies the network that filled the ad and drives
                // every isAdmobMainClassName branch below.
                mVideoLoadName = responseInfo.getMediationAdapterClassName();
                log("creativeId:" + responseInfo.getResponseId());
                setCreativeId(responseInfo.getResponseId());
            }
            log(" Loaded name : " + mVideoLoadName);
            AdmobManager.getInstance().reportSubAdmobRequest(responseInfo, mPid);
            // Must be fetched before updateChildReportParameter, which reads adNetworkConfig to
            // set bidding and the child parameters.
            adNetworkConfig = ReportManager3.getInstance().getLoadChildConfig(mPid);
            updateChildReportParameter(responseInfo);
            double price = getBidOrWfFloorPrice();
            notifyRequestAdSuccess(price);
            reportUnionBidRequestSuccess(price);
            // Bound only after mVideoAd is assigned, because both listeners are set on it.
            bindPaidAndFullScreenCallbacks();
        }
    };

    /**
     * Sets the reporting scope. A main-class ad with no sub placement, or with one equal to mPid,
     * reports data and bidding itself. A main-class ad with a different sub placement turns data
     * reporting off and takes bidding from the child config. Expiry is tracked only for main-class
     * ads.
     */
    private void updateChildReportParameter(ResponseInfo responseInfo) {
        extraReportParameter.clear();
        String subAdmobPid = AdmobInitManager.getInstance().getSubAdmobPid(responseInfo);
        if (MaxNetworkUtils.isAdmobMainClassName(mVideoLoadName)) {
            if (TextUtils.isEmpty(subAdmobPid) || TextUtils.equals(subAdmobPid, mPid)) {
                canReportData = true;
                canReportBidding = true;
                mVideoLoadedTime = System.currentTimeMillis() / 1000;
                return;
            }
        }
        canReportData = false;
        if (MaxNetworkUtils.isAdmobMainClassName(mVideoLoadName)) {
            mVideoLoadedTime = System.currentTimeMillis() / 1000;
        } else {
            mVideoLoadedTime = 0;
        }
        if (adNetworkConfig == null) {
            canReportBidding = false;
            return;
        }
        // Bidding is reported only when the child config's bidding flag equals 1.
        canReportBidding = adNetworkConfig.bidding == 1;
        MaxBiddingHelper.setChildParam(extraReportParameter, adNetworkConfig,
                adPlatConfig.platId, getMediationType());
    }

    @Override
    public void startShowAd() {
        if (ctx == null || ((Activity) ctx).isFinishing()) return;
        if (mVideoAd == null) return;
        log("startShowAd");
        ((Activity) this.ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A sub placement that differs from mPid means this show belongs to that
                // placement. ReportManager3 is told about it before the ad opens, and completion
                // is reported for it after the reward.
                String subAdmobPid = AdmobInitManager.getInstance().getSubAdmobPid(mVideoAd.getResponseInfo());
                if (!TextUtils.isEmpty(subAdmobPid) && !TextUtils.equals(subAdmobPid, mPid)) {
                    ReportManager3.getInstance().postShowTimeOut(subAdmobPid, mPid);
                }
                mVideoAd.show(((Activity) ctx), new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        log("onUserEarnedReward:" + rewardItem.getType() + rewardItem.getAmount());
                        // Earning the reward triggers both the rewarded and the completed
                        // notifications.
                        notifyVideoRewarded("");
                        notifyVideoCompleted();
                        if (!TextUtils.isEmpty(subAdmobPid) && !TextUtils.equals(subAdmobPid, mPid)) {
                            ReportManager3.getInstance().reportVideoCompleted(subAdmobPid, mPid);
                        }
                    }
                });
            }
        });
    }

    private void bindPaidAndFullScreenCallbacks() {
        mVideoAd.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {
                if (adValue == null) return;
                log(" onPaidEvent mVideoAd adValue.getValueMicros() : " + adValue.getValueMicros());
                // Converts micros to currency units; for example, 1500000 micros becomes 1.5.
                double adPrice = adValue.getValueMicros() / 1000000d;
                AdsRevenueBean revenueBean = new AdsRevenueBean(adPrice, adPlatConfig.platId, adzConfig.adzCode, mVideoLoadName);
                revenueBean.setPrecisionType(adValue.getPrecisionType());
                revenueBean.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
                revenueBean.setSecond_price_max(getMaxSecondPrice());
                revenueBean.setSecond_price_backup(getMaxSecondPriceBackUp());
                PriceTier admobKVExploreConfig = adPlatConfig.admobKVExploreConfig;
                if (null != admobKVExploreConfig) {
                    revenueBean.setAdmobKey(admobKVExploreConfig.getTier());
                }
                // Main-class ads use the creativeId taken from the response id. Other networks use
                // the creative id that ReportManager3 stores for mPid.
                if (MaxNetworkUtils.isAdmobMainClassName(mVideoLoadName)) {
                    revenueBean.setCreativeIdPrimary(creativeId);
                    revenueBean.setCreativeIdSdk(creativeId);
                } else {
                    revenueBean.setCreativeIdSdk(ReportManager3.getInstance().getCreativeId(mPid));
                }
                fillAdQualityReportContext(revenueBean);
                // If the price filter rejects the bean, or the value is not positive, nothing
                // further happens: ecpm, the ecpm callback and the price reports are updated only
                // for accepted positive values.
                if (!AdRevenueReporter.getInstance().canReportAdmobPurchase(revenueBean, adzConfig.priceFilterMap)) {
                    return;
                }
                if (adValue.getValueMicros() <= 0) return;
                ecpm = adPrice;
                AdsManager.getInstance().ecpmCallBack(adzConfig.adzType, adPrice);
                String price = PriceFormatter.formatMicros(adValue.getValueMicros());
                reportAdmobPrice(price);
                reportUnionAdvPrice(price);
            }
        });
        mVideoAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                log("onAdClicked");
                notifyClickAd();
                // The host is notified on every click, but the placement click report is sent only
                // once per request.
                if (!isClick) {
                    reportAdmobClick();
                    isClick = true;
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                log("onRewardedAdClosed");
                // Reported first: the close lets the controller finish this bidder, which drops the ad.
                reportAdmobClose();
                notifyCloseVideoAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                log("onRewardedAdFailedToShow:" + adError.getCode());
                // The main-placement show-failure flag is computed and stored with
                // setShowFailMainPlat before the show error is passed on.
                boolean isShowFailMainPlat = reportAdmobShowError(adError);
                notifyCloseVideoAd();
                setShowFailMainPlat(isShowFailMainPlat);
                notifyShowAdError(adError.getCode(), adError.getMessage());
            }

            @Override
            public void onAdShowedFullScreenContent() {
                log("onRewardedAdOpened");
                // Cleared when the ad opens so that isLoaded reports false for an ad that has
                // already been shown.
                loaded = false;
                notifyVideoStarted();
                reportAdmobShow();
            }
        });
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void requestTimeOut() {
        finish();
    }

    /**
     * Routes the paid price. A main-class ad for mPid uses reportAdvPrice. A main-class ad for a
     * different sub placement reports to that placement. Other networks report to the display
     * placement stored for adzId, or save the price under adzId when none is stored.
     */
    private void reportAdmobPrice(String price) {
        String hbPid = AdmobInitManager.getInstance().getSubAdmobPid(mVideoAd.getResponseInfo());
        if (MaxNetworkUtils.isAdmobMainClassName(mVideoLoadName)) {
            if (TextUtils.isEmpty(hbPid) || TextUtils.equals(hbPid, mPid)) {
                reportAdvPrice(price, 1);
            } else {
                ReportManager3.getInstance().reportPrice(hbPid, price, mPid);
            }
        } else {
            String displayPid = ReportManager3.getInstance().getShowIdValue(adzConfig.adzId);
            if (!TextUtils.isEmpty(displayPid)) {
                ReportManager3.getInstance().reportPrice(displayPid, price, mPid);
            } else {
                ReportManager3.getInstance().saveShowPrice(adzConfig.adzId, price);
            }
        }
    }

    /**
     * The show, click and close helpers report only when the response resolves to a sub placement
     * other than mPid.
     */
    private void reportAdmobShow() {
        String hbPid = AdmobInitManager.getInstance().getSubAdmobPid(mVideoAd.getResponseInfo());
        if (TextUtils.isEmpty(hbPid) || TextUtils.equals(hbPid, mPid)) {
            return;
        }
        ReportManager3.getInstance().reportShowAd(hbPid, creativeId, mPid);
    }

    private void reportAdmobClick() {
        String hbPid = AdmobInitManager.getInstance().getSubAdmobPid(mVideoAd.getResponseInfo());
        if (TextUtils.isEmpty(hbPid) || TextUtils.equals(hbPid, mPid)) {
            return;
        }
        ReportManager3.getInstance().reportClickAd(hbPid, creativeId, mPid);
    }

    private void reportAdmobClose() {
        String hbPid = AdmobInitManager.getInstance().getSubAdmobPid(mVideoAd.getResponseInfo());
        if (TextUtils.isEmpty(hbPid) || TextUtils.equals(hbPid, mPid)) {
            return;
        }
        ReportManager3.getInstance().reportCloseAd(hbPid, mPid);
    }

    /**
     * @return 是否需要标记主类点的展示失败
     */
    private boolean reportAdmobShowError(AdError adError) {
        // Returns true only for a main-class ad with no distinct sub placement. An error for a
        // distinct sub placement is reported to ReportManager3, and the method returns false.
        if (!MaxNetworkUtils.isAdmobMainClassName(mVideoLoadName)) {
            return false;
        }
        String hbPid = AdmobInitManager.getInstance().getSubAdmobPid(mVideoAd.getResponseInfo());
        if (TextUtils.isEmpty(hbPid) || TextUtils.equals(hbPid, mPid)) {
            return true;
        }
        ReportManager3.getInstance().reportShowAdAdError(hbPid,
                adError.getCode(), adError.getMessage(), mPid);
        return false;
    }

    @Override
    public String getLoadNetWorkName() {
        return mVideoLoadName;
    }

    @Override
    public void onFinishClearCache() {
        // Dropping the ad reference also makes isLoaded false until a new load succeeds.
        loaded = false;
        mVideoAd = null;
    }
}
