// Stand-in for AdVanta's ad configuration: the ad units the app gives it to serve locally.
package com.adv.advanta.net.config;

import java.util.HashSet;
import java.util.Set;

public class AdvantaConfigManager {
    private static final Set<String> LOCAL_AD_UNITS = new HashSet<>();

    public static synchronized void initLocalAdConfig(Set<String> adUnits) {
        LOCAL_AD_UNITS.clear();
        if (adUnits != null) {
            LOCAL_AD_UNITS.addAll(adUnits);
        }
    }
}
