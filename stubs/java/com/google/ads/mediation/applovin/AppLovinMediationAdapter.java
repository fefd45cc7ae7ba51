// Stand-in for AppLovin's Google Mobile Ads mediation adapter; the project names it only to hand it
// the extras of its ad requests.
package com.google.ads.mediation.applovin;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public class AppLovinMediationAdapter implements MediationExtrasReceiver {
}
