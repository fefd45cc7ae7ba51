/*
 * Runs a native banner won through a server-side bid for a video ad SDK, with preLoadBid,
 * onBidResult, startRequestAd and startShowAd having to run in that order. preLoadBid reads the
 * app and placement ids from the config. It starts SDK init if needed, and otherwise briefly
 * blocks for a bidding token to build the bid request. onBidResult keeps the returned payload as
 * adMarkup. startRequestAd loads a NativeAd for the stored placementId with that markup, and the
 * adListener field turns SDK events into notify calls. startShowAd renders the loaded ad into a
 * banner on the UI thread, registers it for interaction and adds it to the view.
 */
package com.synovan.adapters;

import adlistener.BannerAdCallback;
import lorveno.AdPlatDistribConfig;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.common.common.UserAppHelper;
import com.common.common.utils.DisplayUtils;
import com.common.common.utils.PriceFormatter;
import com.ads.utils.LogUtil;
import com.jh.view.NativeBannerView;
import com.vungle.ads.BaseAd;
import com.vungle.ads.BidTokenCallback;
import com.vungle.ads.NativeAd;
import com.vungle.ads.NativeAdListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;
import com.vungle.ads.internal.ui.view.MediaView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class VungleS2sNativeBannerAdapter extends BannerAdapterBase {

    private FrameLayout mBannerLayout;
    /**
     * Filled in by preLoadBid; startRequestAd reads it, so a request works only after a bid has
     * been built.
     */
    private String placementId = null;
    public final static int ADPLAT_S2S_ID = 195;
    private static final String TAG = "------Vungle S2S Native Banner ";
    private bidding.BidResult resultBidder;
    /**
     * Bid payload from onBidResult, handed to NativeAd.load as the ad markup.
     */
    private String adMarkup;
    private NativeAd mNativeAd;
    /**
     * Written from the SDK token callback and read by preLoadBid after its wait. It is cleared
     * before every fetch.
     */
    private String token;

    public VungleS2sNativeBannerAdapter(ViewGroup parentView, Context context, lorveno.BannerAdzConfig bannerAdzConfig,
                                        AdPlatDistribConfig adListener, BannerAdCallback callback) {
        super(parentView, context, bannerAdzConfig, adListener, callback);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        if(ctx==null || ((Activity)ctx).isFinishing()) {
            return false;
        }

        // Both inputs come from earlier steps: placementId from preLoadBid and adMarkup from
        // onBidResult.
        mNativeAd = new NativeAd(ctx, placementId);
        mNativeAd.setAdListener(adListener);
        mNativeAd.load(adMarkup);

        return true;
    }

    @Override
    protected bidding.BidRequest preLoadBid() {
        log(" preLoadBid:"+adPlatConfig.adIdVals);
        // The first field is the app id and the second the placement id, so "A,B" gives app id "A"
        // and placement "B". With fewer than two fields no bid is built.
        String[] adIdArr = adPlatConfig.adIdVals.split(",");
        if(adIdArr.length < 2) {
            return null;
        }
        placementId = adIdArr[1];

        // While the SDK is not initialized, this call only starts init and returns null, so no bid
        // is made this round; later calls go on once isInit is true.
        if (!VungleSdkManager.getInstance().isInit()) {
            VungleSdkManager.getInstance().initSDK(ctx, adIdArr[0], null);
            log(" vungle s2s not init");
            return null;
        }

        // A latch of one lets this synchronous method wait for the asynchronous token. Both
        // callbacks count it down, so an error ends the wait early.
        CountDownLatch latch = new CountDownLatch(1);
        token = null;
        log("getBidToken");
        VungleAds.getBiddingToken(UserAppHelper.getApplication().getApplicationContext(), new BidTokenCallback() {
            @Override
            public void onBidTokenCollected( @NonNull String s) {
                log("onBidTokenCollected " + s);
                token = s;
                latch.countDown();
            }

            @Override
            public void onBidTokenError( @NonNull String s) {
                log("onBidTokenError " + s);
                latch.countDown();
            }
        });

        try {
            log("latch await");
            // Waits at most 150 ms and ignores whether the latch reached zero. A token that
            // arrives after the wait may still be seen by the check below, and an absent one makes
            // the method return null.
            latch.await(150, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            log("latch await exception " + e.toString());
            // Restores the interrupt flag that await cleared, then gives up on this bid.
            Thread.currentThread().interrupt();
            return null;
        }

        // token is cleared before each fetch, so only a token from this call passes this check.
        if (TextUtils.isEmpty(token)) {
            log("preLoadBid token null");
            return null;
        }

        // The app and placement ids come from the config and the token from the callback; platId
        // and instl are fixed values for every request from this adapter.
        bidding.BidRequest bidRequest = new bidding.BidRequest().setAppId(adIdArr[0])
                .setPlacementId(placementId)
                .setPlatId(PriceFormatter.format(7))
                .setAdzTag(PriceFormatter.format(adPlatConfig.platId))
                .setInstl(0)
                .setToken(token)
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
        return bidRequest;
    }

    @Override
    public void onBidResult(bidding.BidResult bidResult) {
        log(" onBidResult");
        this.resultBidder =  bidResult;
        adMarkup = bidResult.getPayLoad();
        // The bid price is reported exactly as returned, with no share-percent adjustment.
        notifyBidPrice(bidResult.getPrice());
    }

    @Override
    public void receiveBidResult(boolean isWinner, double realPrice, final String s, Map<String, Object> map) {
        super.receiveBidResult(isWinner, realPrice, s, map);
        if (resultBidder == null) {
            return;
        }
        // Win/loss notices use the bid's nurl and lurl with the realPrice passed in.
        notifyDisplayWinner(isWinner, resultBidder.getNurl(), resultBidder.getLurl(), realPrice, s);
    }
    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if(ctx==null || ((Activity)ctx).isFinishing()) {
            return;
        }
        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A non-empty title is the readiness test here; without one nothing is rendered or
                // shown.
                if(mNativeAd != null && !TextUtils.isEmpty(mNativeAd.getAdTitle())) {
                    renderBannerView();
                }
            }
        });
    }
    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (rootView!=null){
            // Takes the banner layout off the root view, then unregisters the native ad and drops
            // it so the next request starts fresh.
            rootView.removeView(mBannerLayout);
        }
        if (mNativeAd != null) {
            mNativeAd.unregisterView();
            mNativeAd = null;
        }
    }

    //渲染
    private void renderBannerView() {
        // Relies on mNativeAd being non-null, which the title check in startShowAd ensures.
        final MediaView mediaView = new MediaView(ctx);
        mBannerLayout = new FrameLayout(ctx);

        NativeBannerView.Builder builder = new NativeBannerView.Builder();
        // Render type 1 puts the SDK's MediaView into a layout sized 100 by 56 dp.
        NativeBannerView nativeBannerView = builder.setRenderType(1)
                .setNativeAdLayout(mBannerLayout)
                .setMediaView(mediaView)
                .setTitle(mNativeAd.getAdTitle())
                .setDesc(mNativeAd.getAdBodyText())
                .setCtaText(mNativeAd.getAdCallToActionText())
                .setMediaLayoutType(1)
                .setMediaH(DisplayUtils.dp2px(ctx, 56.0F))
                .setMediaW(DisplayUtils.dp2px(ctx, 100.0F))
                .build(ctx);

        nativeBannerView.render(new NativeBannerView.NativeBannerRenderListener() {
            @Override
            public void onRenderSuccess(NativeBannerView v) {
                log("onRenderSuccess ");
                List<View> clickableViews = new ArrayList<>();
                // The whole banner layout is the single clickable view. It is registered with the
                // media view, with null for the third argument.
                clickableViews.add(mBannerLayout);
                mNativeAd.registerViewForInteraction(mBannerLayout, mediaView, null, clickableViews);
                // The view is added only after registration, so the SDK is tracking it before it
                // appears.
                addAdView(v);
            }

            @Override
            public void onRenderFail(String msg) {
                log("onRenderFail ");
                notifyRequestAdFail(-999, msg);
            }
        });
    }

    NativeAdListener adListener = new NativeAdListener() {
        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {
            log("onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {
            log("onAdEnd ");
        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            // Load failures are dropped after a timeout or once the activity is gone, so a late
            // failure cannot follow a timeout.
            if(!isTimeOut && ctx != null && !((Activity)ctx).isFinishing()) {
                log("onAdFailedToLoad " + vungleError.getErrorMessage());
                notifyRequestAdFail(vungleError.getCode(), vungleError.getErrorMessage());
            }
        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            notifyShowAdError(vungleError.getCode(), vungleError.getErrorMessage());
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
            // Stores the SDK creative id when a BaseAd is given and an empty string otherwise,
            // before reporting success.
            setCreativeId(baseAd != null ? baseAd.getCreativeId() :"");
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {

        }
    };

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }
}
