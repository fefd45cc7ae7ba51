/*
 * Serves Moloco banners through server-to-server bidding. preLoadBid initializes the SDK if
 * needed, waits briefly for a bid token and builds the bid request. onBidResult stores the
 * returned payload and reports its price. startRequestAd then creates a Banner and loads that
 * payload, and startShowAd attaches the view. receiveBidResult reports a lost auction at once but
 * holds a win notice until the banner is shown. The calls must come in order — preLoadBid,
 * onBidResult, startRequestAd, then show — because each step uses state set by the one before.
 */
package com.synovan.adapters;

import adlistener.BannerAdCallback;
import lorveno.AdPlatDistribConfig;
import lorveno.BannerAdzConfig;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.common.common.utils.PriceFormatter;
import com.ads.utils.LogUtil;
import com.moloco.sdk.publisher.AdLoad;
import com.moloco.sdk.publisher.Banner;
import com.moloco.sdk.publisher.BannerAdShowListener;
import com.moloco.sdk.publisher.MediationInfo;
import com.moloco.sdk.publisher.Moloco;
import com.moloco.sdk.publisher.MolocoAd;
import com.moloco.sdk.publisher.MolocoAdError;
import com.moloco.sdk.publisher.MolocoBidTokenListener;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import network.HttpUtil;
import threads.AppMainHandler;

public class MolocoBannerS2SAdapter extends BannerAdapterBase {


    public static final int ADPLAT_S2S_ID = 415;//plat id
    /**
     * Created in preLoadBid and passed to createBanner, so a banner can only be created after a
     * preLoadBid.
     */
    private MediationInfo mediationInfo;
    private String mPayload;
    private String token;
    /**
     * The latest bid result. It supplies the load payload and the nurl, lurl and burl used for
     * auction notices.
     */
    private bidding.BidResult resultBidder;
    private Banner adView;
    /**
     * The four fields below hold one deferred win notice. receiveBidResult stores it,
     * notifyBidWinBeforeShow sends it, and winNoticeSent blocks repeats until the next
     * onBidResult.
     */
    private String pendingWinNurl;
    private double pendingWinWinnerPrice;
    private boolean hasPendingWinNotice;
    private boolean winNoticeSent;

    public MolocoBannerS2SAdapter(ViewGroup rootView, Context ctx, BannerAdzConfig AdConfig, AdPlatDistribConfig adListener, BannerAdCallback AdCallback) {
        super(rootView, ctx, AdConfig, adListener, AdCallback);
    }

    private void log(String msg){
        LogUtil.LogDByDebug(adPlatConfig.platId + "------Moloco S2S Banner " + msg);
    }

    @Override
    public void onBidResult(bidding.BidResult resultBidder) {
        log(" onBidResult");
        // Resets the win-notice state so each bid result can produce exactly one win notice.
        pendingWinNurl = null;
        pendingWinWinnerPrice = 0;
        hasPendingWinNotice = false;
        winNoticeSent = false;
        this.resultBidder = resultBidder;
        mPayload = this.resultBidder.getPayLoad();
        notifyBidPrice(this.resultBidder.getPrice());
        log(" onBidResult mPayload " + mPayload);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // Expects the app key and then the placement id; for example, "keyA,placeB" gives appKey
        // "keyA" and mPlaceId "placeB".
        String[] adIdVals = adPlatConfig.adIdVals.split(",");
        if (adIdVals.length < 2) {
            log("参数配置错误 ");
            return false;
        }
        String appKey = adIdVals[0];
        String mPlaceId = adIdVals[1];

        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(mPlaceId)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // Without a payload from onBidResult there is nothing to load, so no banner is created.
        if (TextUtils.isEmpty(mPayload)) {
            return false;
        }

        // The banner arrives in a callback. A null banner reports the create error; otherwise the
        // show listener is attached before loading the payload.
        Moloco.createBanner(mediationInfo , mPlaceId , null,
                new Function2<Banner, MolocoAdError.AdCreateError, Unit>() {
                    @Override
                    public Unit invoke(Banner banner, MolocoAdError.AdCreateError adCreateError) {
                        if (null == banner){
                            log("createBanner null");
                            notifyRequestAdFail(adCreateError.getErrorCode() , adCreateError.getDescription());
                        } else{
                            adView = banner;
                            adView.setAdShowListener(bannerShowListener);
                            adView.load(mPayload , adLoadListener);
                        }

                        return Unit.INSTANCE;
                    }
                }
        );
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
                // A view can have only one parent, so it is detached first. The pending win notice
                // is sent just before the banner is added.
                if (adView != null) {
                    if (adView.getParent() != null) {
                        ViewGroup viewGroup = (ViewGroup) adView.getParent();
                        viewGroup.removeView(adView);
                    }
                    notifyBidWinBeforeShow();
                    addAdView(adView);
                }

            }
        });
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache ");
        if (adView != null && rootView != null) {
            rootView.removeView(adView);
            adView.destroy();
        }
    }

    @Nullable
    @Override
    protected bidding.BidRequest preLoadBid() {
        log(" preLoadBid");
        String[] adIdVals = adPlatConfig.adIdVals.split(",");
        if (adIdVals.length < 2) {
            log("参数配置错误 ");
            return null;
        }
        String appKey = adIdVals[0];
        String mPlaceId = adIdVals[1];

        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(mPlaceId)) {
            return null;
        }

        mediationInfo = new MediationInfo("Adv");

        // While the SDK is not initialized, init is started and this round has no bid. A later
        // preLoadBid can bid once init has completed.
        if(!MolocoInitManager.getInstance().isInit()){
            MolocoInitManager.getInstance().setMediationInfo(mediationInfo);
            MolocoInitManager.getInstance().initSDK(ctx , appKey , null);
            return null;
        }

        // Blocks the calling thread until the token callback counts down or the wait elapses. The
        // wait comes from moloco_token_wait_time, defaulting to 150 ms. token is cleared first so
        // an earlier token is not reused.
        final CountDownLatch latch = new CountDownLatch(1);
        token = null;
        log("Moloco getBidToken");
        Moloco.getBidToken(mediationInfo, ctx, new MolocoBidTokenListener() {
            @Override
            public void onBidTokenResult(@NonNull String s, @Nullable MolocoAdError.ErrorType errorType) {
                if (null != errorType){
                    log("onBidTokenResult errorCode " + errorType.getErrorCode() + " msg " + errorType.getDescription());
                } else {
                    token = s;
                }
                if (null != latch){
                    latch.countDown();
                }
            }
        });

        try {
            log("latch await");
            latch.await(PriceFormatter.getInt(adzConfig.customParams.get("moloco_token_wait_time") , 150), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            log("latch await exception " + e.toString());
            // Restores the interrupt flag and gives up the bid for this round.
            Thread.currentThread().interrupt();
            return null;
        }

        // The token stays empty after a token error or a timed-out wait, and then no bid is made.
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        log("Moloco getBidToken success ");
        // The request carries platform id 168 as a string, this adapter's platId as the adz tag,
        // instl 0 and the fetched token.
        return new bidding.BidRequest().setAppId(appKey)
                .setPlacementId(mPlaceId)
                .setIdVal(adPlatConfig.adIdVals)
                .setPlatId(PriceFormatter.intToString(168))
                .setAdzTag(PriceFormatter.intToString(adPlatConfig.platId))
                .setInstl(0).setToken(token).setzKey(adzConfig.adzCode).setAdzType(adzConfig.adzType);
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
            notifyRequestAdFail(molocoAdError.getErrorType().getErrorCode() , molocoAdError.getDescription());
        }
    };

    BannerAdShowListener bannerShowListener = new BannerAdShowListener() {
        @Override
        public void onAdShowSuccess(@NonNull MolocoAd molocoAd) {
            log("onAdShowSuccess");
            notifyShowAd();

            // The burl is requested on the thread pool with a 1000 ms timeout, keeping network
            // work off the show callback.
            if (resultBidder != null && !TextUtils.isEmpty(resultBidder.getBurl())){
                AppMainHandler.runOnThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        String mBurl = resultBidder.getBurl();
                        if (!TextUtils.isEmpty(mBurl)) {
                            HttpUtil.requestUrl(mBurl , 1000);
                        }
                    }
                });
            }
        }

        @Override
        public void onAdShowFailed(@NonNull MolocoAdError molocoAdError) {
            log("onAdShowFailed: " + molocoAdError.getErrorType().getErrorCode() + " " + molocoAdError.getDescription());
            notifyShowAdError(molocoAdError.getErrorType().getErrorCode() , molocoAdError.getDescription());
        }

        @Override
        public void onAdClicked(@NonNull MolocoAd molocoAd) {
            log("onAdClicked");
            notifyClickAd();
        }

        @Override
        public void onAdHidden(@NonNull MolocoAd molocoAd) {
            log("onAdHidden");
        }
    };

    @Override
    public void receiveBidResult(boolean isWinnerBid, double price, String reason, Map<String, Object> extrasBundle) {
        log(" receiveBidResult " + isWinnerBid + " price " + price);
        // The base result handling always runs. Without a bid result there are no notice URLs, so
        // nothing more is done.
        super.receiveBidResult(isWinnerBid, price, reason, extrasBundle);
        if (resultBidder == null) {
            return;
        }

        String nurl = resultBidder.getNurl();
        String lurl = resultBidder.getLurl();

        // The placeholder is replaced with the price times 1000; for example, a price of 0.0025
        // gives 2.5 before PriceFormatter formats it.
        if (!TextUtils.isEmpty(nurl) && nurl.contains("${AUCTION_MINIMUM_BID_TO_WIN}")) {
            nurl = nurl.replace("${AUCTION_MINIMUM_BID_TO_WIN}" ,
                    PriceFormatter.getString(price * 1000d, ""));
        }

        // On a loss any held win is dropped, and the loss is reported at once with nurl, lurl and
        // the reason.
        if (!isWinnerBid){
            pendingWinNurl = null;
            pendingWinWinnerPrice = 0;
            hasPendingWinNotice = false;
            notifyDisplayWinner(false, nurl, lurl, price, reason);
            return;
        }

        // Only the first win per bid result is kept, and only until it is sent. Later wins before
        // the show are ignored.
        if (!winNoticeSent && !hasPendingWinNotice){
            pendingWinNurl = nurl;
            pendingWinWinnerPrice = price;
            hasPendingWinNotice = true;
        }
    }

    /**
     * Sends the held win once, with a null loss URL and reason, and marks it sent so later shows
     * do not repeat it.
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

}
