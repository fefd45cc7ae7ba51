// Stand-in for AppLovin MAX's loaded ad: its unit, format, the network that filled it and its revenue.
package com.applovin.mediation;

import com.applovin.mediation.nativeAds.MaxNativeAd;

public class MaxAd {
    private static int creatives;

    private final String adUnitId;
    private final MaxAdFormat format;
    private final String networkName;
    private final String networkPlacement;
    private final double revenue;
    private final String creativeId;
    private final MaxNativeAd nativeAd;

    /** A filled ad; revenue is the price of one impression (the eCPM / 1000). */
    public MaxAd(String adUnitId, MaxAdFormat format, String networkName, String networkPlacement, double revenue,
                 MaxNativeAd nativeAd) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.networkName = networkName;
        this.networkPlacement = networkPlacement;
        this.revenue = revenue;
        this.creativeId = networkName + "-" + (++creatives);
        this.nativeAd = nativeAd;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getNetworkPlacement() {
        return networkPlacement;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getRevenuePrecision() {
        return "exact";
    }

    public String getCreativeId() {
        return creativeId;
    }

    /** The demand source; the stand-in's ads come from no DSP. */
    public String getDspName() {
        return null;
    }

    public MaxNativeAd getNativeAd() {
        return nativeAd;
    }

    @Override
    public String toString() {
        return "MaxAd{" + format + ", " + adUnitId + ", " + networkName + ", revenue=" + revenue + "}";
    }
}
