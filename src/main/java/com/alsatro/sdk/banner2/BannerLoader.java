/*
 * Entry point for banner loading. Each loadBanner call first cancels the pending request, then
 * creates a BannerAd2 and registers it on the session. It also attaches the session's bid tracker,
 * wraps the listener and starts the load. pendingAd holds the latest cancellable request that
 * BannerAd2 reports through its result callback.
 */
package com.alsatro.sdk.banner2;

import android.content.Context;

import androidx.annotation.Nullable;

import com.alsatro.sdk.ad.BaseAd2;
import com.alsatro.sdk.ad3.AdSession2;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXBannerAdListener;
import com.alsatro.sdk.bid.BidResponseUtils;
import com.alsatro.sdk.cancel.Cancelable;
import com.alsatro.sdk.common.proto.AdData;

import java.util.List;

public final class BannerLoader {
    public final Context context;
    public final BXAdConfig config;

    @Nullable
    public Cancelable pendingAd;

    public BannerLoader(Context context, BXAdConfig config) {
        // Keeps the application context, and a null context stays null. loadBanner passes its own
        // context argument to BannerAd2, not this field.
        this.context = context != null ? context.getApplicationContext() : null;
        this.config = config;
    }

    public static void putBaseAd(@Nullable AdSession2 req, BaseAd2 ad) {
        if (req != null)
            req.putExtra("baseAd", ad);
    }

    public Context getContext() {
        return this.context;
    }

    public BXAdConfig getConfig() {
        return this.config;
    }

    public static void applyConfig(@Nullable AdSession2 req, BaseAd2 ad) {
        if (req != null && req.getAdResult() != null)
            ad.setBidTracker(req.getAdResult());
    }

    /**
     * Exceptions from cancel are swallowed, and pendingAd is cleared whether or not cancel threw.
     */
    public final void cancelPending() {
        Cancelable cancelable = pendingAd;
        if (cancelable == null)
            return;
        try {
            cancelable.cancel();
        } catch (Throwable ignored) {
        }
        pendingAd = null;
    }

    public final void reset() {
        cancelPending();
        pendingAd = null;
    }

    public void loadBanner(Context context, BXBannerAdListener listener,
            @Nullable AdSession2 session) {
        reset();

        BannerAd2 bashAd = new BannerAd2(context, config);
        // Each request object BannerAd2 dispatches replaces pendingAd, so reset cancels only the
        // most recent one.
        bashAd.setCallback(cancel -> pendingAd = cancel);
        putBaseAd(session, bashAd);
        applyConfig(session, bashAd);
        // True only when a session exists and reports video as rendered; the value becomes
        // BannerAd2's loaded flag.
        boolean disableVideo = session != null && session.isVideoRendered();
        BXBannerAdListener wrapped = wrapListener(listener);
        bashAd.loadAd(wrapped, disableVideo);
    }

    @Nullable
    public static AdData.BidResponse.SeatBid.Bid selectBid(
            @Nullable List<AdData.BidResponse.SeatBid.Bid> bids) {
        return BidResponseUtils.firstBid(bids);
    }

    public final BXBannerAdListener wrapListener(@Nullable BXBannerAdListener listener) {
        return new BannerListenerWrapper(this, listener);
    }
}
