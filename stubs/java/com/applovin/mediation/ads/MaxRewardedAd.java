// Stand-in for AppLovin MAX's rewarded ad, one per ad unit (see MaxFullscreenAd).
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAdFormat;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends MaxFullscreenAd {
    private static final Map<String, MaxRewardedAd> INSTANCES = new HashMap<>();

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.REWARDED);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId) {
        return INSTANCES.computeIfAbsent(adUnitId, MaxRewardedAd::new);
    }
}
