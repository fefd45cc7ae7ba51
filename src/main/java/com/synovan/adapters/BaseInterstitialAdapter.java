/*
 * Maps a rewarded video's lifecycle onto the controller's AdListenerCallback. The base class's
 * callback hooks forward bid, load, show, click and close events. A network subclass reports
 * playback through the notify methods, which pass start and close on through the base class's
 * notifyShowAd and notifyCloseAd. Two flags limit completion and close to one report per started
 * show.
 */
package com.synovan.adapters;

import android.content.Context;

import adlistener.AdListenerCallback;
import lorveno.AdPlatDistribConfig;
import lorveno.RewardAdzConfig;

/**
 * Rewarded-video adapter base: results and playback events go to the controller's
 * AdListenerCallback.
 */
public abstract class BaseInterstitialAdapter extends BaseAdapter {
    protected AdListenerCallback adListenerCallback;
    /** The adapter asks to be loaded anew once its ad is hidden. */
    protected boolean needOnHiddenReLoad = false;
    private boolean videoCompleted = false;
    /**
     * Starts true so that a close arriving before any start is dropped.
     */
    private boolean videoClosed = true;

    public BaseInterstitialAdapter(Context ctx, RewardAdzConfig adzConfig, AdPlatDistribConfig adPlatConfig, AdListenerCallback callback) {
        super(null, ctx, adzConfig, adPlatConfig);
        this.adListenerCallback = callback;
    }

    @Override
    protected void callbackBidPrice() {
        // The callback is null after finish, so any event that comes later is silently dropped.
        if (adListenerCallback != null) {
            adListenerCallback.onBidPrice(this);
        }
    }

    @Override
    protected void callbackLoaded() {
        if (adListenerCallback != null) {
            adListenerCallback.onVideoAdLoaded(this);
        }
    }

    @Override
    protected void callbackLoadFailed(String msg) {
        if (adListenerCallback != null) {
            adListenerCallback.onVideoAdFailedToLoad(this, msg);
        }
    }

    @Override
    protected void callbackShow() {
        if (adListenerCallback != null) {
            adListenerCallback.onVideoStarted(this);
        }
    }

    @Override
    protected void callbackClick() {
        if (adListenerCallback != null) {
            adListenerCallback.onVideoAdClicked(this);
        }
    }

    @Override
    protected void callbackClose() {
        if (adListenerCallback != null) {
            adListenerCallback.onVideoAdClosed(this);
        }
    }

    public void setNeedOnHiddenReLoad(boolean needOnHiddenReLoad) {
        this.needOnHiddenReLoad = needOnHiddenReLoad;
    }

    /**
     * Opens a new show by clearing both flags. For example, start, complete, complete gives one
     * onVideoCompleted, and the next start allows another.
     */
    public void notifyVideoStarted() {
        videoCompleted = false;
        videoClosed = false;
        notifyShowAd();
    }

    /**
     * Reported once per show, however often the network repeats it.
     */
    public void notifyVideoCompleted() {
        if (videoCompleted) {
            return;
        }
        videoCompleted = true;
        reportVideoCompleted();
        if (adListenerCallback != null) {
            adListenerCallback.onVideoCompleted(this);
        }
    }

    public void notifyVideoRewarded(String rewardName) {
        if (adListenerCallback != null) {
            adListenerCallback.onVideoRewarded(this, rewardName);
        }
    }

    /**
     * Passes only the first close after each start to notifyCloseAd.
     */
    public void notifyCloseVideoAd() {
        if (videoClosed) {
            return;
        }
        videoClosed = true;
        notifyCloseAd();
    }

    @Override
    public void finish() {
        super.finish();
        // Cleared after super.finish, so late network events no longer reach the controller.
        adListenerCallback = null;
    }
}
