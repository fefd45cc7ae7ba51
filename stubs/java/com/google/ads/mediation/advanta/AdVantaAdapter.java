// Stand-in for AdVanta's Google Mobile Ads mediation adapter; the project names it only to hand it
// the extras of its ad requests.
package com.google.ads.mediation.advanta;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;
import com.google.android.gms.ads.mediation.customevent.CustomEvent;

public class AdVantaAdapter implements MediationExtrasReceiver, CustomEvent {
}
