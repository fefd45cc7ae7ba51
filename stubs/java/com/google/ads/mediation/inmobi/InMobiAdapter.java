// Stand-in for InMobi's Google Mobile Ads mediation adapter; the project names it only to hand it
// the extras of its ad requests.
package com.google.ads.mediation.inmobi;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public class InMobiAdapter implements MediationExtrasReceiver {
}
