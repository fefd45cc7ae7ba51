// Stand-in for Mintegral's Google Mobile Ads mediation adapter; the project names it only to hand it
// the extras of its ad requests.
package com.google.ads.mediation.mintegral;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public class MintegralMediationAdapter implements MediationExtrasReceiver {
}
