// Stand-in for LINE/Five (interstitial)'s Google Mobile Ads mediation adapter; the project names it only to hand it
// the extras of its ad requests.
package com.five_corp.googleads;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public class FiveGADCustomEventInterstitialAd implements MediationExtrasReceiver {
}
