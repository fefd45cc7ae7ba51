package com.synovan.adapters;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;

import java.util.HashMap;

import lorveno.AdPlatDistribConfig;

/**
 * What the MAX adapters hand MAX with a request: the floor the waterfall or the bid asks for, and
 * whether MAX may retry a failed load on its own (the platform's closeAutoRetry 0 forbids it); and
 * the kind of show reported with the revenue.
 */
public class InterstitialConfigUtils {
    private static final String FLOOR_PRICE = "floor_price";
    private static final String DISABLE_AUTO_RETRIES = "disable_auto_retries";

    public static void setIntBackFloorPriceToMax(MaxInterstitialAd ad, double floorPrice) {
        if (ad != null && floorPrice > 0) {
            ad.setLocalExtraParameter(FLOOR_PRICE, floorPrice);
        }
    }

    public static void setVideoBackFloorPriceToMax(MaxRewardedAd ad, double floorPrice) {
        if (ad != null && floorPrice > 0) {
            ad.setLocalExtraParameter(FLOOR_PRICE, floorPrice);
        }
    }

    public static void setHotSplashBackFloorPriceToMax(MaxAppOpenAd ad, double floorPrice) {
        if (ad != null && floorPrice > 0) {
            ad.setLocalExtraParameter(FLOOR_PRICE, floorPrice);
        }
    }

    public static void setBannerBackFloorPriceToMax(MaxAdView view, double floorPrice) {
        if (view != null && floorPrice > 0) {
            view.setExtraParameter(FLOOR_PRICE, String.valueOf(floorPrice));
        }
    }

    /**
     * The native loader of MAX takes no floor.
     */
    public static void setNativeBackFloorPriceToMax(MaxNativeAdLoader loader, double floorPrice) {
    }

    public static void setInterstitialAutoRetry(int reqOpzRule, HashMap<String, String> customParams, MaxInterstitialAd ad,
                                                AdPlatDistribConfig platConfig, String adzCode) {
        if (ad != null && platConfig != null) {
            ad.setLocalExtraParameter(DISABLE_AUTO_RETRIES, platConfig.closeAutoRetry == 0);
        }
    }

    public static void setVideoAutoRetry(int reqOpzRule, HashMap<String, String> customParams, MaxRewardedAd ad,
                                         AdPlatDistribConfig platConfig, String adzCode) {
        if (ad != null && platConfig != null) {
            ad.setLocalExtraParameter(DISABLE_AUTO_RETRIES, platConfig.closeAutoRetry == 0);
        }
    }

    /**
     * 2 for an ad that filled after its request had timed out, 1 for a reloaded ad, else 0.
     */
    public static int getShowType(int reqOpzRule, int reLoadTime, boolean isTimeOutSuccess) {
        if (isTimeOutSuccess) {
            return 2;
        }
        return reLoadTime > 0 ? 1 : 0;
    }
}
