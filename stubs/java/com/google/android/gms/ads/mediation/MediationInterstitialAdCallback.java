// Stand-in for Google Mobile Ads' mediation API: how an interstitial adapter reports its ad's events.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationInterstitialAdCallback {
    void onAdOpened();

    void reportAdImpression();

    void reportAdClicked();

    void onAdClosed();

    void onAdFailedToShow(AdError error);
}
