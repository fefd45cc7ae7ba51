/*
 * Shows a Mintegral native banner won through client-side bidding. preLoadBid asks Mintegral's
 * BidManager for a price and keeps the BidResponsed. startRequestAd then loads the ad with that
 * bid token, and mNativeAdListener renders the first returned campaign into a NativeBannerView.
 * startShowAd registers that cached view and adds it to the banner container, receiveBidResult
 * sends the win or loss notice on the stored response, and onFinishClearCache releases the
 * handler. The calls rely on this order, and ctx must be an Activity, since it is cast for
 * finishing checks and UI-thread posts.
 */
package com.synovan.adapters;

import adlistener.BannerAdCallback;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ads.utils.LogUtil;
import com.jh.view.NativeBannerView;
import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidLossCode;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBBidNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.widget.MBAdChoice;
import bidding.BidRequest;
import lorveno.BannerAdzConfig;
import lorveno.AdPlatDistribConfig;

import java.util.List;
import java.util.Map;

public class MintegralC2sNativeBanner extends BannerAdapterBase {
    public static final int ADPLAT_C2S_ID = 327;
    /**
     * Third comma-separated part of adPlatConfig.adIdVals, set by preLoadBid.
     */
    String unitId;
    private Campaign campaign = null;
    private NativeBannerView cacheNativeBannerView = null;
    private MBBidNativeHandler mMBNativeHandler;
    /**
     * Bid response from the last bid that came back with a token and a price; it is null after a
     * failed or empty bid, in which case receiveBidResult sends no notice and startRequestAd loads
     * nothing.
     */
    private BidResponsed responsed;
    private NativeBannerView mNativeBannerView;

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + "------" + "Mintegral C2S Native Banner " + msg);
    }

    @Override
    protected boolean isPreLoadBid() {
        return true;
    }

    public MintegralC2sNativeBanner(ViewGroup adContainer, Context context, BannerAdzConfig adzConfig, AdPlatDistribConfig adPlatConfig, BannerAdCallback adRuntimeConfig) {
        super(adContainer, context, adzConfig, adPlatConfig, adRuntimeConfig);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Releases bid resources and detaches the listener before dropping the handler, so it no
        // longer calls mNativeAdListener.
        if (mMBNativeHandler != null) {
            mMBNativeHandler.bidRelease();
            mMBNativeHandler.setAdListener(null);
            mMBNativeHandler = null;
        }

        if (campaign != null) {
            campaign = null;
        }
        if (cacheNativeBannerView != null) {
            cacheNativeBannerView = null;
        }
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        String idVals = adPlatConfig.adIdVals;

        // Expects adIdVals as appId,appKey,unitId; for example "a,b,u" gives unitId "u", while
        // fewer than three parts means no bid.
        String[] spl = idVals.split(",");
        if (spl.length < 3) {
            return null;
        }
        unitId = spl[2];

        if (TextUtils.isEmpty(unitId)) {
            return null;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }

        // If the SDK is not ready, init is started and this round returns null with no bid.
        if (!MintegralSdkManager.getInstance().isInit()) {
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }
        BidManager bidManager = new BidManager("", unitId);

        // The price is reported asynchronously from this listener through notifyBidPrice; every
        // failure path reports 0 and clears responsed.
        bidManager.setBidListener(new BidListennning() {
            @Override
            public void onFailed(String msg) {
                log("onFailed msg " + msg);
                MintegralC2sNativeBanner.this.responsed = null;
                notifyBidPrice(0);
            }

            @Override
            public void onSuccessed(BidResponsed bidResponsed) {
                log("onSuccessed bidResponsed " + bidResponsed);
                if (bidResponsed != null && !TextUtils.isEmpty(bidResponsed.getBidToken())) {
                    String price = bidResponsed.getPrice();
                    if (!TextUtils.isEmpty(price)) {
                        // The price string is divided by 1000, so "1500" becomes 1.5.
                        double bidPrice = Double.parseDouble(price) / (double) 1000;
                        MintegralC2sNativeBanner.this.responsed = bidResponsed;
                        notifyBidPrice(bidPrice);
                    } else {
                        MintegralC2sNativeBanner.this.responsed = null;
                        notifyBidPrice(0);
                    }
                } else {
                    MintegralC2sNativeBanner.this.responsed = null;
                    notifyBidPrice(0);
                }
            }
        });

        bidManager.bid();

        // A non-null request is returned while the actual price arrives later in the listener.
        return new BidRequest();
    }

    @Override
    public void receiveBidResult(boolean isWinBid, double secondBidPrice, String winLossReason, Map<String, Object> extraMap) {
        // Base handling runs first; the Mintegral notice is sent only when a priced response was
        // stored.
        super.receiveBidResult(isWinBid, secondBidPrice, winLossReason, extraMap);

        if (responsed == null) {
            return;
        }

        if (isWinBid) {
            responsed.sendWinNotice(ctx);
        } else {
            // Every loss is reported with the not-highest-price code, whatever winLossReason says.
            responsed.sendLossNotice(ctx, BidLossCode.bidPriceNotHighest());
        }
    }

    private NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener() {
        @Override
        public void onAdLoaded(List<Campaign> list, int i) {
            log("onAdLoaded");
            // Only the first campaign is used; a missing or empty list, a null campaign or an
            // empty app name fails the request.
            if (list != null && !list.isEmpty()) {
                campaign = list.get(0);
                if (campaign == null || TextUtils.isEmpty(campaign.getAppName())) {
                    log("素材加载错误");
                    notifyRequestAdFail(-999, "素材加载错误");
                } else {
                    String url = campaign.getImageUrl();
                    if (!TextUtils.isEmpty(url)) {
                        String appName = campaign.getAppName();
                        String appDesc = campaign.getAppDesc();
                        // Falls back to "look over now" when the campaign has no call-to-action
                        // text.
                        String ad_call = campaign.getAdCall() == null ? "look over now" : campaign.getAdCall();
                        if (mMBNativeHandler != null) {
                            String creativeId = mMBNativeHandler.getCreativeIdWithUnitId();
                            log("creativeId:" + creativeId);
                            setCreativeId(creativeId);
                        }
                        if (ctx != null && !((Activity) ctx).isFinishing()) {
                            MBAdChoice adoptionsView = new MBAdChoice(ctx);
                            adoptionsView.setCampaign(campaign);
                            NativeBannerView.Builder builder = new NativeBannerView.Builder();
                            // Builds the banner from the campaign's title, image URL, description,
                            // CTA text and an MBAdChoice view tied to the same campaign.
                            mNativeBannerView = builder.setRenderType(0)
                                    .setNativeAdLayout(new RelativeLayout(ctx))
                                    .setTitle(appName)
                                    .setMediaUrl(campaign.getImageUrl())
                                    .setDesc(appDesc)
                                    .setCtaText(ad_call)
                                    .setAdOptionsView(adoptionsView)
                                    .build(ctx);

                            // Request success is reported only after rendering succeeds, and the
                            // rendered view is cached for startShowAd.
                            mNativeBannerView.render(new NativeBannerView.NativeBannerRenderListener() {
                                @Override
                                public void onRenderSuccess(NativeBannerView nativeBannerView) {
                                    log("onRenderSuccess");
                                    cacheNativeBannerView = nativeBannerView;
                                    notifyRequestAdSuccess();

                                }

                                @Override
                                public void onRenderFail(String msg) {
                                    log("onRenderFail: " + msg);
                                    notifyRequestAdFail(-999, msg);
                                }
                            });
                        }

                    } else {
                        notifyRequestAdFail(-999, "url is null");
                    }
                }
            } else {
                log("素材加载错误");
                notifyRequestAdFail(-999, "素材加载错误");
            }
        }

        @Override
        public void onAdLoadError(String s) {
            log("onAdLoadError: " + s);
            notifyRequestAdFail(-999, s);
        }

        @Override
        public void onAdClick(Campaign campaign) {
            log("onAdClick");
            notifyClickAd();
        }

        @Override
        public void onAdFramesLoaded(List<Frame> list) {
            log("onAdFramesLoaded");
        }

        @Override
        public void onLoggingImpression(int i) {
            // Impressions logged by the SDK trigger notifyShowAd, not the adding of the view in
            // startShowAd.
            log("onLoggingImpression");
            notifyShowAd();
        }
    };

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // 请求广告
        String idVals = adPlatConfig.adIdVals;

        // Same appId,appKey,unitId layout as preLoadBid; here unitId is a local and appId must
        // also be non-empty.
        String[] spl = idVals.split(",");
        if (spl.length < 3) {
            return false;
        }
        String appId = spl[0];
        String appKey = spl[1];
        String unitId = spl[2];
        log(" unitid: " + unitId);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(unitId)) {
            return false;
        }


        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The handler is built on the UI thread for a single ad with video allowed, and it
                // takes over the shared listener.
                Map<String, Object> properties = MBBidNativeHandler.getNativeProperties("", unitId);
                properties.put("ad_num", 1);
                properties.put("videoSupport", true);
                mMBNativeHandler = new MBBidNativeHandler(properties, ctx);
                mMBNativeHandler.setAdListener(mNativeAdListener);

                // Loading uses the token stored by preLoadBid; with no stored response nothing is
                // loaded here even though true is returned.
                if (mMBNativeHandler != null) {
                    if (responsed != null) {
                        mMBNativeHandler.bidLoad(responsed.getBidToken());
                    }
                }
            }
        });

        return true;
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
                // Shows only when the handler, campaign and rendered view all exist, so a show
                // before a successful render does nothing.
                if (mMBNativeHandler != null && campaign != null && cacheNativeBannerView != null) {
                    // Registers the cached view with the handler for this campaign before it is
                    // added to the container, full width and centered.
                    mMBNativeHandler.registerView(cacheNativeBannerView, campaign);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    addAdView(cacheNativeBannerView, layoutParams);
                }
            }
        });
    }
}
