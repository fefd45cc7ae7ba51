// Stand-in for Google Mobile Ads' mediation API: how a banner adapter reports its ad's events.
package com.google.android.gms.ads.mediation;

public interface MediationBannerAdCallback {
    void reportAdImpression();

    void reportAdClicked();

    void onAdClosed();
}
