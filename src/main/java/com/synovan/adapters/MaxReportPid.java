package com.synovan.adapters;

import com.ads.utils.MaxBiddingHelper;
import com.applovin.mediation.MaxAd;

import lorveno.AdzBaseConfig;

/**
 * The id a MAX fill's revenue is reported under: the MAX unit for MAX's own networks, else the
 * child placement that filled.
 */
public class MaxReportPid {
    public static String getReportPid(MaxAd ad, AdzBaseConfig config, boolean isBidding) {
        if (ad == null) {
            return "";
        }
        return MaxBiddingHelper.getInstance().getMaxBiddingReportPid(ad.getNetworkName(), ad.getNetworkPlacement(),
                config, ad.getAdUnitId(), isBidding);
    }
}
