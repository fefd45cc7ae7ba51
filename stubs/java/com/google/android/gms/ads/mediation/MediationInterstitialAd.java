// Stand-in for Google Mobile Ads' mediation API: an interstitial an adapter loaded.
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface MediationInterstitialAd {
    void showAd(Context context);
}
