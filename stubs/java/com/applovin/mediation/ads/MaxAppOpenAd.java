// Stand-in for AppLovin MAX's app-open ad (see MaxFullscreenAd); it shows over the running app.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAdFormat;

public class MaxAppOpenAd extends MaxFullscreenAd {
    public MaxAppOpenAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.APP_OPEN);
    }

    public void showAd() {
        show(null);
    }
}
