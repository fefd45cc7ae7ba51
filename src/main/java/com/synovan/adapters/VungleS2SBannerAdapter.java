/*
 * Loads and shows a Vungle banner that is won through a server-to-server auction. preLoadBid
 * stores the placement id and waits a fixed 150 ms for a bidding token, then builds the bid
 * request. onBidResult keeps the returned markup and price, and receiveBidResult reports win or
 * loss immediately. startRequestAd builds a banner view for the stored placement and loads the
 * markup. startShowAd attaches the view on the UI thread, and onFinishClearCache detaches and
 * releases it.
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

import com.common.common.UserAppHelper;
import com.common.common.utils.TypeUtil;
import com.ads.utils.LogUtil;
import com.vungle.ads.BannerAdListener;
import com.vungle.ads.BaseAd;
import com.vungle.ads.BidTokenCallback;
import com.vungle.ads.VungleAdSize;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleBannerView;
import com.vungle.ads.VungleError;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import bidding.BidRequest;
import bidding.BidResult;

public class VungleS2SBannerAdapter extends BannerAdapterBase {
    //This is the vungle Server to Server ID.
    public static final int ADPLAT_S2S_ID = 790;
    private String token;
    /**
     * Markup from the bid result, passed as-is to the banner's load call.
     */
    private String adMarkup;
    private BidResult resultBidder;
    private VungleBannerView mBannerAd;
    /**
     * Written by preLoadBid and read by startRequestAd, so preLoadBid must run first with valid
     * ids.
     */
    private String placementId = null;

    public VungleS2SBannerAdapter(ViewGroup view, Context context, BannerAdzConfig bannerAdConfig, AdPlatDistribConfig listener, BannerAdCallback callback) {
        super(view, context, bannerAdConfig, listener, callback);
    }

    private void log(String msg) {
        String TAG = adPlatConfig.platId + "------Vungle S2S Banner ";
        LogUtil.LogDByDebug(TAG + msg);
    }


    @Override
    public void onBidResult(BidResult result) {
        log(" onBidResult");
        this.resultBidder = result;
        adMarkup = result.getPayLoad();
        notifyBidPrice(result.getPrice());
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        log(" rootView:" + rootView);
        // The view is removed from its parent before finishAd, and its listener is cleared so the
        // released view stops reporting events.
        if (mBannerAd != null) {
            if (rootView != null) {
                rootView.removeView(mBannerAd);
            }
            mBannerAd.finishAd();
            mBannerAd.setAdListener(null);
            mBannerAd = null;
        }

    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid:" + adPlatConfig.adIdVals);
        String[] adIds = adPlatConfig.adIdVals.split(",");
        if (adIds.length < 2) {
            return null;
        }

        // Stored before the SDK init check, so the placement is known even when this round returns
        // no request.
        placementId = adIds[1];

        boolean isInit = VungleSdkManager.getInstance().isInit();
        if (!isInit) {
            VungleSdkManager.getInstance().initSDK(ctx, adIds[0], null);
            log(" vungle s2s not init");
            return null;
        }

        final CountDownLatch latch = new CountDownLatch(1);
        log("getBidToken");
        // Cleared before each fetch so that a token from an earlier call is not reused when this
        // wait times out.
        token = null;
        // Both callbacks release the latch. On error the token stays empty.
        VungleAds.getBiddingToken(UserAppHelper.getApplication().getApplicationContext(), new BidTokenCallback() {
            @Override
            public void onBidTokenCollected(@NonNull String bidToken) {
                log("onBidTokenCollected " + bidToken);
                token = bidToken;
                latch.countDown();
            }

            @Override
            public void onBidTokenError(@NonNull String message) {
                log("onBidTokenError " + message);
                latch.countDown();
            }

        });
        try {
            log("latch await");
            // The wait is a fixed 150 ms; on timeout the token is still empty and no request is
            // built.
            latch.await(150, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            log("latch await exception " + e.toString());
            Thread.currentThread().interrupt();
            return null;
        }
        if (TextUtils.isEmpty(token)) {
            log("preLoadBid token null");
            return null;
        }

        return new BidRequest()
                .setAppId(adIds[0])
                .setPlacementId(placementId)
                .setPlatId(TypeUtil.formatId(7))
                .setAdzTag(TypeUtil.formatId(adPlatConfig.platId))
                .setInstl(0)
                .setToken(token)
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);

    }

    @Override
    public void receiveBidResult(boolean isWin, double price, String round, Map<String, Object> extInfo) {

        super.receiveBidResult(isWin, price, round, extInfo);
        if (resultBidder == null) {
            return;
        }
        // Unlike a deferred win notice, both the win URL and the loss URL are handed over as soon
        // as the auction result arrives.
        notifyDisplayWinner(isWin, resultBidder.getNurl(), resultBidder.getLurl(), price, round);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // ctx is cast to Activity, so a non-Activity context is not supported here.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        mBannerAd = new VungleBannerView(ctx, placementId, VungleAdSize.BANNER);
        mBannerAd.setAdListener(new BannerAdListener() {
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
            public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
                log("onAdFailedToLoad " + adError.getErrorMessage());
                notifyRequestAdFail(adError.getCode(), adError.getErrorMessage());
            }

            @Override
            public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
                log("onAdFailedToPlay " + adError.getErrorMessage());
                notifyShowAdError(adError.getCode(), adError.getErrorMessage());
                // A play failure is also reported as a close, so the base class sees the banner
                // end.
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
                log("onAdLoaded ");
                notifyRequestAdSuccess();
                // Falls back to an empty creative id when no ad object is supplied.
                setCreativeId(baseAd != null ? baseAd.getCreativeId() : "");
            }

            @Override
            public void onAdStart(@NonNull BaseAd baseAd) {

            }
        });
        mBannerAd.load(adMarkup);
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
                if (mBannerAd != null) {
                    // Runs on the UI thread because it attaches a view; nothing is added once the
                    // ad has been cleared.
                    addAdView(mBannerAd);
                }
            }
        });

    }

}
