/*
 * Forwards interstitial events to the AdContext and makes sure the close is reported once per
 * show. addFullScreenView clears the close flag and lays a touch overlay on screen; a touch on it
 * and the network's own close both end in notifyCloseAd, which sets the flag, removes the overlay
 * and passes the close to the base. finish drops the AdContext, so later events are ignored.
 */
package com.synovan.adapters;

import android.content.Context;

import com.ads.utils.FullScreenViewUtil;

import adlistener.AdContext;
import lorveno.AdPlatDistribConfig;
import lorveno.InterstitialAdzConfig;

/**
 * Interstitial adapter base: results go to the controller's AdContext. A touch overlay laid over
 * the shown ad lets a stuck ad be closed.
 */
public abstract class InterstitialAdapterBase extends BaseAdapter {
    protected AdContext adContext;
    /**
     * Volatile so a write from one thread is seen by the others; reset to false at each
     * addFullScreenView.
     */
    protected volatile boolean isInterClose = false;
    private FullScreenViewUtil fullScreenViewUtil;

    public InterstitialAdapterBase(Context ctx, InterstitialAdzConfig adzConfig, AdPlatDistribConfig adPlatConfig, AdContext adContext) {
        // Interstitials have no container view, so the base gets a null rootView.
        super(null, ctx, adzConfig, adPlatConfig);
        this.adContext = adContext;
    }

    @Override
    protected void callbackBidPrice() {
        if (adContext != null) {
            adContext.onBidPrice(this);
        }
    }

    @Override
    protected void callbackLoaded() {
        if (adContext != null) {
            adContext.onReceiveAdSuccess(this);
        }
    }

    @Override
    protected void callbackLoadFailed(String msg) {
        if (adContext != null) {
            adContext.onReceiveAdFailed(this, msg);
        }
    }

    @Override
    protected void callbackShow() {
        if (adContext != null) {
            adContext.onShowAd(this);
        }
    }

    @Override
    protected void callbackClick() {
        if (adContext != null) {
            adContext.onClickAd(this);
        }
    }

    @Override
    protected void callbackClose() {
        if (adContext != null) {
            adContext.onCloseAd(this);
        }
    }

    /**
     * The overlay and the network may both report the close; only the first counts.
     */
    @Override
    public void notifyCloseAd() {
        if (isInterClose) {
            return;
        }
        isInterClose = true;
        if (fullScreenViewUtil != null) {
            fullScreenViewUtil.removeFullScreenView();
        }
        super.notifyCloseAd();
    }

    @Override
    public void addFullScreenView() {
        // Cleared before the overlay goes up, so the close of this show is not swallowed by the
        // flag left set by the previous one.
        isInterClose = false;
        if (fullScreenViewUtil == null) {
            // Created once and reused across shows.
            fullScreenViewUtil = new FullScreenViewUtil(ctx);
        }
        fullScreenViewUtil.addFullScreenView(new FullScreenViewUtil.FullScreenCloseListener() {
            @Override
            public void onTouchCloseAd() {
                notifyCloseAd();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        adContext = null;
    }
}
