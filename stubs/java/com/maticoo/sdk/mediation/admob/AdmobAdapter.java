// Stand-in for Maticoo's Google Mobile Ads mediation adapter; the project names it only to hand it
// the extras of its ad requests.
package com.maticoo.sdk.mediation.admob;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public class AdmobAdapter implements MediationExtrasReceiver {
}
