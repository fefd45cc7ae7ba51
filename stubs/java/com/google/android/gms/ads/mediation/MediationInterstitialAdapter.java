// Stand-in for Google Mobile Ads' older mediation API: an interstitial adapter.
package com.google.android.gms.ads.mediation;

public interface MediationInterstitialAdapter {
}
