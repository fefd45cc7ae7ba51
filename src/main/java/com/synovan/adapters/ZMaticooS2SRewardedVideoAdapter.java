/*
 * Rewarded video adapter that bids for a Maticoo placement server-side and then loads and shows
 * the winning ad. preLoadBid either starts SDK initialisation or builds a BidRequest with a
 * bidding token and an optional floor price. onBidResult keeps the result and its bid id, and
 * startRequestAd uses that id to load the placement. The listener turns SDK events into load,
 * show, click, reward and close notifications. placementId starts empty and is set only in
 * preLoadBid, and every load, show, readiness and destroy call uses it.
 */
package com.synovan.adapters;

import adlistener.AdListenerCallback;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ads.utils.LogUtil;
import com.maticoo.sdk.ad.video.RewardedVideoAd;
import com.maticoo.sdk.ad.video.RewardedVideoListener;
import com.maticoo.sdk.core.MaticooAds;
import com.zmaticoo.sdk.ads.rewardads.MaticooRewardInfo;
import com.zmaticoo.sdk.base.common.MaticooIds;
import com.zmaticoo.sdk.flow.model.ComponentError;

import lorveno.AdPlatDistribConfig;
import lorveno.RewardAdzConfig;
import bidding.BidRequest;
import bidding.BidResult;

import java.util.Map;

/**
 * Maticoo 激励视频
 */
public class ZMaticooS2SRewardedVideoAdapter extends BaseInterstitialAdapter {
    //平台id
    public static final int ADPLAT_S2S_ID = 256;

    private final static String TAG = "------ZMaticoo S2S Video ";

    /**
     * Empty until preLoadBid gets past initialisation. Every RewardedVideoAd call is keyed by it.
     */
    private String placementId = "";
    /**
     * Bid id from the latest onBidResult. startRequestAd will not load without it.
     */
    private String requestId;

    /**
     * Set on the first show failure, so later show failures are only logged.
     */
    private boolean isReportShowError = false;

    //竞价返回结果
    private BidResult resultBidder;

    public ZMaticooS2SRewardedVideoAdapter(Context context, RewardAdzConfig rewardAdzConfig, AdPlatDistribConfig adPlatConfig,
                                           AdListenerCallback adListener) {
        super(context, rewardAdzConfig, adPlatConfig, adListener);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    @Override
    public boolean isLoaded() {
        // Readiness is asked of the SDK by placement id, not tracked in this adapter.
        return RewardedVideoAd.isReady(placementId);
    }

    /**
     * 返回竞标返回
     *
     * @param resultBidder 竞标返回值
     */
    @Override
    public void onBidResult(BidResult resultBidder) {
        log(" onBidResult");
        this.resultBidder = resultBidder;
        // The bid id is passed to loadAd as the request id.
        requestId = this.resultBidder.getBidId();
        notifyBidPrice(this.resultBidder.getPrice());
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Destroys the SDK ad held for the current placement id.
        RewardedVideoAd.destroy(placementId);
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid:" + adPlatConfig.adIdVals);
        // adIdVals needs at least two comma-separated parts: index 0 is the app id and index 1 is
        // the placement id.
        String[] adIdArr = adPlatConfig.adIdVals.split(",");
        if (adIdArr.length < 2) {
            return null;
        }

        // An uninitialised manager is started with the app id and null is returned, so bidding
        // begins on a later call.
        if (!SdkInitManager.getInstance().isInit()) {
            SdkInitManager.getInstance().initSDK(ctx, adIdArr[0], null);
            return null;
        }
        placementId = adIdArr[1];
        // The same timestamp is used for both the bidding token and the request.
        long timestamp = System.currentTimeMillis();
        String token = MaticooAds.getBiddingToken(placementId, timestamp);
        BidRequest bidRequest = new BidRequest().setAppId(adIdArr[0])
                .setPlacementId(placementId)
                .setPlatId("163")
                .setAdzTag("" + adPlatConfig.platId)
                .setToken(token)
                .setTimestamp(timestamp)
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);

        // A floor price is sent unless the custom param is exactly "0". A missing param gives
        // null, which still enables it. The floor comes from getConfigAdPrice, in USD.
        String floorPriceParam = adzConfig.customParams.get("s2s_return_floor_price");
        boolean s2sReturnFloorPrice = !TextUtils.equals(floorPriceParam, "0");
        if (s2sReturnFloorPrice) {
            bidRequest.setS2s_return_floor_price(s2sReturnFloorPrice);
            bidRequest.setBidFloor(getConfigAdPrice());
            bidRequest.setBidFloorCur("USD");
        }
        return bidRequest;
    }

    @Override
    public void receiveBidResult(boolean isWinner, final double loseBidPrice, final String token,
                                 final Map<String, Object> maps) {
        super.receiveBidResult(isWinner, loseBidPrice, token, maps);
        // Without a stored bid result there are no win or loss URLs, so only the base class is
        // told the outcome.
        if (this.resultBidder == null) {
            return;
        }
        notifyDisplayWinner(isWinner, this.resultBidder.getNurl(), this.resultBidder.getLurl(), loseBidPrice, token);
    }

    @Override
    public boolean startRequestAd() {
        // Loading needs a bid id, so a call before onBidResult returns false.
        if (ctx == null || ((Activity) ctx).isFinishing() || TextUtils.isEmpty(requestId)) {
            return false;
        }
        log("startRequestAd ");
        loadVideo();
        return true;
    }

    private void loadVideo() {
        log("loadVideo ");
        // The listener is attached per placement id before the load starts.
        RewardedVideoAd.setAdListener(placementId, mRewardedVideoListener);
        RewardedVideoAd.loadAd(placementId, requestId);
    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Showing is skipped without any notification when the SDK does not report the
                // placement ready.
                if (isLoaded()) {
                    RewardedVideoAd.showAd(placementId);
                }
            }
        });
    }

    private RewardedVideoListener mRewardedVideoListener = new RewardedVideoListener() {
        @Override
        public void onRewardedVideoAdLoadSuccess(MaticooIds ids) {
            log("onRewardedVideoAdLoadSuccess ");
            notifyRequestAdSuccess();
        }

        @Override
        public void onRewardedVideoAdShowed(MaticooIds ids) {
        }

        @Override
        public void onRewardedVideoAdClicked(MaticooIds ids) {
            log("onRewardedVideoAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onRewardedVideoAdClosed(MaticooIds ids) {
            log("onRewardedVideoAdClosed ");
            notifyCloseVideoAd();
        }

        @Override
        public void onRewardedVideoAdRewarded(MaticooIds ids, MaticooRewardInfo rewardInfo) {
            log("onRewardedVideoAdRewarded ");
            // A reward is reported both as rewarded, with an empty string, and as completed.
            // onRewardedVideoAdCompleted itself does nothing.
            notifyVideoRewarded("");
            notifyVideoCompleted();
        }

        @Override
        public void onRewardedVideoAdLoadFailed(MaticooIds ids, ComponentError error) {
            // A null error is reported as code 0 with an empty message.
            String err = "";
            if (error != null) {
                err = "errcode: " + error.getErrorCode() + " errMsg: " + error.getMessage();
            }
            log("onRewardedVideoAdLoadFailed " + err);
            notifyRequestAdFail(error != null ? error.getErrorCode() : 0, error != null ? error.getMessage() : "");
        }

        @Override
        public void onRewardedVideoAdShowFailed(MaticooIds ids, ComponentError error) {
            log("onRewardedVideoAdShowFailed ");
            // Only the first show failure is passed on.
            if (isReportShowError) {
                return;
            }
            isReportShowError = true;
            notifyShowAdError(error != null ? error.getErrorCode() : 0, error != null ? error.getMessage() : "");
        }

        @Override
        public void onRewardedVideoAdStarted(MaticooIds ids) {
            log("onRewardedVideoAdStarted ");
            notifyVideoStarted();
        }

        @Override
        public void onRewardedVideoAdCompleted(MaticooIds ids) {
        }
    };
}
