/*
 * Runs a server-to-server bid-and-load flow for a Vungle native ad under plat id 195 and renders
 * the ad in a container it builds itself. preLoadBid reads the app id and placement id from
 * adIdVals and starts SDK init if needed, returning null until the SDK is ready. Once ready, it
 * waits up to 150 ms for a bidding token and builds a BidRequest. onBidResult stores the bid
 * payload as adMarkup, which startRequestAd loads on the UI thread with the placementId that
 * preLoadBid set, so preLoadBid and onBidResult must run first. startShowAd builds media, title,
 * body and call-to-action views into a NativeAdContainer, and receiveBidResult reports win or loss
 * using the stored bid's URLs.
 */
package com.synovan.adapters;

import adlistener.NativeAdStrategy;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.common.common.UserAppHelper;
import com.common.common.utils.PriceFormatter;
import com.ads.utils.LogUtil;
import com.jh.view.NativeAdContainer;
import com.vungle.ads.BaseAd;
import com.vungle.ads.BidTokenCallback;
import com.vungle.ads.NativeAd;
import com.vungle.ads.NativeAdListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;
import com.vungle.ads.internal.ui.view.MediaView;
import lorveno.ShowRefreshAdzConfig;
import lorveno.AdPlatDistribConfig;
import bidding.BidResult;
import bidding.BidRequest;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class VungleNativeAdAdapter extends NativeAdapterBase {
    public static final int ADPLAT_S2S_ID = 195;
    private static final String TAG = "------Vungle S2S Native Ad ";
    private NativeAd mNativeAd;
    private NativeAdContainer natGameAdContainer;
    /**
     * Null until preLoadBid parses adIdVals; startRequestAd uses it to create the NativeAd.
     */
    private String placementId = null;
    /**
     * Kept so receiveBidResult can pass its win and loss URLs to notifyDisplayWinner.
     */
    private BidResult resultBidder;
    /**
     * Written from the SDK token callback and read by preLoadBid after the latch wait.
     */
    private String token;
    /**
     * The bid payload. NativeAd.load uses it, so it stays null if no bid result has arrived.
     */
    private String adMarkup;

    public VungleNativeAdAdapter(RelativeLayout rootView, Context ctx, ShowRefreshAdzConfig adzConfig, AdPlatDistribConfig adPlatConfig, NativeAdStrategy strategy) {
        super(rootView, ctx, adzConfig, adPlatConfig, strategy);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    /**
     * 自渲游戏广告
     */
    private void renderNatGameAdView(NativeAdContainer.AdShowParams adShowParams) {
        // There is nothing to render before a request has created the ad, or once the activity is
        // finishing.
        if (mNativeAd == null || ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        FrameLayout nativeContainer = new FrameLayout(ctx);
        MediaView imageView = new MediaView(ctx);
        TextView titleView = new TextView(ctx);
        titleView.setText(mNativeAd.getAdTitle());
        // The body view is created only when the ad has body text; otherwise the builder receives
        // null.
        TextView descView = null;
        if (!TextUtils.isEmpty(mNativeAd.getAdBodyText())) {
            descView = new TextView(ctx);
            descView.setText(mNativeAd.getAdBodyText());
        }
        TextView actionView = new TextView(ctx);
        actionView.setText(mNativeAd.getAdCallToActionText());
        NativeAdContainer.NativeAdContainerBuilder adBuilder =  new NativeAdContainer.NativeAdContainerBuilder()
                .setNativeAdLayout(nativeContainer)
                .setImageView(imageView)
                .setCloseButtonLocation(9)
                .setTitleView(titleView)
                .setDescView(descView)
                .setActionView(actionView);

        natGameAdContainer = adBuilder.build();
        natGameAdContainer.render(((Activity) ctx), adShowParams, new NativeAdContainer.NativeRenderListener() {
            @Override
            public void onRenderSuccess(NativeAdContainer.NativeAdContainerBuilder builder) {
                // Registration waits for render success, because the click view comes from the
                // built container. The click view is passed as the only clickable view.
                mNativeAd.registerViewForInteraction(nativeContainer, imageView, null, java.util.Collections.singletonList(builder.getClickView()));
            }

            @Override
            public void onRenderFailure() {
                log( " onRenderFailure ");

            }

            @Override
            public void close() {
                // A close from the container tears down the views first, then reports the close.
                onFinishClearCache();
                notifyCloseAd();
            }
        },rootView);
    }

    @Override
    public void onBidResult(BidResult result) {
        log(" onBidResult");
        resultBidder = result;
        // The payload is kept for the later load, and the bid price is reported straight away.
        adMarkup = result.getPayLoad();
        notifyBidPrice(result.getPrice());
    }

    @Override
    public void onFinishClearCache() {
        log( "onFinishClearCache");
        // When the activity is finishing, this returns early and neither the container nor the
        // ad's views are torn down.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (natGameAdContainer != null) {
                    natGameAdContainer.destory();
                }
                if(mNativeAd!=null){
                    mNativeAd.unregisterView();
                }
            }
        });
    }

    @Override
    protected BidRequest preLoadBid() {
        log( " preLoadBid:" + adPlatConfig.adIdVals);
        // "app1,pl9" gives appId "app1" and placementId "pl9". Fewer than two items returns null,
        // and no bid is made.
        String[] items = adPlatConfig.adIdVals.split(",");
        if (items.length < 2) {
            return null;
        }
        placementId = items[1];
        String appId = items[0];

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }

        // A call made before SDK init starts init with no listener and returns null. Bidding works
        // only on a later call, once init has finished.
        if(!VungleSdkManager.getInstance().isInit()){
            VungleSdkManager.getInstance().initSDK(ctx, appId, null);
            log( " vungle s2s not init");
            return null;
        }

        // The latch turns the async token callback into a bounded wait. Both the success and error
        // callbacks count it down.
        CountDownLatch latch = new CountDownLatch(1);
        // Reset so a token from an earlier call is never reused when this one gets none.
        token = null;
        log("getBidToken");

        VungleAds.getBiddingToken(UserAppHelper.getApplication().getApplicationContext(), new BidTokenCallback() {
            @Override
            public void onBidTokenCollected(@NonNull String token) {
                log("onBidTokenCollected " + token);
                VungleNativeAdAdapter.this.token = token;
                latch.countDown();
            }

            @Override
            public void onBidTokenError(@NonNull String error) {
                log("onBidTokenError " + error);
                latch.countDown();
            }
        });

            try {
                log("latch await");
                // The wait result is ignored. On timeout the token is still null and the empty
                // check below returns null, and a token that arrives later is not used by this
                // call.
                latch.await(150, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                log("latch await exception " + e.toString());
                // Restores the interrupt flag before giving up, so callers can still see the
                // interruption.
                Thread.currentThread().interrupt();
                return null;
            }

            if (TextUtils.isEmpty(token)) {
                log("preLoadBid token null");
                return null;
            } else {
                // The request carries the token, app id and placement id together with the zone's
                // code and type.
                return new BidRequest()
                        .setAppId(appId)
                        .setPlacementId(placementId)
                        .setPlatId(PriceFormatter.format(7))
                        .setAdzTag(PriceFormatter.format(adPlatConfig.platId))
                        .setInstl(0)
                        .setToken(token)
                        .setzKey(adzConfig.adzCode)
                        .setAdzType(adzConfig.adzType);
            }
    }

    @Override
    public void receiveBidResult(boolean isSuccess, double ecpm, String msg, Map<String, Object> ext) {
        // If onBidResult never ran, there are no win or loss URLs, so only the base handling
        // happens.
        super.receiveBidResult(isSuccess, ecpm, msg, ext);
        if(resultBidder == null){
            return;
        }
        notifyDisplayWinner(isSuccess, resultBidder.getNurl(), resultBidder.getLurl(), ecpm, msg);
    }

    NativeAdListener adListener  = new NativeAdListener() {
        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            // Loads that arrive after timeout, or once the activity is finishing, are ignored.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log( "onAdLoaded ");
            // Falls back to an empty creative id when no ad object is given.
            setCreativeId(baseAd!=null?baseAd.getCreativeId():"");
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {

        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {
            log( "onAdEnd ");
        }

        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {
            log( "onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log( "onAdFailedToLoad " + vungleError.getErrorMessage());
            notifyRequestAdFail(vungleError.getCode(),vungleError.getErrorMessage());
        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            // Unlike the load callbacks, play failures are reported without a timeout or activity
            // check.
            notifyShowAdError(vungleError.getCode(),vungleError.getErrorMessage());
        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {
            log( "onAdImpression ");
            // The impression is what counts as the ad being shown.
            notifyShowAd();
        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {

        }
    };

    @Override
    public boolean startRequestAd() {
        log( " 广告开始");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNativeAd = new NativeAd(ctx, placementId);
                mNativeAd.setAdListener(adListener);
                mNativeAd.load(adMarkup);
            }
        });
        return true;
    }

    @Override
    public void startShowAd(final NativeAdContainer.AdShowParams adShowParams) {
        log( " startShowAd natGameAdLimitSize " + adShowParams);
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                renderNatGameAdView(adShowParams);
            }
        });
    }
}
