// Stand-in for AppLovin's Google Mobile Ads mediation adapter; the project names it only to hand it
// the extras of its ad requests.
package com.applovin.mediation;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public class ApplovinAdapter implements MediationExtrasReceiver {
}
