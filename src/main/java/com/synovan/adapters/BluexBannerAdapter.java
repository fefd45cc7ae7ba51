/*
 * Loads a template banner from the BlueX SDK and attaches its view to the root container when
 * shown. The first comma-separated entry of the platform id string is the placement id.
 * startRequestAd loads only after the shared BluexInitManager reports that the SDK is initialized;
 * otherwise it starts init and reports that no request was made. The load listener keeps the
 * returned ad in bxTemplateAd and routes its show, click and close events to the base
 * notifications. In bidding mode it reports the SDK price divided by 1000, and receiveBidResult
 * returns the outcome multiplied back by 1000.
 */
package com.synovan.adapters;

import adlistener.BannerAdCallback;
import lorveno.AdPlatDistribConfig;
import lorveno.BannerAdzConfig;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXBannerAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.ads.utils.LogUtil;


import java.util.Map;

public class BluexBannerAdapter extends BannerAdapterBase {

    public final static int ADPLAT_C2S_ID = 401;
    public final static int ADPLAT_ID = 402;

    private BXTemplateAd bxTemplateAd;

    public BluexBannerAdapter(ViewGroup _rootView, Context _ctx, BannerAdzConfig adzConfig, AdPlatDistribConfig platConfig,
            BannerAdCallback listener) {
        super(_rootView, _ctx, adzConfig, platConfig, listener);
    }

    /**
     * The tag depends on isBidding(), so debug logs from bidding and non-bidding instances can be
     * told apart.
     */
    private void log(String msg) {
        String tag = "";
        if (isBidding()) {
            tag = adPlatConfig.platId + "------Bluex C2S Banner ";
        } else {
            tag = adPlatConfig.platId + "------Bluex Banner ";
        }
        LogUtil.LogDByDebug(tag + msg);

    }

    /**
     * Destroys and nulls the template ad, so startShowAd and receiveBidResult skip it afterwards;
     * onAdClose also calls this after emptying the root view.
     */
    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (bxTemplateAd != null) {
            bxTemplateAd.destroy();
            bxTemplateAd = null;
        }
    }

    @Override
    public boolean startRequestAd() {
        // Only the first entry is used, so "abc,xyz" gives pid "abc". An input made only of commas
        // splits to an empty array, which falls through to return false.
        String[] params = adPlatConfig.adIdVals.split(",");

        if (params.length > 0) {
            String pid = params[0];
            log("pid : " + pid);

            if (TextUtils.isEmpty(pid)) {
                return false;
            }
            // ctx is cast to Activity, so it must be an Activity or the cast throws.
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return false;
            }

            // If the SDK is not yet initialized, init starts with an empty id and no listener, and
            // this request reports false; a later request can load once init has finished.
            if (!BluexInitManager.getInstance().isInit()) {
                BluexInitManager.getInstance().initSDK(ctx, "", null);
                return false;
            } else {
                log("start request");
                BXAdConfig config = new BXAdConfig().setCodeId(pid);
                BlueXSdk.getInstance().loadBannerAd(ctx, config, bannerAdListener);
                return true;
            }
        }
        return false;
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
                if (bxTemplateAd != null && bxTemplateAd.isReady()
                        && bxTemplateAd.getTemplateView() != null) {
                    addAdView(bxTemplateAd.getTemplateView());
                }
            }
        });
    }

    @Override
    public void receiveBidResult(boolean win, double platPrice, String msg, Map<String, Object> otherBidInfos) {
        super.receiveBidResult(win, platPrice, msg, otherBidInfos);
        // Only bidding instances send outcomes to the SDK, and only when an ad was loaded.
        if (!isBidding()) {
            return;
        }
        if (bxTemplateAd == null) {
            return;
        }
        if (win) {
            // Multiplying by 1000 undoes the division used when the price was reported, so a
            // platPrice of 0.5 is sent as 500.
            bxTemplateAd.biddingSuccess(platPrice * 1000);
        } else {
            bxTemplateAd.biddingFailed(platPrice * 1000, 102);
        }
    }

    private BXBannerAdListener bannerAdListener = new BXBannerAdListener() {
        @Override
        public void onSuccess(BXTemplateAd bxTemplateAd) {
            log("onSuccess");

            // The parameter shadows the field, so this checks the newly delivered ad; an ad that
            // is not ready is reported as failure -999.
            if (bxTemplateAd == null || !bxTemplateAd.isReady()) {
                notifyRequestAdFail(-999, "adView null");
                return;
            }
            BluexBannerAdapter.this.bxTemplateAd = bxTemplateAd;

            BluexBannerAdapter.this.bxTemplateAd.setTemplateAdListener(new BXTemplateAd.AdListener() {
                @Override
                public void onAdShow() {
                    log("onAdShow");

                    notifyShowAd();
                }

                @Override
                public void onAdClick() {
                    log("onAdClick");

                    notifyClickAd();
                }

                @Override
                public void onAdClose() {
                    log("onAdClose");
                    if (ctx == null || ((Activity) ctx).isFinishing()) {
                        return;
                    }
                    ((Activity) ctx).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rootView.removeAllViews();
                            onFinishClearCache();
                        }
                    });
                }
            });

            if (isBidding()) {
                // The SDK price is divided by 1000 before it is reported, so 1500 becomes 1.5. A
                // price of zero or less is reported as a failed request.
                double bidPrice = BluexBannerAdapter.this.bxTemplateAd.getBidPrice();
                log("bidPrice : " + bidPrice);
                if (bidPrice > 0) {
                    notifyRequestAdSuccess(bidPrice / 1000);
                } else {
                    notifyRequestAdFail(-999, "bidding price null");
                }
            } else {
                notifyRequestAdSuccess();
            }
        }

        @Override
        public void onFailed(int error, String message) {
            log("onFailed : " + error + " msg " + message);
            notifyRequestAdFail(error, message);
        }
    };
}
