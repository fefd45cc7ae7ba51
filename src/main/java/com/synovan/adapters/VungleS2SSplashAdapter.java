/*
 * Loads and plays a full-screen interstitial from the Vungle SDK as a splash ad won through
 * server-to-server bidding. preLoadBid reads the app key and placement id from adIdVals and
 * initialises the SDK if needed, skipping that round. Otherwise it blocks up to 150 ms for a bid
 * token and places it in the BidRequest. onBidResult keeps the returned payload as adMarkup, which
 * startRequestAd passes to InterstitialAd.load. startShowAd plays the ad on the UI thread only
 * once canPlayAd reports true. The listener maps the SDK's load, play, click, impression and end
 * events onto the base-class notifications.
 */
package com.synovan.adapters;

import adlistener.SplashAdCallback;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.common.common.UserAppHelper;
import com.common.common.utils.PriceFormatter;
import com.ads.utils.LogUtil;
import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.BidTokenCallback;
import com.vungle.ads.InterstitialAd;
import com.vungle.ads.InterstitialAdListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;
import bidding.BidRequest;
import bidding.BidResult;
import lorveno.AdPlatDistribConfig;
import lorveno.SplashAdzConfig;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class VungleS2SSplashAdapter extends BaseSplashAdapter {
    public final static int ADPLAT_S2S_ID = 790;//平台id
    private static final String TAG = "------Vungle S2S HotSplashAdapter ";
    /**
     * Set by preLoadBid and read by startRequestAd, so preLoadBid has to run first.
     */
    private String placementId = null;
    private InterstitialAd mInterstitialAd;
    private BidResult resultBidder;
    /**
     * Bid payload from onBidResult, handed to load as the ad markup.
     */
    private String adMarkup ;
    /**
     * Written from the token callback and read after the latch wait.
     */
    private String token ;

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    public VungleS2SSplashAdapter(ViewGroup adzContainer, Context ctx, SplashAdzConfig adzConfig, AdPlatDistribConfig platConfig, SplashAdCallback adRuntimeConfig) {
        super(adzContainer, ctx, adzConfig, platConfig, adRuntimeConfig);
    }

    @Override
    public boolean isLoaded() {
        // Ready only when an interstitial exists and the SDK says it can play.
        return mInterstitialAd != null && mInterstitialAd.canPlayAd();
    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log(" onBidResult");
        resultBidder = bidResult;
        adMarkup = bidResult.getPayLoad();
        notifyBidPrice(bidResult.getPrice());
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
    }

    @Override
    protected BidRequest preLoadBid(){
        log(" preLoadBid:" + adPlatConfig.adIdVals);
        String appKey;


        String[] ss = adPlatConfig.adIdVals.split(",");
        // At least two values are required: "k,p" gives appKey "k" and placementId "p", while a
        // single value returns null.
        if (ss.length <2){
            return null;
        }

        appKey = ss[0];
        placementId = ss[1]; //InterstitialPlacementId

        // While the SDK is not initialised, this call only starts initialisation and returns null,
        // so no bid is made this round.
        if (!VungleSdkManager.getInstance().isInit()) {
            VungleSdkManager.getInstance().initSDK(ctx, appKey, null);
            log(" vungle s2s not init");
            return null;
        }
        token = null;
        // The latch turns the asynchronous token callback into a bounded wait; either callback
        // releases it.
        final CountDownLatch latch = new CountDownLatch(1);
        log("getBidToken");
        VungleAds.getBiddingToken(UserAppHelper.getApplication().getApplicationContext(), new BidTokenCallback() {
            @Override
            public void onBidTokenCollected(@NonNull String s) {
                log("onBidTokenCollected "+s );
                token = s;
                latch.countDown();
            }

            @Override
            public void onBidTokenError(@NonNull String s) {
                log("onBidTokenError "+s );
                latch.countDown();
            }
        });
        try {
            log("latch await");
            // On timeout await returns false rather than throwing, so a token that has not arrived
            // within 150 ms leaves token empty at the check below.
            latch.await(150, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            log("latch await exception "+ e.toString());
            // The interrupt flag is restored so that callers up the stack still see the
            // interruption.
            Thread.currentThread().interrupt();
            return null;  // 发生异常时返回null
        }
        // token is cleared before each fetch, so only a value from this call passes this check.
        if (TextUtils.isEmpty(token)) {
            log("preLoadBid token null");
            return null;
        }
        // The app id sent is ss[0], the same value as appKey, and the token is the one fetched
        // just above.
        return new BidRequest().setAppId(ss[0]).setPlacementId(placementId).setPlatId(PriceFormatter.intToString(7))
                .setAdzTag(PriceFormatter.intToString(adPlatConfig.platId)).setInstl(1).setToken(token)
                .setzKey(adzConfig.adzCode).setAdzType(adzConfig.adzType);
    }

    @Override
    public void receiveBidResult(boolean isWinner, double winnerPrice, String userId, Map<String, Object> extra) {
        super.receiveBidResult(isWinner,winnerPrice,userId,extra);

        if (resultBidder == null) {
            return;
        }

        // The winnerPrice goes into the notice unchanged, with the bid's nurl and lurl.
        notifyDisplayWinner(isWinner,resultBidder.getNurl() , resultBidder.getLurl() , winnerPrice,userId);
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始  placementId:"+ placementId);
        AdConfig adConfig = new AdConfig();
        // A new interstitial is built on each request from the placement id and bid markup stored
        // earlier, replacing any previous one.
        mInterstitialAd = new InterstitialAd(ctx,placementId,adConfig);
        mInterstitialAd.setAdListener(mInterstitialAdListener);
        mInterstitialAd.load(adMarkup);
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {//中止掉相关逻辑
            return ;
        }
        ((Activity) ctx).runOnUiThread(
                new Runnable() {

                    @Override
                    public void run() {
                        // Playing is skipped silently when the ad is not ready; no error is
                        // reported in that case.
                        if (isLoaded()) {
                            mInterstitialAd.play(ctx);
                        }
                    }
                });
    }

    private InterstitialAdListener mInterstitialAdListener = new InterstitialAdListener() {

        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {
            log("onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {
            log("onAdEnd ");
            notifyCloseAd();
        }

        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {

        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            log("onAdFailedToLoad " +vungleError.getErrorMessage());
            //失败
            notifyRequestAdFail(vungleError.getCode(),vungleError.getErrorMessage());
        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            log("onAdFailedToPlay:" + vungleError.getErrorMessage());
            // A play failure reports both a show error and a close, so the splash flow ends either
            // way.
            notifyShowAdError(vungleError.getCode(),vungleError.getErrorMessage());
            notifyCloseAd();
        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {
            log("onAdImpression ");
            notifyShowAd();
        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {
        }

        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            log("onAdLoaded");
            // The creative id is recorded before success is notified.
            setCreativeId(baseAd != null ? baseAd.getCreativeId() : "");
            //成功
            notifyRequestAdSuccess();
        }
    };
}
