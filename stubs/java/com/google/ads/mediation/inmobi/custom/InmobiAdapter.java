// Stand-in for InMobi (custom)'s Google Mobile Ads mediation adapter; the project names it only to hand it
// the extras of its ad requests.
package com.google.ads.mediation.inmobi.custom;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public class InmobiAdapter implements MediationExtrasReceiver {
}
