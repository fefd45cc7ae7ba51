// Stand-in for Pangle (custom event)'s Google Mobile Ads mediation adapter; the project names it only to hand it
// the extras of its ad requests.
package com.google.ads.mediation.pangle.customevent;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public class PangleCustomEvent implements MediationExtrasReceiver {
}
