package com.alsatro.sdk.model;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;

/**
 * The loaded-ad handle given to the caller: price, expiry, material type, view and ready flag.
 * Each format overrides what it can do (show, listeners, bidding notices, destroy); the rest does
 * nothing.
 */
public abstract class LoadedAd implements BXTemplateAd {
    public boolean ready;
    public double price;
    /** Absolute expiry, ms since the epoch. */
    public long duration;
    /** Material type, e.g. 4 for a VAST video. */
    public int stage;
    public View view;

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public double getBidPrice() {
        return price;
    }

    @Override
    public long getAdValidTime() {
        return duration;
    }

    @Override
    public int getMaterialType() {
        return stage;
    }

    @Override
    public View getTemplateView() {
        return view;
    }

    @Override
    public void biddingSuccess(double ecpm) {
    }

    @Override
    public void biddingFailed(double winEcpm, int lossReason) {
    }

    @Override
    public void show(Activity activity, ViewGroup layoutContainer) {
    }

    @Override
    public void showRewardVideoAd(Activity activity) {
    }

    @Override
    public void showInteractionAd(Activity activity) {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void setTemplateAdListener(AdListener listener) {
    }

    @Override
    public void setRewardAdListener(RewardAdListener listener) {
    }

    @Override
    public void setInteractionAdListener(InteractionAdListener listener) {
    }
}
