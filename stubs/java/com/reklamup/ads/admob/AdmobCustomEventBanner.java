// Stand-in for ReklamUp (banner)'s Google Mobile Ads mediation adapter; the project names it only to hand it
// the extras of its ad requests.
package com.reklamup.ads.admob;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public class AdmobCustomEventBanner implements MediationExtrasReceiver {
}
