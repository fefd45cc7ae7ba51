// Stand-in for ReklamUp (custom)'s Google Mobile Ads mediation adapter; the project names it only to hand it
// the extras of its ad requests.
package com.reklamup.ads.custom;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public class AdmobCustomAdapter implements MediationExtrasReceiver {
}
