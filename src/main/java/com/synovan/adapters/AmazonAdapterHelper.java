package com.synovan.adapters;

import android.content.Context;
import android.text.TextUtils;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;

import lorveno.AdzBaseConfig;

/**
 * Amazon bids in MAX: a slot whose config names Amazon slot ids (platform 820) hands them to the
 * MAX ad as a local extra, so MAX's Amazon adapter can bid with them.
 */
public class AmazonAdapterHelper {
    private static final String AMAZON_SLOTS = "amazon_slot_ids";
    private static final AmazonAdapterHelper instance = new AmazonAdapterHelper();

    public static AmazonAdapterHelper getInstance() {
        return instance;
    }

    public void addMaxAmazonBanner(Context context, AdzBaseConfig config, MaxAdView adView) {
        if (adView != null && hasAmazon(config)) {
            adView.setExtraParameter(AMAZON_SLOTS, config.amazonIds);
        }
    }

    public void addMaxAmazonInterstitial(Context context, AdzBaseConfig config, MaxInterstitialAd ad) {
        if (ad != null && hasAmazon(config)) {
            ad.setLocalExtraParameter(AMAZON_SLOTS, config.amazonIds);
        }
    }

    public void addMaxAmazonVideo(Context context, AdzBaseConfig config, MaxRewardedAd ad) {
        if (ad != null && hasAmazon(config)) {
            ad.setLocalExtraParameter(AMAZON_SLOTS, config.amazonIds);
        }
    }

    private boolean hasAmazon(AdzBaseConfig config) {
        return config != null && !TextUtils.isEmpty(config.amazonIds);
    }
}
