// Stand-in for Vungle's Google Mobile Ads mediation adapter; the project names it only to hand it
// the extras of its ad requests.
package com.vungle.mediation;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public class VungleAdapter implements MediationExtrasReceiver {
}
