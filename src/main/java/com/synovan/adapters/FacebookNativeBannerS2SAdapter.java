/*
 * Serves a Facebook Audience Network native banner that is won through a server-side auction.
 * preLoadBid reads the configured ids, makes sure the SDK is initialised and gets a bidder token,
 * then builds a BidRequest. onBidResult keeps the returned payload, and startRequestAd passes it
 * to the SDK load. Once the ad loads, initBannerView renders it into a NativeBannerView,
 * startShowAd places that view in rootView, and onFinishClearCache detaches and destroys it.
 * startRequestAd relies on mPlacementId from preLoadBid and on bidPayLoad from onBidResult, so
 * both should run before it.
 */
package com.synovan.adapters;

import adlistener.BannerAdCallback;
import lorveno.AdPlatDistribConfig;
import lorveno.BannerAdzConfig;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import bidding.BidRequest;
import bidding.BidResult;
import com.common.common.utils.DisplayUtils;
import com.common.common.utils.PriceFormatter;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdOptionsViewPosition;
import com.facebook.ads.NativeBannerAd;
import com.ads.utils.LogUtil;
import com.jh.view.NativeBannerView;

import java.util.Map;

public class FacebookNativeBannerS2SAdapter extends BannerAdapterBase {

    public static final int ADPLAT_S2S_ID = 564;
    private NativeBannerAd nativeBannerAd;

    private String mPlacementId;

    private BidResult resultBidder;
    /**
     * Stays empty until onBidResult supplies the auction payload that startRequestAd hands to the
     * SDK as the bid.
     */
    private String bidPayLoad = "";

    private NativeAdLayout bannerContainer;
    private NativeBannerView bannerView;


    public FacebookNativeBannerS2SAdapter(ViewGroup rootView, Context cxt, BannerAdzConfig cfg, AdPlatDistribConfig ad, BannerAdCallback caback) {
        super(rootView, cxt, cfg, ad, caback);
    }

    private void log(String text) {
        String tag = adPlatConfig.platId + "------Facebook S2S Native Banner ";
        LogUtil.LogDByDebug(tag + text);
    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log(" onBidResult");

        // The whole result is kept so receiveBidResult can read its win and loss URLs later; the
        // price is passed to the auction straight away.
        this.resultBidder = bidResult;
        bidPayLoad = resultBidder.getPayLoad();
        notifyBidPrice(this.resultBidder.getPrice());
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");

        // The banner leaves the host container before the ad is destroyed. nativeBannerAd is
        // nulled so that a late onAdLoaded for the old ad fails the identity check instead of
        // rendering.
        if (rootView != null) {
            rootView.removeView(bannerView);
        }

        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();  // 销毁广告
            nativeBannerAd = null;
        }
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        // ctx is cast to Activity without a check, so it must be one. A finishing Activity yields
        // no request this round.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }

        // adIdVals needs at least four comma-separated values, though only the first is read here.
        // For example, "123_456,a,b,c" gives placement "123_456" and app id "123".
        String[] acCoceIds = adPlatConfig.adIdVals.split(",");
        if (acCoceIds.length < 4) {
            return null;
        }

        // If the SDK is not ready, init is started and this round returns no request. A later
        // preLoadBid can bid once isInit reports true.
        if (!FacebookSdkManager.getInstance().isInit()) {
            log(" sdk no Init");
            FacebookSdkManager.getInstance().initSDK(ctx, "",  null);
            return null;
        }

        mPlacementId = acCoceIds[0];
        // The app id is the part of the placement id before the first underscore; with no
        // underscore, split returns the whole placement id.
        String appId = mPlacementId.split("_")[0];
        String token = FacebookSdkManager.getInstance().getFaceBookToken(ctx);
        // Without a bidder token there is nothing to bid with, so no request is built.
        if (TextUtils.isEmpty(token)) {
            log(" no Token");
            return null;
        }

        return new BidRequest().setAppId(appId).setPlacementId(mPlacementId).setIdVal(adPlatConfig.adIdVals).setPlatId(PriceFormatter.encode(17))
                .setAdzTag(PriceFormatter.encode(adPlatConfig.platId)).setInstl(0).setToken(token).setMaterialType(2).setzKey(adzConfig.adzCode).setAdzType(adzConfig.adzType);
    }

    @Override
    public void receiveBidResult(boolean isWinnerBidder, double winnerPrice, String platId, Map<String, Object> ext) {

        super.receiveBidResult(isWinnerBidder, winnerPrice, platId, ext);

        // A null resultBidder means no bid result reached this adapter, so there are no win or
        // loss URLs to send.
        if (resultBidder == null) {
            return;
        }

        notifyDisplayWinner(isWinnerBidder, resultBidder.getNurl(), resultBidder.getLurl(), winnerPrice, platId);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread. Each call replaces the nativeBannerAd reference, and the
                // load config carries bidPayLoad, so the SDK loads the ad for the payload from
                // onBidResult.
                nativeBannerAd = new NativeBannerAd(ctx, mPlacementId);
                nativeBannerAd.setPreferredAdOptionsViewPosition(NativeAdOptionsViewPosition.TOP_LEFT);  /*Set ad options icon location*/
                NativeAdBase.NativeLoadAdConfig loadAdConfig = nativeBannerAd.buildLoadAdConfig()
                        .withAdListener(nativeAdListener)
                        .withBid(bidPayLoad).build();

                nativeBannerAd.loadAd(loadAdConfig);
            }
        });

        return true;
    }

    /**
     * Maps SDK events onto the base class. Errors become request failures with the SDK's code and
     * message, clicks and logged impressions become click and show notices, and a media download
     * is only logged.
     */
    NativeAdListener nativeAdListener = new NativeAdListener() {
        @Override
        public void onMediaDownloaded(Ad ad) {
            log(" onMediaDownloaded ");

        }

        @Override
        public void onError(Ad ad, AdError adError) {
            log(" onError " + adError.getErrorMessage());
            notifyRequestAdFail(adError.getErrorCode(), adError.getErrorMessage());
        }

        @Override
        public void onAdLoaded(final Ad ad) {
            log(" onAdLoaded ");

            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The callback's ad must be the current nativeBannerAd and must report loaded.
                    // An ad that was replaced, or cleared in onFinishClearCache, is reported as
                    // failure -999 instead of being rendered.
                    if (nativeBannerAd == null || nativeBannerAd != ad || !nativeBannerAd.isAdLoaded()) {
                        notifyRequestAdFail(-999, "load null");
                        return;
                    }

                    initBannerView();
                }
            });
        }

        @Override
        public void onAdClicked(Ad ad) {
            log(" onAdClick ");
            notifyClickAd();

        }

        @Override
        public void onLoggingImpression(Ad ad) {
            log(" onLoggingImpression");
            notifyShowAd();
        }
    };

    /**
     * unregisterView drops any earlier view registration before new views are built. The icon is a
     * 30dp square MediaView inside a fresh NativeAdLayout, and the title, social context and
     * call-to-action text come from the loaded ad.
     */
    private void initBannerView() {
        nativeBannerAd.unregisterView();

        bannerContainer = new NativeAdLayout(ctx);
        MediaView adIcon = new MediaView(ctx);

        new NativeBannerView.Builder()
                .setRenderType(1)
                .setNativeAdLayout(bannerContainer)
                .setMediaView(adIcon)
                .setTitle(nativeBannerAd.getAdvertiserName())
                .setDesc(nativeBannerAd.getAdSocialContext())
                .setCtaText(nativeBannerAd.getAdCallToAction())
                .setMediaLayoutType(1)
                .setMediaW(DisplayUtils.dpToPx(ctx, 30))
                .setMediaH(DisplayUtils.dpToPx(ctx, 30))
                .build(ctx)
                .render(new NativeBannerView.NativeBannerRenderListener() {
                    @Override
                    public void onRenderFail(String reason) {
                        // A render failure is reported as a request failure with code -999 and the
                        // renderer's reason; bannerView is left as it was.
                        notifyRequestAdFail(-999, reason);
                    }

                    @Override
                    public void onRenderSuccess(NativeBannerView adView) {
                        log(" onRenderSuccess");
                        // Container and icon are registered for interaction before success is
                        // reported, so clicks and impressions reach nativeAdListener once the view
                        // is shown. bannerView is set only here, so startShowAd adds nothing until
                        // a render succeeds.
                        nativeBannerAd.registerViewForInteraction(bannerContainer, adIcon);

                        bannerView = adView;
                        notifyRequestAdSuccess();
                    }
                });
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log(" rootView:" + rootView + " bannerView:" + bannerView);

                // removeAllViews clears any earlier banner first. The new one spans the
                // container's width, wraps its height and is centred.
                if (rootView != null && bannerView != null) {
                    rootView.removeAllViews();

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    rootView.addView(bannerView, layoutParams);
                }
            }
        });

    }

}
