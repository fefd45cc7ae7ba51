/*
 * Loads AppLovin MAX adaptive banners through one MaxAdView, forwards load, show, click and
 * revenue events to the adapter base and the reporting services, and places the view in the root
 * layout. startRequestAd builds the view, or reuses it for the same placement id, and then loads
 * it. The onAdLoaded listener works out the network, child placement, price and report parameters
 * that later show and revenue reporting read back. startShowAd posts showBannerView to the UI
 * thread. The delayed revenue callback and onAdDisplayed both call reportJhAdvPrice, and the show
 * and revenue flags let whichever comes second report the price for ZMaticoo ads.
 */
package com.synovan.adapters;

import adlistener.BannerAdCallback;
import lorveno.AdPlatDistribConfig;
import lorveno.BannerAdzConfig;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.adv.core.AdsManager;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdViewConfiguration;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.ads.utils.AdRevenueReporter;
import com.ads.utils.AdsUtil;
import com.ads.utils.MaxBiddingHelper;
import com.ads.utils.MaxNetworkUtils;
import com.ads.utils.OnlineParamsProvider;
import com.common.common.utils.DisplayUtils;
import com.common.common.utils.PriceFormatter;
import com.jh.bean.MaxPriceBean;
import com.jh.report.ReportManager2;
import lorveno.AdzInfo;
import sdk.bridge.MaxAdFetcherBridge;

import java.util.HashMap;

public class MaxBannerAdapter extends BannerAdapterBase {
    /**
     * Set by the first load or fail callback after a request, so later callbacks on the same view
     * are ignored until the next request clears it before loadAd.
     */
    private boolean isLoadBack;
    private MaxAdView bannerAdView;
    /**
     * Banner height in pixels, taken from the adaptive height in dp when the view is created and
     * used by showBannerView; it is recomputed only when a new view is built.
     */
    private int mBannerHeight;
    public static final int ADPLAT_ID = 760;
    /**
     * Placement id the current bannerAdView was built for; a request with the same id reloads that
     * view instead of creating a new one.
     */
    private String mPid;
    private String childPlacementId;
    private AdzInfo mVirIds = null;
    /**
     * Revenue of the last loaded ad, possibly raised to the floor price by isErrorMetaPrice;
     * returned by getSDKPrice.
     */
    private double ecpm = 0.0;
    private String mBannerLoadName = "";
    private String ZMaticooNetWorkName = "ZMaticoo";
    /**
     * Stays empty unless the loaded price was missing or corrected, in which case it holds the
     * network name returned by getAdNetworkName.
     */
    private String adNetWorkName = "";
    public static final int ADPLAT_C2S_ID = 859;
    /**
     * Last ad seen by the revenue callback, read by reportJhAdvPrice once the show callback has
     * arrived.
     */
    private MaxAd maxRevenueAd = null;

    /**
     * max回传信息
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();

    @Override
    public Integer getMaxExchangePlatId() {
        // The exchange platform id depends on the mode: 871 when bidding and 805 in waterfall.
        return isBidding() ? 871 : 805;
    }

    public MaxBannerAdapter(
        ViewGroup rootView,
        Context ctx,
        BannerAdzConfig config,
        AdPlatDistribConfig adListener,
        BannerAdCallback callback
    ) {
        super(rootView, ctx, config, adListener, callback);
    }

    @Override
    public boolean startRequestAd() {
        // Drop parameters from the previous ad so a new request carries no stale platform info.
        extraReportParameter.clear();
        // Only the first comma-separated id is used: "a,b" gives pid "a", while an empty adIdVals
        // gives [""], which the isEmpty check below rejects.
        String[] split = adPlatConfig.adIdVals.split(",");
        if (split.length < 1) {
            return false;
        }
        String pid = split[0];
        log("广告开始 pid : " + pid);
        if (TextUtils.isEmpty(pid))
            return false;
        // ctx is cast to Activity, so the request goes ahead only for an activity that is not
        // finishing; otherwise it returns false.
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            if (!AdInitManager.getInstance().InitAtRequest())
                return false;
            // If the SDK is not ready yet, start initialisation with the "max" provider and fail
            // this request so a later call can load.
            if (!AdInitManager.getInstance().isInit()) {
                //初始化
                AdInitManager.getInstance().setMediationProvider("max");
                AdInitManager.getInstance().initSDK(ctx, "", null);
                return false;
            }
            // Reset per-request state before any callback can fire for the new load.
            setCreativeId("");
            isLoadBack = false;
            ecpm = 0;
            adNetWorkName = "";
            // Same placement and existing view: reapply the floor price and reload, keeping the
            // listeners already attached.
            if (bannerAdView != null && TextUtils.equals(pid, mPid)) {
                backFloorPriceToMax(bannerAdView);
                bannerAdView.loadAd();
            } else {
                mPid = pid;
                int heightDp;
                MaxAdViewConfiguration adViewConfiguration;
                // Portrait uses the activity's full-width adaptive size, while other orientations
                // use a fixed 360 dp width, which showBannerView matches.
                int configurationType = ctx.getResources().getConfiguration().orientation;
                if (configurationType == Configuration.ORIENTATION_PORTRAIT) {
                    //竖屏
                    heightDp = MaxAdFormat.BANNER.getAdaptiveSize((Activity) ctx).getHeight();
                    adViewConfiguration = MaxAdViewConfiguration.builder().setAdaptiveType(MaxAdViewConfiguration.AdaptiveType.ANCHORED).build();
                } else {
                    heightDp = MaxAdFormat.BANNER.getAdaptiveSize(360, ctx).getHeight();
                    adViewConfiguration = MaxAdViewConfiguration.builder().setAdaptiveType(MaxAdViewConfiguration.AdaptiveType.ANCHORED).setAdaptiveWidth(360).build();
                }
                mBannerHeight = AppLovinSdkUtils.dpToPx(ctx, heightDp);
                // The old view is detached from its listener and destroyed first, so its callbacks
                // no longer reach this adapter.
                if (bannerAdView != null) {
                    bannerAdView.setListener(null);
                    bannerAdView.destroy();
                }
                bannerAdView = new MaxAdView(pid, adViewConfiguration);
                // The creative id reported here is stored and later sent with the price and
                // revenue reports.
                bannerAdView.setAdReviewListener(new MaxAdReviewListener() {
                    @Override
                    public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd ad) {
                        log("creativeId:" + creativeId);
                        setCreativeId(creativeId);
                    }
                });
                bannerAdView.setListener(new MaxAdViewAdListener() {
                    @Override
                    public void onAdLoaded(MaxAd maxAd) {
                        log(" Banner onAdLoaded : ");
                        MaxAdFetcherBridge.getInstance().registerAd(maxAd);
                        // Only the first result after a request is handled, so a second onAdLoaded
                        // cannot report success twice.
                        if (isLoadBack) {
                            return;
                        }
                        isLoadBack = true;

                        if (maxAd.getNetworkName() != null) {
                            mBannerLoadName = maxAd.getNetworkName();
                        }
                        log(" Banner Loaded name : " + mBannerLoadName + " pid " + maxAd.getNetworkPlacement());
                        // The child placement id is resolved from the network name and its
                        // placement, and mVirIds is looked up from it; mVirIds may be null, and
                        // setBidPlatformId reads it afterwards.
                        childPlacementId = MaxBiddingHelper.getInstance().getMaxBiddingReportPid(mBannerLoadName, maxAd.getNetworkPlacement(), adzConfig, mPid, isBidding());
                        mVirIds = MaxBiddingHelper.getInstance().getMaxVirIdsByUnitid(childPlacementId, mPid);

                        ecpm = maxAd.getRevenue();
                        MaxPriceBean maxPriceBean;

                        // isErrorMetaPrice runs first and may change ecpm. For example, with a
                        // floor of 0.5, a Facebook revenue of 0.2 makes ecpm 0.5 and returns true;
                        // for another network with revenue 0, the ecpm <= 0 test is true instead.
                        // The filled-value event still sends the raw revenue.
                        if (isErrorMetaPrice() || ecpm <= 0.0) {
                            reportFilledValueEvent(mBannerLoadName, childPlacementId, maxAd.getRevenue());
                            adNetWorkName = mBannerLoadName;
                        }

                        // Bidding passes the price to the success notice and to the union bid
                        // report, while waterfall only notifies; both store the price bean before
                        // the request-success report below reads it.
                        if (isBidding()) {
                            setBidPlatformId(mBannerLoadName);
                            maxPriceBean = getMaxPriceBean(maxAd, mVirIds, maxAd.getRevenue());
                            setMaxPriceMessage(maxPriceBean);
                            //上报价格
                            notifyRequestAdSuccess(ecpm);
                            reportUnionBidRequestSuccess(ecpm);
                        } else {
                            setWFPlatformId(mBannerLoadName);
                            maxPriceBean = getMaxPriceBean(maxAd, mVirIds, maxAd.getRevenue());
                            setMaxPriceMessage(maxPriceBean);
                            notifyRequestAdSuccess();
                        }

                        reportMaxBidPriceRequestSuccess(maxPriceBean.getMaxPriceSuccessPlat(), childPlacementId, mPid);
                    }

                    @Override
                    public void onAdLoadFailed(String unUsed, MaxError error) {
                        log(" Banner onAdLoadFailed code: " + error.getCode() + " msg: " + error.getMessage());
                        // Waterfall failures report the request before notifying; bidding requests
                        // were already reported in startRequestAd.
                        if (isLoadBack) {
                            return;
                        }
                        isLoadBack = true;
                        if (!isBidding()) {
                            reportRequestAd();
                        }
                        notifyRequestAdFail(error.getCode(), error.getMessage());
                    }

                    @Override
                    public void onAdDisplayed(MaxAd maxAd) {
                        log(" Banner onAdDisplayed : ");
                        MaxAdFetcherBridge.getInstance().registerAd(maxAd);
                        setSdkShowCallback(true);
                        reportJhAdvPrice();
                    }

                    @Override
                    public void onAdHidden(MaxAd maxAd) {
                        log(" Banner onAdHidden : ");
                        MaxAdFetcherBridge.getInstance().registerAd(maxAd);
                        notifyCloseAd();
                    }

                    @Override
                    public void onAdClicked(MaxAd maxAd) {
                        log(" Banner onAdClicked : ");
                        MaxAdFetcherBridge.getInstance().registerAd(maxAd);
                        notifyClickAd();
                    }

                    @Override
                    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                        MaxAdFetcherBridge.getInstance().registerAd(ad);
                        log(" Banner onAdDisplayFailed : ");
                        // A display failure is marked as the main platform's only when the network
                        // is AppLovin itself or its exchange.
                        setShowFailMainPlat(MaxNetworkUtils.isMaxApplovin(ad.getNetworkName()) || MaxNetworkUtils.isMaxApplovinExchange(ad.getNetworkName()));
                        notifyShowAdError(error.getCode(), error.getMessage());
                    }

                    @Override
                    public void onAdExpanded(MaxAd maxAd) {
                        log(" Banner onAdExpanded : ");
                    }

                    @Override
                    public void onAdCollapsed(MaxAd maxAd) {
                        log(" Banner onAdCollapsed : ");
                    }
                });
                bannerAdView.setRevenueListener(new MaxAdRevenueListener() {
                    @Override
                    public void onAdRevenuePaid(@NonNull MaxAd ad) {
                        MaxAdFetcherBridge.getInstance().registerAd(ad);
                        log("onAdRevenuePaid "+ad);
                        // The revenue is handled after a 2000 ms delay. For ZMaticoo, the price is
                        // reported here only if the show callback came first; otherwise
                        // onAdDisplayed's reportJhAdvPrice finds the revenue flag set and reports
                        // it. Other networks report at once.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //标记已回调
                                setSdkRevenueCallback(true);
                                maxRevenueAd = ad;
                                if (ad != null) {
                                    if (TextUtils.equals(ad.getNetworkName(), ZMaticooNetWorkName)) {
                                        //渲染成功
                                        if (isSdkShowCallback()) {
                                            reportJhAdvPrice();
                                        }
                                    } else {
                                        log("缓存平台非Zmaticoo 直接上报价格新事件");
                                        reportAdsRevenue(ad);
                                    }
                                }
                            }
                        }, 2000);
                    }
                });
                bannerAdView.setExtraParameter("adaptive_banner", "true");

                // Floor price and the Amazon banner setup are applied to the new view before its
                // first loadAd.
                backFloorPriceToMax(bannerAdView);
                AmazonAdapterHelper.getInstance().addMaxAmazonBanner(ctx, adzConfig, bannerAdView);
                bannerAdView.loadAd();
            }

            // Auto-refresh is stopped after every request, so new ads appear only through explicit
            // startRequestAd calls.
            stopBannerRefresh();
            // Bidding reports child and union bid requests; waterfall reports only the union
            // request.
            if(isBidding()){
                reportChildBidRequest();
                reportUnionBidRequest();
            }else{
                reportUnionRequest();
            }
            setRotaRequestTime();
            return true;
        }
        // Reached when ctx is null or the activity is finishing.
        return false;
    }

    @Override
    protected String getAdNetworkName() {
        return this.adNetWorkName;
    }

    private void log(String msg) {
        // 日志已关闭
    }

    private void stopBannerRefresh() {
        if (bannerAdView != null) {
            bannerAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            bannerAdView.stopAutoRefresh();
        }
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        // Nothing is shown for a null or finishing activity.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        // The bidding price, lose price and losing platform are saved under the child placement id
        // before the banner is shown.
        ReportManager2.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(), getLosePlat());
        //切到主线程展示
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showBannerView();
            }
        });
    }

    /**
     * The width follows the request's choice: match parent in portrait, 360 dp otherwise. The
     * height is the value stored when the view was built.
     */
    private void showBannerView() {
        RelativeLayout.LayoutParams params;
        int configurationType = ctx.getResources().getConfiguration().orientation;
        if (configurationType == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mBannerHeight);
        } else {
            int dpToPx = DisplayUtils.dpToPx(ctx, 360);
            params = new RelativeLayout.LayoutParams(dpToPx, mBannerHeight);
        }

        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        // Only banners served by AdMob or Google Ad Manager get the extra bottom margin.
        if ("Google Admob".equalsIgnoreCase(mBannerLoadName) || "Google Ad Manager".equalsIgnoreCase(mBannerLoadName)) {
            params.bottomMargin = AdsUtil.getAdmobBannerBottomMargin();
        }

        // An Android View can have only one parent, so the banner is detached from any earlier
        // parent before it is added again.
        if (bannerAdView != null && bannerAdView.getParent() != null) {
            ((ViewGroup) bannerAdView.getParent()).removeView(bannerAdView);
        }
        addAdView(bannerAdView, params);
        notifyShowAd();

        tryReportApiAdsShow();
    }

    //特定平台的子广告位单独上报展示
    private void tryReportApiAdsShow() {
        // Reports only when mVirIds was resolved, its real platform id is 528, and both the child
        // placement id and pid are non-empty.
        if (mVirIds != null) {
            int realPlatId = OnlineParamsProvider.getRealPlatId(mVirIds.platformId);
            if (realPlatId == 528) {
                String adUnitId = this.childPlacementId;
                String pid = this.mPid;
                if (!TextUtils.isEmpty(adUnitId) && !TextUtils.isEmpty(pid)) {
                    log(" tryReportApiAdsShow childPlacementId " + adUnitId + " pid " + pid);
                    ReportManager2.getInstance().reportShowAd(adUnitId, "", pid);
                }
            }
        }
    }

    /**
     * Raises ecpm to the floor price, and returns true, only for a Facebook ad priced below the
     * floor; in every other case ecpm is left as it is.
     */
    private boolean isErrorMetaPrice() {
        double bidFloorPrice = getBidOrWfFloorPrice();
        if (ecpm < bidFloorPrice) {
            //通过bidfloor 补充价格上报给聚合后台
            if ("Facebook".equalsIgnoreCase(mBannerLoadName)) {
                ecpm = bidFloorPrice;
                return true;
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        // Resume and pause only toggle visibility; GONE also frees the banner's layout space while
        // paused.
        if (bannerAdView != null) {
            bannerAdView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        if (bannerAdView != null) {
            bannerAdView.setVisibility(View.GONE);
        }
    }

    /**
     * AppLovin's own fills only enable data reporting. Exchange fills add the exchange platform
     * id. Any other network disables data reporting, sets bidding reporting from mVirIds.bidding
     * == 1, and adds the virtual ids only when mVirIds is known.
     */
    private void setBidPlatformId(String adNetworkName) {
        if (MaxNetworkUtils.isMaxApplovin(adNetworkName)) {
            canReportData = true;
        } else if (MaxNetworkUtils.isMaxApplovinExchange(adNetworkName)) {
            extraReportParameter.put("platformId", getMaxExchangePlatId());
            extraReportParameter.put("isSubPlat", 3);
            extraReportParameter.put("pPlatId", adPlatConfig.platId);
            canReportData = true;
        } else {
            canReportData = false;
            if (mVirIds == null) {
                canReportBidding = false;
            } else {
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
    }

    /**
     * In waterfall mode only AppLovin or its exchange report the request here; other networks just
     * turn data reporting off.
     */
    private void setWFPlatformId(String adNetworkName) {
        if (MaxNetworkUtils.isMaxApplovin(adNetworkName)) {
            canReportData = true;
            reportRequestAd();
        } else if (MaxNetworkUtils.isMaxApplovinExchange(adNetworkName)) {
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
     * A non-negative explore price takes priority. Otherwise the bid or waterfall floor is sent
     * only when the custom param SetMaxIdPrice equals "1"; a missing param does not match.
     * Example: explore -1, param "1", floor 0.3 sets 0.3.
     */
    public void backFloorPriceToMax(MaxAdView view) {
        //设置探价
        double explorePrice = getExplorePrice();
        if (explorePrice >= 0) {
            log(" 横幅 探价设置底价 explorePrice " + explorePrice);
            InterstitialConfigUtils.setBannerBackFloorPriceToMax(view, explorePrice);
        } else {
            //可开关
            String paramsSet = adzConfig.customParams.get("SetMaxIdPrice");
            if (TextUtils.equals("1", paramsSet)) {
                double priceFloot = getBidOrWfFloorPrice();
                InterstitialConfigUtils.setBannerBackFloorPriceToMax(view,priceFloot);
            }
        }
    }


    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache  ");
        // The view is detached and destroyed, but the field keeps its reference.
        if (rootView != null && bannerAdView != null) {
            rootView.removeView(bannerAdView);
        }
        if (bannerAdView != null) {
            bannerAdView.setListener(null);
            bannerAdView.destroy();
            bannerAdView.removeAllViews();
        }
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    @Override
    public double getSDKPrice() {
        return ecpm;
    }

    @Override
    protected int getMediationType() {
        return 3;
    }

    @Override
    public void reportJhAdvPrice() {
        log("reportJhAdvPrice isSdkRevenueCallback "+isSdkRevenueCallback()+" isSdkShowCallback "+isSdkShowCallback()+" maxRevenueAd "+maxRevenueAd);
        // Reads the field once into a local so the null check and the report use the same ad.
        MaxAd ad = maxRevenueAd;
        if (isSdkRevenueCallback()
                && ad != null //有数据
        ) {
            // Clearing the flag makes each revenue callback report at most once through this path.
            setSdkRevenueCallback(false);
            // Only ZMaticoo is reported here, because other networks report straight from the
            // revenue callback.
            if (TextUtils.equals(ad.getNetworkName(), ZMaticooNetWorkName)) {
                reportAdsRevenue(ad);
            }
        }
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public HashMap<String, Object> getExtraCreativeInfo(
        int unionAdzType
    ) {
        HashMap<String, Object> map = new HashMap<>();
        MaxAdFetcherBridge.getInstance().putCreativeInfo(map, mPid, unionAdzType);
        // Returns null rather than an empty map when the bridge adds nothing.
        return map.isEmpty()?null:map;
    }

    //比价上报
    private void reportAdsRevenue(
            MaxAd maxAd
    ) {
        // Cleared first so a later reportJhAdvPrice cannot report the same revenue again.
        setSdkRevenueCallback(false);

        AdsManager.getInstance()
            .ecpmCallBack(adzConfig.adzType, maxAd.getRevenue()); //adm比价上报总调用

        String networkName = maxAd.getNetworkName();
        // The price filter is chosen by the ad platform mapped from the network name.
        boolean canReportPrice = AdsUtil.canReportPurchase(
            maxAd.getRevenue(),
            AdsUtil.getAdzPlatByName(networkName),
            this.adzConfig.priceFilterMap
        );
        //网络
        boolean isMaxXNetworkName = MaxNetworkUtils.isMaxMainNetWorkName(networkName);
        //是否渲染
        boolean isValidImpression = isSdkShowCallback() || !TextUtils.equals(ZMaticooNetWorkName, networkName); //max上报有效曝光
        String PidMax;
        PidMax = MaxReportPid.getReportPid(maxAd, adzConfig, isBidding());
        // The price goes in millionths: a revenue of 0.0025 becomes 2500 before formatting. A
        // ZMaticoo ad that was never shown sends "0".
        if (canReportPrice && maxAd.getRevenue() > 0) {
            String priceMaxToRu = PriceFormatter.formatPrice(maxAd.getRevenue() * 1000000);
            if (!isValidImpression) {
                priceMaxToRu = "0";
            }
            // Main MAX networks send an ad-price signal with sub-platform flag 1; others report
            // under the pid from MaxReportPid.
            if (isMaxXNetworkName) {
                //变广告价格信令
                int isSubPlatFormId = 1;
                reportAdvPrice(priceMaxToRu, isSubPlatFormId);
            } else {
                ReportManager2.getInstance().reportPrice(PidMax, priceMaxToRu, mPid, creativeId);
            }
            reportUnionAdvPrice(priceMaxToRu);
        }

        AdRevenueReporter.AdsRevenueBean bean = new AdRevenueReporter.AdsRevenueBean(maxAd.getRevenue(), adPlatConfig.platId, adzConfig.adzCode, networkName);
        //设置是否是无效价格
        bean.setInvalidRevenue(!isSdkShowCallback());
        //设置价格精度
        bean.setPrecisionTypeStr(maxAd.getRevenuePrecision());

        bean.setCreativeIdPrimary(creativeId);
        //设置瀑布流组,flowId等信息
        bean.setRotaMessage(this.adzConfig.setId, this.adzConfig.flowGroupId, this.adzConfig.rotaId);

        bean.setSecond_price_max(getMaxSecondPrice());
        bean.setSecond_price_backup(getMaxSecondPriceBackUp());
        bean.setShowType(getShowType());

        // This local shadows the inherited creativeId field, so the SDK creative id below is read
        // through this.creativeId.
        String creativeId = maxAd.getCreativeId();
        if(null != creativeId){
            bean.setCreativeId(creativeId);
        }

        if (isMaxXNetworkName) {
            bean.setCreativeIdSdk(this.creativeId);
        }else{
            bean.setCreativeIdSdk(ReportManager2.getInstance().getCreativeId(PidMax));
        }
        // The purchase counts as billable only when the price passed the filter and the impression
        // is valid.
        AdRevenueReporter.getInstance().reportMaxAppPurchase(bean, canReportPrice && isValidImpression);

        // The show flag is reset so the next ad's reporting waits for its own display callback.
        setSdkShowCallback(false);
    }


}
