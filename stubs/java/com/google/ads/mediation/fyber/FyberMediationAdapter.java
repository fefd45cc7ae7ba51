// Stand-in for Fyber/DT's Google Mobile Ads mediation adapter; the project names it only to hand it
// the extras of its ad requests.
package com.google.ads.mediation.fyber;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public class FyberMediationAdapter implements MediationExtrasReceiver {
}
