/*
 * Abstract base for rewarded adapters. It adds nothing of its own and passes every constructor
 * argument unchanged to InterstitialAdapterBase.
 */
package com.synovan.adapters;

import adlistener.AdContext;
import lorveno.AdPlatDistribConfig;
import lorveno.InterstitialAdzConfig;
import android.content.Context;


public abstract class RewardedAdapterBase extends InterstitialAdapterBase {
    public RewardedAdapterBase(Context ctx, InterstitialAdzConfig adPlatConfig, AdPlatDistribConfig adListener, AdContext adTrackerContext) {
        super(ctx, adPlatConfig, adListener, adTrackerContext);
    }
}
