package com.synovan.adapters;

import android.content.Context;

import lorveno.AdPlatConfig;
import lorveno.AdListener2;
import callback.AdPlatCallback;

/**
 * Adds no behaviour; the constructor passes everything to InterstitialAdapterBase.
 */
public abstract class RewardedAdapterBase extends InterstitialAdapterBase {
    public RewardedAdapterBase(Context ctx, AdPlatConfig adPlatConfig, AdListener2 adListener, AdPlatCallback adTrackerContext) {
        super(ctx, adPlatConfig, adListener, adTrackerContext);
    }
}
