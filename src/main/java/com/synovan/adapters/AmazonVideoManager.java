package com.synovan.adapters;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;

import lorveno.AdzBaseConfig;

/**
 * Amazon bids in AdMob: a slot whose config names Amazon slot ids hands them to the AdMob request
 * as custom targeting, as AmazonAdapterHelper does for MAX.
 */
public class AmazonVideoManager {
    private static final String AMAZON_SLOTS = "amazon_slot_ids";
    private static final AmazonVideoManager instance = new AmazonVideoManager();

    public static AmazonVideoManager getInstance() {
        return instance;
    }

    public void addAmazonBundle(Context context, AdzBaseConfig config, AdRequest.Builder builder, String admobUnionId) {
        if (builder != null && config != null && !TextUtils.isEmpty(config.amazonIds)) {
            builder.addCustomTargeting(AMAZON_SLOTS, config.amazonIds);
        }
    }
}
