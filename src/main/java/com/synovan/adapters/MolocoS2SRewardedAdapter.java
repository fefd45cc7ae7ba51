/*
 * Loads and shows a Moloco rewarded ad that is won through a server-to-server auction. preLoadBid
 * fetches a Moloco bid token and builds the bid request. onBidResult keeps the returned payload
 * and price. receiveBidResult reports a loss at once but only holds a win notice. startRequestAd
 * creates the ad and loads the payload. startShowAd, on the UI thread, sends the held win notice
 * just before showing. The show listener then forwards playback events and fires the billing URL.
 * The pending-win fields are shared by onBidResult, receiveBidResult and notifyBidWinBeforeShow.
 */
package com.synovan.adapters;

import adlistener.AdListenerCallback;
import lorveno.AdPlatDistribConfig;
import lorveno.RewardAdzConfig;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.common.common.utils.TypeUtil;
import com.ads.utils.LogUtil;
import com.moloco.sdk.publisher.AdLoad;
import com.moloco.sdk.publisher.MediationInfo;
import com.moloco.sdk.publisher.Moloco;
import com.moloco.sdk.publisher.MolocoAd;
import com.moloco.sdk.publisher.MolocoAdError;
import com.moloco.sdk.publisher.MolocoBidTokenListener;
import com.moloco.sdk.publisher.RewardedInterstitialAd;
import com.moloco.sdk.publisher.RewardedInterstitialAdShowListener;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import bidding.BidRequest;
import bidding.BidResult;
import network.HttpUtil;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import threads.AppMainHandler;

/**
 * Moloco S2S Rewarded
 */
public class MolocoS2SRewardedAdapter extends BaseInterstitialAdapter {
    //This is the Moloco Server to Server ID.
    public static final int ADPLAT_S2S_ID = 415;
    /**
     * Token from the last successful preLoadBid; it is also sent in the bid request.
     */
    private String token;
    /**
     * Ad markup from the bid result; startRequestAd refuses to run while it is empty, so
     * onBidResult must come first.
     */
    private String mPayload;
    /**
     * Created in preLoadBid once both ids are present, and reused by startRequestAd when creating
     * the ad.
     */
    private MediationInfo mediationInfo;
    private BidResult resultBidder;
    private RewardedInterstitialAd videoAd;
    /**
     * Win notice held back from receiveBidResult until the ad is actually shown; the flag marks
     * that one is waiting.
     */
    private String pendingWinNurl;
    private double pendingWinWinnerPrice;
    private boolean hasPendingWinNotice;
    /**
     * Set once the win notice for the current bid result is sent, so it goes out at most once
     * until onBidResult resets it.
     */
    private boolean winNoticeSent;

    public MolocoS2SRewardedAdapter(Context ctx, RewardAdzConfig config, AdPlatDistribConfig listener, AdListenerCallback adTrackerContext) {
        super(ctx, config, listener, adTrackerContext);
    }

    private void log(String msg) {
        String TAG = adPlatConfig.platId + "------Moloco S2S Video ";
        LogUtil.LogDByDebug(TAG + msg);
    }

    /**
     * The fields are cleared and winNoticeSent is set before calling notifyDisplayWinner, so a
     * repeated call returns early instead of sending twice. The loss URL is passed as null because
     * this path only reports a win.
     */
    private void notifyBidWinBeforeShow() {
        if (winNoticeSent || !hasPendingWinNotice) {
            return;
        }

        String nurl = pendingWinNurl;
        double winPrice = pendingWinWinnerPrice;
        pendingWinNurl = null;
        pendingWinWinnerPrice = 0;
        hasPendingWinNotice = false;
        winNoticeSent = true;
        notifyDisplayWinner(true, nurl, null, winPrice, null);
    }


    @Override
    public boolean isLoaded() {
        if (videoAd != null) {
            log("isLoaded " + videoAd.isLoaded());
        }
        // Both a created ad and the SDK's own loaded state are required; a destroyed or
        // never-created ad reads as not loaded.
        return videoAd != null && videoAd.isLoaded();
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");

        if (videoAd != null) {
            videoAd.destroy();
            videoAd = null;
        }
    }


    /**
     * Each new auction result clears any win notice held from an earlier auction, so a stale nurl
     * can never be sent for this ad.
     */
    @Override
    public void onBidResult(BidResult result) {
        log(" onBidResult");
        pendingWinNurl = null;
        pendingWinWinnerPrice = 0;
        hasPendingWinNotice = false;
        winNoticeSent = false;
        this.resultBidder = result;
        mPayload = result.getPayLoad();
        notifyBidPrice(this.resultBidder.getPrice());
        log(" onBidResult mPayload " + mPayload);
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        // adIdVals is expected as "appId,zoneId"; extra entries are ignored and fewer than two
        // abort the bid.
        String[] adIds = adPlatConfig.adIdVals.split(",");

        if (adIds.length < 2) {
            log("参数配置错误 ");
            return null;
        }
        //para is configED
        String appid = adIds[0];
        String zoneid = adIds[1];

        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(zoneid)) {
            return null;
        }
        mediationInfo = new MediationInfo("Adv");
        boolean isInit = MolocoInitManager.getInstance().isInit();
        // When the SDK is not ready, initialization is started and this round produces no bid
        // request.
        if (!isInit) {
            MolocoInitManager.getInstance().setMediationInfo(mediationInfo);
            MolocoInitManager.getInstance().initSDK(ctx, appid, null);
            return null;
        }

        // The callback may arrive on another thread, so a one-slot latch and a one-element array
        // carry the token back to this blocking method. On a token error the latch is released but
        // the slot stays null.
        final CountDownLatch latch = new CountDownLatch(1);
        final String[] fetchedToken = new String[1];
        MolocoBidTokenListener listener = new MolocoBidTokenListener() {
            @Override
            public void onBidTokenResult(@NonNull String bidToken, @Nullable MolocoAdError.ErrorType errorCode) {
                if (errorCode != null) {
                    log("onBidTokenResult errorCode " + errorCode.getErrorCode() + " msg " + errorCode.getDescription());
                } else {
                    fetchedToken[0] = bidToken;
                }
                if (latch != null) {
                    latch.countDown();
                }
            }
        };
        log("Moloco getBidToken");
        Moloco.getBidToken(mediationInfo, ctx, listener);

        try {
            log("latch await");
            // The wait comes from the custom parameter moloco_token_wait_time and falls back to
            // 150 ms. If it times out, fetchedToken is still null and no bid request is built.
            long tokenTime = TypeUtil.parseLongOrDefault(adzConfig.customParams.get("moloco_token_wait_time"), 150);
            latch.await(tokenTime, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            log("latch await exception " + e.toString());
            // Restores the interrupt flag so callers further up can still see the interruption.
            Thread.currentThread().interrupt();
            return null;
        }
        token = fetchedToken[0];
        if (TextUtils.isEmpty(token)) {
            return null;
        } else {
            log("Moloco getBidToken success ");
        }

        BidRequest bidRequest = new BidRequest()
                .setAppId(appid)
                .setPlacementId(zoneid)
                .setIdVal(adPlatConfig.adIdVals)
                .setPlatId(TypeUtil.formatId(168))
                .setAdzTag(TypeUtil.formatId(adPlatConfig.platId))
                .setInstl(0)
                .setToken(token)
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);

        // The floor is sent unless the parameter is exactly "0"; a missing parameter is null,
        // which is not "0", so the floor is included by default.
        boolean isReturnFloor = !TextUtils.equals(adzConfig.customParams.get("s2s_return_floor_price"), "0");
        if (isReturnFloor) {
            bidRequest.setS2s_return_floor_price(isReturnFloor);
            bidRequest.setBidFloor(getConfigAdPrice());
            bidRequest.setBidFloorCur("USD");
        }

        return bidRequest;
    }

    @Override
    public void receiveBidResult(boolean isWin, double price, String round, Map<String, Object> extInfo) {
        log(" receiveBidResult " + isWin + " price " + price);

        super.receiveBidResult(isWin, price, round, extInfo);

        if (resultBidder == null) {
            return;
        }

        String nurl = resultBidder.getNurl();
        String lurl = resultBidder.getLurl();

        // The macro is replaced with the price multiplied by 1000. For example, a price of 0.25
        // becomes TypeUtil.formatPrice(250.0, "").
        if (!TextUtils.isEmpty(nurl) && nurl.contains("${AUCTION_MINIMUM_BID_TO_WIN}")) {
            nurl = nurl.replace("${AUCTION_MINIMUM_BID_TO_WIN}", TypeUtil.formatPrice(Double.valueOf(1000.0 * price), ""));
        }
        // A loss is reported immediately with both URLs and drops any held win. A win is only
        // stored, and only the first win per bid result is kept.
        if (!isWin) {
            pendingWinNurl = null;
            pendingWinWinnerPrice = 0;
            hasPendingWinNotice = false;
            notifyDisplayWinner(false, nurl, lurl, price, round);
        } else if (!winNoticeSent && !hasPendingWinNotice) {
            pendingWinNurl = nurl;
            pendingWinWinnerPrice = price;
            hasPendingWinNotice = true;
        }

    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        final String[] adIds = adPlatConfig.adIdVals.split(",");

        if (adIds.length < 2) {
            log("参数配置错误 ");
            return false;
        }
        //para is configED
        String appid = adIds[0];
        String zoneid = adIds[1];
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(zoneid)) {
            return false;
        }

        // ctx is cast to Activity, so this adapter requires an Activity context.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        if (TextUtils.isEmpty(mPayload)) {
            return false;
        }
        // Creation is asynchronous and this method returns true right away. A null ad is treated
        // as failure, and its error object is read for the code and message.
        Moloco.createRewardedInterstitial(mediationInfo, zoneid, null, new Function2<RewardedInterstitialAd, MolocoAdError.AdCreateError, Unit>() {
            @Override
            public Unit invoke(RewardedInterstitialAd rewardedInterstitialAd, MolocoAdError.AdCreateError adCreateError) {
                if (rewardedInterstitialAd == null) {
                    log("createRewardedInterstitial null");
                    notifyRequestAdFail(adCreateError.getErrorCode(), adCreateError.getDescription());
                } else {
                    videoAd = rewardedInterstitialAd;
                    // The load result reaches adLoadListener, which reports success or failure to
                    // the base class.
                    videoAd.load(mPayload, adLoadListener);
                }
                return Unit.INSTANCE;
            }
        });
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
                // The win notice is sent only when a loaded ad is about to be shown, so no win is
                // reported for an ad that never displays.
                if (isLoaded() && videoAd != null) {
                    notifyBidWinBeforeShow();
                    videoAd.show(showListener);
                }
            }
        });
    }

    AdLoad.Listener adLoadListener = new AdLoad.Listener() {
        @Override
        public void onAdLoadSuccess(@NonNull MolocoAd molocoAd) {
            log("onLoadSuccessed");
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdLoadFailed(@NonNull MolocoAdError molocoAdError) {
            log("onLoadFailed: " + molocoAdError.getErrorType().getErrorCode() + " " + molocoAdError.getDescription());
            notifyRequestAdFail(molocoAdError.getErrorType().getErrorCode(), molocoAdError.getDescription());
        }
    };

    RewardedInterstitialAdShowListener showListener = new RewardedInterstitialAdShowListener() {

        @Override
        public void onAdShowSuccess(@NonNull MolocoAd molocoAd) {
            log("onAdShowSuccess");
            notifyVideoStarted();

            // The billing URL is requested off the main thread with a timeout argument of 1000.
            // The runnable reads resultBidder again when it runs, so it uses whichever bid result
            // is current at that moment.
            if (resultBidder != null && !TextUtils.isEmpty(resultBidder.getBurl())) {
                AppMainHandler.runOnThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        String burl = resultBidder.getBurl();
                        if (!TextUtils.isEmpty(burl)) {
                            HttpUtil.requestUrl(burl, 1000);
                        }
                    }
                });
            }
        }

        @Override
        public void onAdShowFailed(@NonNull MolocoAdError molocoAdError) {
            log("onAdShowFailed");
            notifyShowAdError(molocoAdError.getErrorType().getErrorCode(), molocoAdError.getDescription());
        }

        @Override
        public void onAdClicked(@NonNull MolocoAd molocoAd) {
            log("onAdClicked");
            notifyClickAd();
        }

        @Override
        public void onAdHidden(@NonNull MolocoAd molocoAd) {
            log("onAdHidden");
            notifyCloseVideoAd();
        }

        // Start and completion are only logged; reward and completion are both reported from
        // onUserRewarded.
        @Override
        public void onRewardedVideoStarted(@NonNull MolocoAd molocoAd) {
            log("onRewardedVideoStarted");
        }

        @Override
        public void onRewardedVideoCompleted(@NonNull MolocoAd molocoAd) {
            log("onRewardedVideoCompleted");
        }

        @Override
        public void onUserRewarded(@NonNull MolocoAd molocoAd) {
            log("onUserRewarded");
            // Reward is reported before completion, both from this single SDK callback.
            notifyVideoRewarded("");
            notifyVideoCompleted();
        }
    };

}
