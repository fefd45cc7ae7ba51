/*
 * Runs BidMachine banner ads as a client-side bidding adapter. preLoadBid sends a BannerRequest
 * whose auction price reaches the base class through notifyBidPrice, and receiveBidResult reports
 * the mediation outcome back to that request. startRequestAd then loads a BannerView from the same
 * request, and startShowAd places the view in rootView on the UI thread. The bannerRequest and
 * auctionResult fields carry state between these steps, so without a prior preLoadBid the view is
 * created but never loaded.
 */
package com.synovan.adapters;

import adlistener.BannerAdCallback;
import lorveno.AdPlatDistribConfig;
import lorveno.BannerAdzConfig;
import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.ads.utils.LogUtil;
import bidding.BidRequest;

import io.bidmachine.AdListener;
import io.bidmachine.AdPlacementConfig;
import io.bidmachine.AdRequest;
import io.bidmachine.BannerAdSize;
import io.bidmachine.banner.BannerRequest;
import io.bidmachine.banner.BannerView;
import io.bidmachine.models.AuctionResult;
import io.bidmachine.utils.BMError;

import java.util.Map;

public class BidMachineBannerAdapter extends BannerAdapterBase {
    /**
     * Set by preLoadBid and cleared by the expiry and failure callbacks, but only when the
     * callback's request is still this one, so a late callback from an older request cannot clear
     * a newer request.
     */
    private BannerRequest bannerRequest;
    /**
     * Holds the latest successful auction result, which onAdLoaded reads for the creative id;
     * nothing here clears it.
     */
    private AuctionResult auctionResult;

    public final static int ADPLAT_C2S_ID = 870;
    /**
     * Once true, later show failures are only logged, so at most one show error is reported per
     * adapter instance; this class never resets it.
     */
    private boolean isReportShowError = false;
    /**
     * Created by startRequestAd and destroyed and nulled by onFinishClearCache.
     */
    private BannerView bannerView;

    public BidMachineBannerAdapter(ViewGroup rootView, Context ctx, BannerAdzConfig adPlatConfig, AdPlatDistribConfig adListener2, BannerAdCallback adCallback) {
        super(rootView, ctx, adPlatConfig, adListener2, adCallback);
    }


    private void log(String msg) {
        String tag = adPlatConfig.platId + "------Bidmachine C2S banner ";
        LogUtil.LogDByDebug(tag + "-" + msg);
    }


    @Override
    protected boolean isPreLoadBid() {
        return true;
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");

        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }

    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        // ctx is cast to Activity, so it must be one; a finishing Activity gets no bid, signalled
        // by returning null.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }
        // adIdVals is a comma-separated list and only its first entry is used, e.g. "abc,def"
        // gives "abc".
        String[] adIds = adPlatConfig.adIdVals.split(",");
        if (adIds.length < 1) {
            return null;
        }

        // If the SDK is not ready, this call starts initialisation with the first id and gives up
        // on this round, so only a later call can produce a bid.
        if (!BidMachineInitManager.getInstance().isInit()) {
            BidMachineInitManager.getInstance().initSDK(ctx, adIds[0], null);
            return null;
        }

        // The placement id is the first id plus a fixed suffix, e.g. "abc" becomes "abcbanner".
        String realPlacementId = adIds[0] + "banner";

        AdPlacementConfig config = AdPlacementConfig
                .bannerBuilder(BannerAdSize.Banner)
                .withPlacementId(realPlacementId)
                .build();

        bannerRequest = new BannerRequest.Builder(config)
                .setListener(new AdRequest.AdRequestListener<BannerRequest>() {
                    @Override
                    public void onRequestExpired(@NonNull BannerRequest adRequest) {
                        log("onRequestExpired ");
                        if (adRequest != null) {
                            adRequest.destroy();
                        }
                        // The identity check keeps an expired older request from clearing a newer
                        // one held in the field.
                        if (adRequest == bannerRequest) {
                            bannerRequest = null;
                        }
                    }

                    @Override
                    public void onRequestFailed(@NonNull BannerRequest adRequest, @NonNull BMError bmError) {
                        log("onRequestFailed " + bmError.toString());
                        // A failed auction is reported as a price of 0 before the request is
                        // dropped.
                        notifyBidPrice(0);
                        if (adRequest != null) {
                            adRequest.destroy();
                        }
                        if (adRequest == bannerRequest) {
                            bannerRequest = null;
                        }
                    }

                    @Override
                    public void onRequestSuccess(@NonNull BannerRequest adRequest, @NonNull AuctionResult auctionResult) {
                        log("onRequestSuccess");
                        if (auctionResult != null) {

                            BidMachineBannerAdapter.this.auctionResult = auctionResult;

                            // The auction price is divided by 1000 before it is reported, e.g.
                            // 2500 becomes 2.5.
                            double price = BidMachineBannerAdapter.this.auctionResult.getPrice() / 1000.0;
                            log(" auction success price " + price);
                            notifyBidPrice(price);
                        } else {
                            notifyBidPrice(0);
                        }
                    }
                })
                .build();


        if (bannerRequest != null) {
            bannerRequest.request(ctx);
        }
        // An empty BidRequest is returned at once, because the real price arrives later through
        // notifyBidPrice in the request listener.
        return new BidRequest();
    }

    @Override
    public void receiveBidResult(boolean isWin, double price, String s, Map<String, Object> map) {
        super.receiveBidResult(isWin, price, s, map);

        // If expiry or failure already cleared the request, the win or loss is not passed on.
        if (bannerRequest != null) {
            if (isWin) {
                bannerRequest.notifyMediationWin();
            } else {
                bannerRequest.notifyMediationLoss();
            }
        }
    }


    @Override
    public boolean startRequestAd() {
        log("广告开始");

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // Each call creates a fresh view and replaces the field, so startShowAd always attaches
        // the newest one.
        bannerView = new BannerView(ctx);
        bannerView.setListener(new AdListener<BannerView>() {
            @Override
            public void onAdLoaded(@NonNull BannerView ad) {
                log(" onAdLoaded ");
                String creativeId = "";
                // The creative id stays an empty string when no auction result was stored.
                if (auctionResult != null) {
                    creativeId = auctionResult.getCreativeId();
                }
                log("creativeId:" + creativeId);
                BidMachineBannerAdapter.this.setCreativeId(creativeId);
                notifyRequestAdSuccess();
            }

            @Override
            public void onAdLoadFailed(
                    @NonNull BannerView ad,
                    @NonNull BMError bmError) {
                log(" onAdLoadFailed " + bmError.toString());
                // Passes the two values from bmError to the base class unchanged.
                notifyRequestAdFail(bmError.ntn(), bmError.Jprh());
            }

            @Override
            public void onAdImpression(@NonNull BannerView ad) {
                log("onAdImpression");
                notifyShowAd();
            }

            @Override
            public void onAdClicked(@NonNull BannerView ad) {
                log(" onAdClicked ");
                notifyClickAd();
            }

            @Override
            public void onAdShowFailed(
                    @NonNull BannerView ad,
                    @NonNull BMError bmError) {
                log("onAdShowFailed " + bmError.toString());
                if (isReportShowError) {
                    return;
                }
                isReportShowError = true;
                notifyShowAdError(bmError.ntn(), bmError.Jprh());
            }

            @Override
            public void onAdExpired(@NonNull BannerView ad) {
                // Expiry is only logged; the base class is not told.
                log(" onAdExpired ");
            }

        });

        // The view is loaded only from the pre-bid request; true is returned either way, and load
        // success or failure arrives through the listener.
        if (bannerRequest != null) {
            bannerView.load(bannerRequest);
        }

        return true;
    }

    @Override
    public void startShowAd() {
        log("startShowAd ");

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked inside the runnable because the fields can change between posting and
                // running.
                if (rootView != null && bannerView != null) {
                    // Clearing the container first leaves this banner as its only child.
                    rootView.removeAllViews();
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The banner fills the width, wraps its height and is centred; -1 is
                    // RelativeLayout.TRUE.
                    param.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                    rootView.addView(bannerView, param);
                }
            }
        });

    }


}
