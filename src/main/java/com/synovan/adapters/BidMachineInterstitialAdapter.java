/*
 * Runs BidMachine interstitial ads as a client-side bidding adapter that follows the banner
 * adapter's order of calls. preLoadBid sends an InterstitialRequest and reports its auction price,
 * and receiveBidResult passes the mediation win or loss to that request. startRequestAd loads an
 * InterstitialAd from the request, and startShowAd shows it on the UI thread. The
 * interstitialRequest and auctionResult fields link these steps, and InterstitialAdListener turns
 * SDK events, including close, into the base class notify calls.
 */
package com.synovan.adapters;

import adlistener.AdContext;
import lorveno.AdPlatDistribConfig;
import lorveno.InterstitialAdzConfig;
import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.ads.utils.LogUtil;

import io.bidmachine.AdFullScreenListener;
import io.bidmachine.AdListener;
import io.bidmachine.AdPlacementConfig;
import io.bidmachine.AdRequest;
import io.bidmachine.interstitial.InterstitialAd;
import io.bidmachine.interstitial.InterstitialRequest;
import io.bidmachine.models.AuctionResult;
import io.bidmachine.utils.BMError;
import bidding.BidRequest;

import java.util.Map;

public class BidMachineInterstitialAdapter extends InterstitialAdapterBase {
    /**
     * Created by startRequestAd and destroyed by onFinishClearCache; isLoaded and startShowAd read
     * it.
     */
    private InterstitialAd interstitialAd;
    public final static int ADPLAT_C2S_ID = 870;
    /**
     * After the first reported show failure, later failures are only logged; nothing in this class
     * resets the flag.
     */
    private boolean isReportShowError = false;

    /**
     * Comes from preLoadBid; the expiry and failure callbacks clear it only when it is the same
     * request they received.
     */
    private InterstitialRequest interstitialRequest;
    /**
     * The most recent winning auction result, read in onAdLoaded to get the creative id.
     */
    private AuctionResult auctionResult;

    public BidMachineInterstitialAdapter(Context ctx, InterstitialAdzConfig adPlatConfig, AdPlatDistribConfig adListener2, AdContext adPlatCallback) {
        super(ctx, adPlatConfig, adListener2, adPlatCallback);
    }

    private void log(String msg) {
        String tag = adPlatConfig.platId + "------Bidmachine C2S Inter ";
        LogUtil.LogDByDebug(tag + "-" + msg);
    }


    @Override
    public boolean isLoaded() {
        // Counts as loaded only when an ad object exists and the SDK says it can be shown, so an
        // expired or already-shown ad reports false.
        return interstitialAd != null && interstitialAd.canShow();
    }


    @Override
    protected boolean isPreLoadBid() {
        return true;
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");

        // Both the ad and the request are destroyed and nulled, so a later receiveBidResult or
        // startRequestAd finds no old request to use.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }

        if (interstitialRequest != null) {
            interstitialRequest.destroy();
            interstitialRequest = null;
        }

    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        // ctx must be an Activity because of the cast; a finishing one yields no bid (null).
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }
        // Only the first comma-separated id is used, e.g. "abc,def" gives "abc".
        String[] adIds = adPlatConfig.adIdVals.split(",");
        if (adIds.length < 1) {
            return null;
        }

        // When the SDK is not initialised, initialisation is started with that id and this round
        // returns no bid.
        if (!BidMachineInitManager.getInstance().isInit()) {
            BidMachineInitManager.getInstance().initSDK(ctx, adIds[0], null);
            return null;
        }

        // The suffix makes the placement id differ per format, e.g. "abc" becomes "abcinter".
        String realPlacementId = adIds[0] + "inter";

        AdPlacementConfig config = AdPlacementConfig
                .interstitialBuilder()
                .withPlacementId(realPlacementId)
                .build();
        interstitialRequest = new InterstitialRequest.Builder(config)
                .setListener(new AdRequest.AdRequestListener<InterstitialRequest>() {
                    @Override
                    public void onRequestExpired(@NonNull InterstitialRequest adRequest) {
                        log("onRequestExpired ");
                        if (adRequest != null) {
                            adRequest.destroy();
                            // Clears the field only if it still points to this request, so a newer
                            // request is kept.
                            if (BidMachineInterstitialAdapter.this.interstitialRequest == adRequest) BidMachineInterstitialAdapter.this.interstitialRequest = null;
                        }
                    }

                    @Override
                    public void onRequestFailed(@NonNull InterstitialRequest adRequest, @NonNull BMError bmError) {
                        log("onRequestFailed " + bmError.toString());
                        // A failed auction reports price 0 to the base class.
                        notifyBidPrice(0);
                        if (adRequest != null) {
                            adRequest.destroy();
                            if (BidMachineInterstitialAdapter.this.interstitialRequest == adRequest) BidMachineInterstitialAdapter.this.interstitialRequest = null;
                        }
                    }

                    @Override
                    public void onRequestSuccess(@NonNull InterstitialRequest adRequest, @NonNull AuctionResult auctionResult) {
                        log("onRequestSuccess");
                        if (auctionResult != null) {

                            BidMachineInterstitialAdapter.this.auctionResult = auctionResult;

                            // The price is scaled down by 1000, e.g. 1800 becomes 1.8.
                            double price = BidMachineInterstitialAdapter.this.auctionResult.getPrice() / 1000.0;
                            log(" auction success price " + price);
                            notifyBidPrice(price);
                        } else {
                            notifyBidPrice(0);
                        }
                    }
                })
                .build();
        if (interstitialRequest != null) {
            interstitialRequest.request(ctx);
        }
        // Returned before the auction ends; the price reaches the base class asynchronously
        // through the listener.
        return new BidRequest();
    }

    @Override
    public void receiveBidResult(boolean isWin, double price, String s, Map<String, Object> map) {
        super.receiveBidResult(isWin, price, s, map);

        // Skipped when the request expired, failed or was cleared.
        if (interstitialRequest != null) {
            if (isWin) {
                interstitialRequest.notifyMediationWin();
            } else {
                interstitialRequest.notifyMediationLoss();
            }
        }
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // A new ad object replaces the field on every call.
        interstitialAd = new InterstitialAd(ctx);
        interstitialAd.setListener(new InterstitialAdListener());

        // Without a request from preLoadBid nothing is loaded, yet true is still returned; the
        // outcome comes through InterstitialAdListener.
        if (interstitialRequest != null) {
            interstitialAd.load(interstitialRequest);
        }
        return true;
    }


    @Override
    public void startShowAd() {
        log(" startShowAd");

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked on the UI thread, because the ad may have been cleared after the
                // runnable was posted.
                if (interstitialAd != null) {
                    interstitialAd.show();
                }
            }
        });

    }

    /**
     * Implements both the load and full-screen listener types so one object receives load, show,
     * click and close events.
     */
    class InterstitialAdListener implements AdListener<InterstitialAd>, AdFullScreenListener<InterstitialAd> {

        @Override
        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
            log(" onAdLoaded ");
            String creativeId = "";
            // The creative id stays empty when no auction result was kept.
            if (auctionResult != null) {
                creativeId = auctionResult.getCreativeId();
            }
            log("creativeId:" + creativeId);
            BidMachineInterstitialAdapter.this.setCreativeId(creativeId);
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdLoadFailed(
                @NonNull InterstitialAd interstitialAd,
                @NonNull BMError bmError) {
            log(" onAdFailed " + bmError.toString());
            // Passes bmError's two values to the base class as they are.
            notifyRequestAdFail(bmError.ntn(), bmError.Jprh());
        }

        @Override
        public void onAdImpression(@NonNull InterstitialAd ad) {
            log(" onImpressionFired ");
            notifyShowAd();
        }

        @Override
        public void onAdClicked(@NonNull InterstitialAd ad) {
            log(" onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdShowFailed(
                @NonNull InterstitialAd interstitialAd,
                @NonNull BMError bmError) {
            log(" onAdShowFailed " + bmError.toString());
            if (isReportShowError) {
                return;
            }
            isReportShowError = true;
            notifyShowAdError(bmError.ntn(), bmError.Jprh());
        }

        @Override
        public void onAdExpired(@NonNull InterstitialAd ad) {
            // Only logged; the base class is not notified of expiry.
            log("onAdExpired");
        }

        @Override
        public void onAdClosed(@NonNull InterstitialAd ad, boolean b) {
            log(" onAdClosed ");
            // Closing the ad is reported through notifyCloseAd.
            notifyCloseAd();
        }
    }


}
