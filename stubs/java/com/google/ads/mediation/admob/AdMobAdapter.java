// Stand-in for AdMob network's Google Mobile Ads mediation adapter; the project names it only to hand it
// the extras of its ad requests.
package com.google.ads.mediation.admob;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public class AdMobAdapter implements MediationExtrasReceiver {
}
