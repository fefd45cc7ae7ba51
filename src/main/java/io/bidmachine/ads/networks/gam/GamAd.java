/*
 * Abstract base for GAM ads that hands the request, format and callback unchanged to AdBase's
 * constructor.
 */
package io.bidmachine.ads.networks.gam;

import androidx.annotation.NonNull;

import io.bidmachine.AdsFormat;

public abstract class GamAd extends AdBase {
    
    public GamAd(@NonNull AdRequest2 adRequest, @NonNull AdsFormat adsFormat, @NonNull AdCallback adCallback) {
        super(adRequest, adsFormat, adCallback);
    }
}
