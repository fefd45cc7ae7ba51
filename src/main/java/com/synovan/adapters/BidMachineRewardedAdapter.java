/*
 * Runs one BidMachine rewarded video through a client-side bid, then load, then show, and maps the
 * SDK's callbacks onto the base adapter's notify methods. preLoadBid builds and sends a
 * RewardedRequest, and its success callback reports the price through notifyBidPrice.
 * receiveBidResult passes the mediation outcome back to that request. startRequestAd loads a
 * RewardedAd from the same request, so preLoadBid has to succeed first. The request, the ad and
 * the auction result are fields shared by these steps and the listeners, and onFinishClearCache
 * destroys the first two.
 */
package com.synovan.adapters;

import adlistener.AdListenerCallback;
import lorveno.RewardAdzConfig;
import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.ads.utils.LogUtil;

import bidding.BidRequest;
import lorveno.AdPlatDistribConfig;

import io.bidmachine.AdFullScreenListener;
import io.bidmachine.AdListener;
import io.bidmachine.AdPlacementConfig;
import io.bidmachine.AdRequest;
import io.bidmachine.AdRewardedListener;
import io.bidmachine.models.AuctionResult;
import io.bidmachine.rewarded.RewardedAd;
import io.bidmachine.rewarded.RewardedRequest;
import io.bidmachine.utils.BMError;

import java.util.Map;

public class BidMachineRewardedAdapter extends BaseInterstitialAdapter {

    public static final int ADPLAT_C2S_ID = 870;
    /**
     * Created in startRequestAd and destroyed in onFinishClearCache; isLoaded and startShowAd read
     * it.
     */
    private RewardedAd rewardedAd;
    /**
     * Holds the bid from preLoadBid until startRequestAd loads it; the expiry and failure
     * callbacks null it only when it is still the current request.
     */
    private RewardedRequest rewardedRequest;
    /**
     * Saved on auction success so that onAdLoaded can read the creative id later.
     */
    private AuctionResult auctionResult;

    public BidMachineRewardedAdapter(Context ctx, RewardAdzConfig holder, AdPlatDistribConfig config, AdListenerCallback trackerContext) {
        super(ctx, holder, config, trackerContext);
    }

    private void log(String msg) {
        String tag = adPlatConfig.platId + "------Bidmachine C2S Video ";
        LogUtil.LogDByDebug(tag + "-" + msg);

    }

    @Override
    public boolean isLoaded() {
        // canShow stays false until a load has finished, so a created but unloaded ad is not
        // counted as loaded.
        return rewardedAd != null && rewardedAd.canShow();
    }

    @Override
    protected boolean isPreLoadBid() {
        return true;
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // Both objects are destroyed and nulled, so isLoaded then returns false and
        // receiveBidResult sends no win or loss notice.
        if (rewardedAd != null) {
            rewardedAd.destroy();
            rewardedAd = null;
        }
        if (rewardedRequest != null) {
            rewardedRequest.destroy();
            rewardedRequest = null;
        }
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        // ctx must be an Activity, or the cast throws ClassCastException.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }

        String[] idArr = adPlatConfig.adIdVals.split(",");
        if (idArr.length < 1) {
            return null;
        }

        // When the SDK is not ready, this call starts init with the first id and returns null, so
        // no bid is made this round; a later call sends the request.
        if (!BidMachineInitManager.getInstance().isInit()) {
            BidMachineInitManager.getInstance().initSDK(ctx, idArr[0], null);
            return null;
        }

        // The placement is the first id with "video" appended, so "abc" becomes "abcvideo".
        String placementId = idArr[0] + "video";
        AdPlacementConfig adPlacementConfig = AdPlacementConfig.rewardedBuilder().withPlacementId(placementId).build();
        rewardedRequest  = new RewardedRequest.Builder(adPlacementConfig).setListener( new AdRequest.AdRequestListener<RewardedRequest>() {
            @Override
            public void onRequestExpired(@NonNull RewardedRequest request) {
                log("onRequestExpired ");
                if (null != request) {
                    request.destroy();
                }
                // The identity check stops an older request's callback from clearing a newer
                // request stored in the field.
                if (request == rewardedRequest) {
                    rewardedRequest = null;
                }
            }

            @Override
            public void onRequestSuccess(@NonNull final RewardedRequest request,
                                         @NonNull final AuctionResult result) {
                log("onRequestSuccess");
                if (result != null) {
                    auctionResult =  result;
                    // The auction price is divided by 1000.0 before it is reported, so 1500
                    // becomes 1.5.
                    double price = auctionResult.getPrice()/1000.0;
                    log(" auction success price "+price);
                    notifyBidPrice(price);
                } else {
                    // A missing result is reported as price 0.
                    notifyBidPrice(0);
                }
            }

            @Override
            public void onRequestFailed(@NonNull RewardedRequest request,
                    @NonNull BMError error) {
                log("onRequestFailed " + error.toString());
                notifyBidPrice(0);
                if (null != request) {
                    request.destroy();
                }
                if (request == rewardedRequest) {
                    rewardedRequest = null;
                }
            }
        }).build();

        if (rewardedRequest != null) {
            rewardedRequest.request(ctx);
        }
        // An empty BidRequest is returned at once; the price comes later, asynchronously, through
        // notifyBidPrice.
        return new BidRequest();
    }

    @Override
    public void receiveBidResult(boolean isWin, double secondPrice, String currencyType, Map<String, Object> extra) {
        super.receiveBidResult(isWin, secondPrice, currencyType, extra);

        // A notice is sent only for a live request; expired or failed ones were already nulled.
        if (rewardedRequest != null) {
            if (isWin) {
                rewardedRequest.notifyMediationWin();
            } else {
                rewardedRequest.notifyMediationLoss();
            }
        }
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // Each call makes a new ad. If no request is stored, nothing is loaded but the method
        // still returns true.
        rewardedAd = new RewardedAd(ctx);
        rewardedAd.setListener(new BidMachineRewardedListener());
        if (rewardedRequest != null) {
            rewardedAd.load(rewardedRequest);
        }
        return true;
    }

    /**
     * Set on the first show failure and never cleared in this class, so at most one show error is
     * reported per adapter instance.
     */
    private boolean isReportShowError = false;

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rewardedAd != null) {
                    rewardedAd.show();
                }
            }
        });
    }

    private class BidMachineRewardedListener
            implements AdListener<RewardedAd>, AdFullScreenListener<RewardedAd>, AdRewardedListener<RewardedAd> {

        @Override
        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
            log(" onAdLoaded ");
            String creativeId = "";
            // Without a stored auction result, the creative id stays empty.
            if (auctionResult != null) {
                creativeId = auctionResult.getCreativeId();
            }
            log("creativeId:" + creativeId);
            setCreativeId(creativeId);
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdLoadFailed(@NonNull RewardedAd rewardedAd,
                @NonNull BMError error) {
            log(" onAdFailed " + error.toString());
            notifyRequestAdFail(error.ntn(), error.Jprh());
        }

        @Override
        public void onAdShowFailed(@NonNull RewardedAd rewardedAd,
                @NonNull BMError error) {
            log(" onAdShowFailed " + error.toString());
            // report the show error only once
            if (isReportShowError) {
                return;
            }
            isReportShowError = true;
            notifyShowAdError(error.ntn(), error.Jprh());
        }

        @Override
        public void onAdImpression(@NonNull RewardedAd rewardedAd) {
            log(" onImpressionFired ");
            notifyVideoStarted();
        }

        @Override
        public void onAdClicked(@NonNull RewardedAd rewardedAd) {
            log(" onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdRewarded(@NonNull RewardedAd rewardedAd) {
            log(" onAdRewarded ");
            // Completion is reported before the reward, and the reward is sent with an empty
            // string.
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }

        @Override
        public void onAdExpired(@NonNull RewardedAd rewardedAd) {
            // Expiry is only logged; isLoaded relies on canShow to reflect it.
            log(" onAdExpired ");
        }

        @Override
        public void onAdClosed(@NonNull RewardedAd rewardedAd, boolean finished) {
            log(" onAdClosed ");
            // The finished flag is ignored, and every close is reported the same way.
            notifyCloseVideoAd();
        }
    }
}
