/*
 * Loads one AppLovin MAX native ad and presents it as a banner. startRequestAd takes the ad unit
 * id from config and checks the activity and SDK state. It then builds a MaxNativeAdLoader with
 * creative-id and native-ad listeners, applies an optional floor price and loads. On load, the
 * ad's revenue becomes ecpm, an exchange win tags the report parameters, and renderBannerView lays
 * the assets into a NativeBannerView wrapped in a MaxNativeAdView; request success is reported
 * only after that render. startShowAd attaches the rendered view, and onFinishClearCache detaches
 * it and destroys the ad and loader.
 */
package com.synovan.adapters;

import adlistener.BannerAdCallback;
import lorveno.AdPlatDistribConfig;
import lorveno.BannerAdzConfig;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.common.common.utils.PriceFormatter;
import com.jh.bean.MaxPriceBean;
import com.jh.view.NativeBannerView;
import com.ads.utils.AdsUtil;
import com.ads.utils.MaxNetworkUtils;
import sdk.bridge.MaxAdFetcherBridge;

import java.util.HashMap;

public class MaxNativeAdAdapter extends BannerAdapterBase {
    public static final int ADPLAT_C2S_ID = 145;

    private String mPid;
    private MaxNativeAdView maxNativeAdView;
    private MaxNativeAdLoader nativeAdLoader;
    private MaxAd loadedNativeAd;
    private double ecpm = 0;
    /**
     * Cleared at the start of each request and filled only when the winning network is the MAX
     * exchange; getExtraReportParameter hands out this same map.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();

    public MaxNativeAdAdapter(ViewGroup bannerContainer, Context context, BannerAdzConfig config,
                         AdPlatDistribConfig listener, BannerAdCallback callback) {
        super(bannerContainer, context, config, listener, callback);
    }

    private void log(String msg) {

    }

    @Override
    public HashMap<String, Object> getExtraCreativeInfo(int platId) {
        HashMap<String, Object> extraCreativeInfo = new HashMap<>();
        MaxAdFetcherBridge.getInstance().putCreativeInfo(extraCreativeInfo, mPid, platId);
        // Returns null rather than an empty map, so callers see no creative info when the bridge
        // added nothing.
        return extraCreativeInfo.isEmpty() ? null : extraCreativeInfo;
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    @Override
    public Integer getMaxExchangePlatId() {
        return 146;
    }

    @Override
    public boolean startRequestAd() {
        // Cleared first so platform tags from an earlier exchange win don't carry into this
        // request.
        extraReportParameter.clear();
        // Only the first comma-separated value is used; "abc,xyz" gives mPid "abc". An empty
        // config splits to [""] and ",abc" gives "", so both fall through to the isEmpty check
        // below.
        String[] idVals = adPlatConfig.adIdVals.split(",");
        if (idVals.length < 1) {
            return false;
        }
        mPid = idVals[0];
        log("广告开始 pid : " + mPid);
        if (TextUtils.isEmpty(mPid)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // SDK初始化
        if (!AdInitManager.getInstance().InitAtRequest()) {
            return false;
        }

        // When the SDK is not ready yet, init starts with MAX as mediation provider and this
        // attempt fails; a later request can go ahead once isInit is true.
        if (!AdInitManager.getInstance().isInit()) {
            AdInitManager.getInstance().setMediationProvider("max");
            AdInitManager.getInstance().initSDK(ctx, "", null);
            return false;
        }

        // Reset so getSDKPrice reports 0 until a new ad has loaded.
        ecpm = 0;
        nativeAdLoader = new MaxNativeAdLoader(mPid);

        nativeAdLoader.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd ad) {
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
            }
        });

        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdExpired(MaxAd ad) {
                log(" onNativeAdExpired ");
            }

            @Override
            public void onNativeAdLoaded(@Nullable MaxNativeAdView maxNativeAdView, MaxAd ad) {
                log("onNativeAdLoaded MaxNativeAdView " + maxNativeAdView + " MaxAd " + ad);

                // A load callback without an ad is treated as a failure with code -999.
                if (null == ad) {
                    // 加载成功之后MaxAd 为null，直接失败
                    notifyRequestAdFail(-999, "");
                    return;
                }
                MaxAdFetcherBridge.getInstance().registerAd(ad);
                String revenuePrecision = ad.getRevenuePrecision();//精度
                ecpm = ad.getRevenue();
                String networkName = ad.getNetworkName();
                log("Max auction success price " + ecpm + " network " + networkName + " getRevenuePrecision " + revenuePrecision);
                // Stored before rendering because renderBannerView reads the asset data from this
                // field, not from its parameter.
                loadedNativeAd = ad;

                setBidPlatformId(networkName);

                // Success is not reported here; it waits for the render callback, so a render
                // failure ends the request as failed.
                renderBannerView(ecpm, ad);

            }

            @Override
            public void onNativeAdClicked(MaxAd ad) {
                log(" onNativeAdClicked ");
                MaxAdFetcherBridge.getInstance().registerAd(ad);
                notifyClickAd();
            }

            @Override
            public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
                log(" onNativeAdLoadFailed error" + error.getMessage());
                notifyRequestAdFail(error.getCode(), error.getMessage());
            }

        });

        if (nativeAdLoader != null) {
            // The floor price is set on the loader before loadAd, so it applies to this load.
            backFloorPriceToMax(nativeAdLoader);
            nativeAdLoader.loadAd();
        }
        return true;
    }

    @Override
    public void startShowAd() {
        log("startShowAd ");

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        // Showing needs both the loaded ad and the rendered view; otherwise nothing is added and
        // no show is reported.
        if (loadedNativeAd != null && maxNativeAdView != null) {
            notifyShowAd();
            this.addAdView(maxNativeAdView);
        }
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // Cleanup is keyed on the rendered view: without one, nothing in this block runs.
        if (maxNativeAdView != null) {
            if (rootView != null) {
                rootView.removeView(maxNativeAdView);
                maxNativeAdView = null;
            }
            if (nativeAdLoader != null && loadedNativeAd != null) {
                // The ad is destroyed before its loader, and the reference is cleared so
                // startShowAd can no longer show it.
                nativeAdLoader.destroy(loadedNativeAd);
                nativeAdLoader.destroy();
                loadedNativeAd = null;
            }
        }
    }

    @Override
    public double getSDKPrice() {
        // Non-positive revenue is reported as 0.0; for example, -1 gives 0.0.
        if (ecpm > 0) {
            return ecpm;
        }
        return 0.0;
    }

    private void renderBannerView(final double ecpm, final MaxAd maxAd) {
        // The media content aspect ratio of the loaded ad sets the ratio of the banner layout
        // built below.
        MaxNativeAd nativeAd = loadedNativeAd.getNativeAd();
        FrameLayout nativeAdLayout = new FrameLayout(ctx);
        NativeBannerView.Builder builder = new NativeBannerView.Builder().setRenderType(2)
                .setNativeAdLayout(nativeAdLayout).setMediaLayoutType(3).setFixType(2)
                .setRatio(nativeAd.getMediaContentAspectRatio()).setActionView(new Button(ctx));


        builder.build(ctx).render(new NativeBannerView.NativeBannerRenderListener() {
            @Override
            public void onRenderSuccess(NativeBannerView nativeBannerView) {
                log("onRenderSuccess ");
                // The view is stored before the checks below, so maxNativeAdView is set even when
                // the request then fails.
                MaxNativeAdView createAdView = createNativeAdView(nativeBannerView);
                maxNativeAdView = createAdView;
                // If onFinishClearCache cleared these fields while rendering ran, the request is
                // failed with -999.
                if (nativeAdLoader == null || loadedNativeAd == null || rootView == null) {
                    notifyRequestAdFail(-999, "");
                    return;
                }
                // The ad is bound into the view before success is reported, so a show that follows
                // finds a filled-in view.
                nativeAdLoader.render(createAdView, loadedNativeAd);
                notifyRequestAdSuccess(ecpm);

                // Price data is built from the ad's revenue and the bidding state; it sets the
                // winning platform and the second prices, then reports the success with the
                // network placement and mPid.
                MaxPriceBean maxPriceBean = AdsUtil.getInstance().getMaxPriceBean(maxAd, adzConfig, isBidding(), getMaxPricePlatId(null), getMaxPriceAdzPlat(null), maxAd.getRevenue());
                setMaxPriceSuccessPlat(maxPriceBean.getMaxPriceSuccessPlat());
                setSecondPriceMax(maxPriceBean.getSecondBidPrice(), maxPriceBean.getSecondBidPriceBackUp(), maxPriceBean.getPriceAdzPlat());
                reportMaxBidPriceRequestSuccess(maxPriceBean.getMaxPriceSuccessPlat(), maxAd.getNetworkPlacement(), mPid);
            }

            @Override
            public void onRenderFail(String error) {
                log("onRenderFail ");
                notifyRequestAdFail(-999, error);
            }
        });
    }

    private MaxNativeAdView createNativeAdView(NativeBannerView nativeBannerView) {
        // Each MAX asset slot is mapped to the matching view id of the NativeBannerView layout, so
        // the loader's render fills that layout.
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(nativeBannerView).
                setMediaContentViewGroupId(nativeBannerView.getMediaViewResId()).
                setTitleTextViewId(nativeBannerView.getTitleResId()).
                setBodyTextViewId(nativeBannerView.getDescResId()).
                setIconImageViewId(nativeBannerView.getIconViewResId()).
                setOptionsContentViewGroupId(nativeBannerView.getAdchoiceViewResId()).
                setCallToActionButtonId(nativeBannerView.getActionResId()).
                build();
        return new MaxNativeAdView(binder, ctx);
    }

    private void setBidPlatformId(String network) {
        // Only exchange wins are tagged: platformId becomes getMaxExchangePlatId(), isSubPlat 3,
        // and pPlatId this adapter's configured platId. For other networks the map stays empty.
        if (MaxNetworkUtils.isMaxApplovinExchange(network)) {
            extraReportParameter.put("platformId", getMaxExchangePlatId());
            extraReportParameter.put("isSubPlat", 3);
            extraReportParameter.put("pPlatId", adPlatConfig.platId);
        }
    }

    /**
     * 兜底价格配置
     */
    public void backFloorPriceToMax(MaxNativeAdLoader nativeAdLoader) {
        // The floor price goes to the loader only when the custom param SetMaxIdPrice formats to
        // "1"; a missing param defaults to "0" and is skipped.
        if (TextUtils.equals(PriceFormatter.toStringOrDefault(adzConfig.customParams.get("SetMaxIdPrice"), "0"), "1")) {
            InterstitialConfigUtils.setNativeBackFloorPriceToMax(nativeAdLoader, getBidOrWfFloorPrice());
        }
    }
}
