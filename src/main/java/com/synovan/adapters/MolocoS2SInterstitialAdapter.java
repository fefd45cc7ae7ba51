/*
 * Bids for a Moloco interstitial through a server-side auction and holds the win notice back until
 * the ad is about to show. preLoadBid starts SDK init when needed; otherwise it waits briefly for
 * a bid token and builds a BidRequest. onBidResult stores the payload, which startRequestAd uses
 * to create and load the interstitial. receiveBidResult fills the minimum-bid macro in the win
 * URL, sends a loss at once and parks a win in the pending fields, which notifyBidWinBeforeShow
 * sends once just before show. After a successful show, the bid's burl is requested on a thread
 * pool.
 */
package com.synovan.adapters;

import adlistener.AdContext;
import lorveno.AdPlatDistribConfig;
import lorveno.InterstitialAdzConfig;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bidding.BidRequest;
import bidding.BidResult;
import com.common.common.utils.PriceFormatter;
import com.ads.utils.LogUtil;
import com.moloco.sdk.publisher.AdLoad;
import com.moloco.sdk.publisher.InterstitialAd;
import com.moloco.sdk.publisher.InterstitialAdShowListener;
import com.moloco.sdk.publisher.MediationInfo;
import com.moloco.sdk.publisher.Moloco;
import com.moloco.sdk.publisher.MolocoAd;
import com.moloco.sdk.publisher.MolocoAdError;
import com.moloco.sdk.publisher.MolocoBidTokenListener;
import network.HttpUtil;
import threads.AppMainHandler;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class MolocoS2SInterstitialAdapter extends InterstitialAdapterBase {

    public static final int ADPLAT_S2S_ID = 415;
    private InterstitialAd interstitialAd;
    /**
     * Created in preLoadBid and reused by createInterstitial in startRequestAd, so a load depends
     * on an earlier preLoadBid that reached that point.
     */
    private MediationInfo mediationInfo;
    private BidResult resultBidder;

    private String mPayload;

    private String token;

    /**
     * State for a deferred win notice. hasPendingWinNotice marks that pendingWinNurl and
     * pendingWinWinnerPrice hold an unsent win, and winNoticeSent blocks a second send.
     * onBidResult resets all four for each new auction.
     */
    private String pendingWinNurl;
    private double pendingWinWinnerPrice;
    private boolean hasPendingWinNotice;
    private boolean winNoticeSent;

    public MolocoS2SInterstitialAdapter(Context context, InterstitialAdzConfig cfg, AdPlatDistribConfig ad, AdContext caback) {
        super(context, cfg, ad, caback);
    }

    private void log(String text) {
        String tag = adPlatConfig.platId + "------Moloco S2S Inter ";
        LogUtil.LogDByDebug(tag + text);
    }

    /**
     * Sends the parked win at most once. It returns if a notice was already sent or none is
     * pending, and it clears the pending fields and sets winNoticeSent before notifying, so a
     * repeated show finds nothing to send. Only nurl and the price are passed; lurl and platId go
     * as null.
     */
    private void notifyBidWinBeforeShow() {
        if (winNoticeSent || !hasPendingWinNotice) {
            return;
        }

        String nurl = pendingWinNurl;
        double winnerPrice = pendingWinWinnerPrice;
        pendingWinNurl = null;
        pendingWinWinnerPrice = 0;
        hasPendingWinNotice = false;
        winNoticeSent = true;
        notifyDisplayWinner(true, nurl, null, winnerPrice, null);
    }

    @Override
    public boolean isLoaded() {

        // Logs the SDK state only when an ad exists. The result stays false until
        // createInterstitial has delivered an ad that reports loaded.
        if (interstitialAd != null) {
            log("isLoaded " + interstitialAd.isLoaded());
        }
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log(" onBidResult");

        // A new bid result starts a new auction, so pending or sent win state from the previous
        // one is dropped before the price is reported.
        pendingWinNurl = null;
        pendingWinWinnerPrice = 0;
        hasPendingWinNotice = false;
        winNoticeSent = false;
        this.resultBidder = bidResult;
        mPayload = resultBidder.getPayLoad();
        notifyBidPrice(this.resultBidder.getPrice());

        log(" onBidResult mPayload " + mPayload);
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");

        // Only the ad is destroyed; the pending win state and the stored bid result remain until
        // the next onBidResult.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        // adIdVals is read as "appId,placementId". split drops trailing empty strings, so for
        // example "abc," gives one value and no bid.
        String[] acCoceIds = adPlatConfig.adIdVals.split(",");
        if (acCoceIds.length < 2) {
            log("参数配置错误 ");
            return null;
        }

        String appId = acCoceIds[0];
        String placeId = acCoceIds[1];
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placeId)) {
            return null;
        }

        mediationInfo = new MediationInfo("Adv");

        // If the SDK is not initialised, the mediation info is handed to the init manager and init
        // starts; this round yields no request.
        if (!MolocoInitManager.getInstance().isInit()) {
            MolocoInitManager.getInstance().setMediationInfo(mediationInfo);
            MolocoInitManager.getInstance().initSDK(ctx, appId, null);
            return null;
        }

        // token is cleared first so a value from an earlier call is never reused. The listener
        // sets it only when no error is reported, and it releases the latch either way.
        token = null;
        CountDownLatch latch = new CountDownLatch(1);
        log("Moloco getBidToken");

        Moloco.getBidToken(mediationInfo, ctx, new MolocoBidTokenListener() {
            @Override
            public void onBidTokenResult(@NonNull String token, @Nullable MolocoAdError.ErrorType error) {
                if (error != null) {
                    log("onBidTokenResult errorCode " + error.getErrorCode() + " msg " + error.getDescription());
                } else {
                    MolocoS2SInterstitialAdapter.this.token = token;
                }

                if (latch != null) {
                    latch.countDown();
                }
            }
        });

        try {
            log("latch await");
            // Blocks the calling thread until the token arrives or the wait runs out. The wait is
            // customParams "moloco_token_wait_time" in milliseconds, with 150 as the
            // parseIntOrDefault fallback. A token that arrives after the timeout is stored, but
            // this call has already returned null.
            latch.await(PriceFormatter.parseIntOrDefault(adzConfig.customParams.get("moloco_token_wait_time"), 150), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            log("latch await exception " + e.toString());
            // The interrupt flag is restored so the caller can still see it, and no request is
            // built.
            Thread.currentThread().interrupt();
            return null;
        }

        if (TextUtils.isEmpty(token)) {
            return null;
        }

        log("Moloco getBidToken success ");
        BidRequest bidRequest = new BidRequest()
                .setAppId(appId)
                .setPlacementId(placeId)
                .setIdVal(adPlatConfig.adIdVals)
                .setPlatId(PriceFormatter.encode(168))
                .setAdzTag(PriceFormatter.encode(adPlatConfig.platId))
                .setInstl(1)
                .setToken(token)
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
        // The floor is sent unless the custom param is exactly "0". A missing param is null, which
        // does not equal "0", so by default getConfigAdPrice() is sent as the floor in USD.
        boolean s2s_return_floor_price = (!TextUtils.equals(adzConfig.customParams.get("s2s_return_floor_price"), "0"));
        if (s2s_return_floor_price) {
            bidRequest.setS2s_return_floor_price(s2s_return_floor_price);
            bidRequest.setBidFloor(getConfigAdPrice());
            bidRequest.setBidFloorCur("USD");
        }
        return bidRequest;
    }

    @Override
    public void receiveBidResult(boolean isWinnerBidder, double winnerPrice, String platId, Map<String, Object> ext) {
        log(" receiveBidResult " + isWinnerBidder + " price " + winnerPrice);
        super.receiveBidResult(isWinnerBidder, winnerPrice, platId, ext);

        if (resultBidder == null) {
            return;
        }

        String nurl = resultBidder.getNurl();
        String lurl = resultBidder.getLurl();
        // The macro is replaced with winnerPrice times 1000, formatted by
        // PriceFormatter.formatPrice. For example, a winnerPrice of 0.0025 becomes 2.5 before
        // formatting.
        if (!TextUtils.isEmpty(nurl) && nurl.contains("${AUCTION_MINIMUM_BID_TO_WIN}")) {
            nurl = nurl.replace("${AUCTION_MINIMUM_BID_TO_WIN}",
                    PriceFormatter.formatPrice(winnerPrice * 1000, ""));
        }

        // A loss is reported at once with both URLs and clears any parked win.
        if (!isWinnerBidder) {
            pendingWinNurl = null;
            pendingWinWinnerPrice = 0;
            hasPendingWinNotice = false;
            notifyDisplayWinner(false, nurl, lurl, winnerPrice, platId);
            return;
        }

        // Only the first win of an auction is parked. Later wins do not overwrite it, and once
        // winNoticeSent is true they send nothing more.
        if (!winNoticeSent && !hasPendingWinNotice) {
            pendingWinNurl = nurl;
            pendingWinWinnerPrice = winnerPrice;
            hasPendingWinNotice = true;
        }
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String[] acCoceIds = adPlatConfig.adIdVals.split(",");
        if (acCoceIds.length < 2) {
            log("参数配置错误 ");
            return false;
        }

        String appId = acCoceIds[0];
        String placeId = acCoceIds[1];
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placeId)) {
            return false;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // An empty payload means no bid result is at hand, so no load is attempted.
        if (TextUtils.isEmpty(mPayload)) {
            return false;
        }

        Moloco.createInterstitial(
                mediationInfo,
                placeId,
                null,
                new Function2<InterstitialAd, MolocoAdError.AdCreateError, Unit>() {
                    @Override
                    public Unit invoke(InterstitialAd interstitialAd, MolocoAdError.AdCreateError adCreateError) {
                        // A null ad means creation failed, and the create error's code and
                        // description are reported. Otherwise the ad is stored and loaded with
                        // mPayload, and the outcome arrives at adLoadListener.
                        if (interstitialAd == null) {
                            log("createInterstitial null");
                            notifyRequestAdFail(adCreateError.getErrorCode(), adCreateError.getDescription());
                        } else {
                            MolocoS2SInterstitialAdapter.this.interstitialAd = interstitialAd;
                            MolocoS2SInterstitialAdapter.this.interstitialAd.load(mPayload, adLoadListener);
                        }
                        return Unit.INSTANCE;
                    }
                }
        );
        // true only means creation was requested; success or failure arrives later through the
        // callbacks.
        return true;
    }

    AdLoad.Listener adLoadListener = new AdLoad.Listener() {
        @Override
        public void onAdLoadFailed(@NonNull MolocoAdError molocoAdError) {
            log("onLoadFailed: " + molocoAdError.getErrorType().getErrorCode() + " " + molocoAdError.getDescription());
            notifyRequestAdFail(molocoAdError.getErrorType().getErrorCode(), molocoAdError.getDescription());
        }

        @Override
        public void onAdLoadSuccess(@NonNull MolocoAd molocoAd) {
            log("onLoadSuccessed");

            notifyRequestAdSuccess();
        }
    };

    @Override
    public void startShowAd() {
        log(" startShowAd");

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isLoaded()) {
                    return;
                }

                if (interstitialAd == null) {
                    return;
                }

                // The parked win notice goes out right before show, on the UI thread, so it is
                // sent only when a loaded ad is about to be displayed.
                notifyBidWinBeforeShow();
                interstitialAd.show(showListener);
            }
        });
    }

    InterstitialAdShowListener showListener = new InterstitialAdShowListener() {

        @Override
        public void onAdHidden(@NonNull MolocoAd molocoAd) {
            log("onInterstitialAdClose");
            notifyCloseAd();
        }

        @Override
        public void onAdShowFailed(@NonNull MolocoAdError molocoAdError) {
            log("onAdShowFailed");
            notifyShowAdError(molocoAdError.getErrorType().getErrorCode(), molocoAdError.getDescription());
        }

        @Override
        public void onAdClicked(@NonNull MolocoAd molocoAd) {
            log("onInterstitialAdClicked");
            notifyClickAd();
        }

        @Override
        public void onAdShowSuccess(@NonNull MolocoAd molocoAd) {
            log("onInterstitialAdShow");

            notifyShowAd();
            if (resultBidder != null && !TextUtils.isEmpty(resultBidder.getBurl())) {
                // The burl request runs on the thread pool with 1000 passed to
                // HttpUtil.requestUrl. burl is read again inside the task because resultBidder may
                // have been replaced by then.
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
    };
}
