package com.jh.controllers;

import android.content.Context;

import com.synovan.adapters.BaseAdapter;

/**
 * The icon slot's controller base: requests go through a runnable so a pending one is replaced,
 * and the slot's bidders are set up with initBid.
 */
public class BaseIconController extends BaseController {
    protected volatile boolean requestEnabled = true;

    protected final Runnable DelayRequestAdRunnable = new Runnable() {
        @Override
        public void run() {
            requestAdapters();
        }
    };

    protected void initBid(Context context) {
        setBidConfig();
    }

    public void onAdFailedToLoad(BaseAdapter adapter, String msg) {
        super.onAdFailedToLoad(adapter);
    }

    public void reportPlatformIconClick() {
        reportPlatformClick();
    }

    /**
     * Hides the icon ad on screen.
     */
    public void close() {
        if (mShowAdapter != null) {
            mShowAdapter.finish();
            mShowAdapter = null;
        }
    }
}
