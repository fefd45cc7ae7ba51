// Stand-in for Mintegral (rewarded)'s Google Mobile Ads mediation adapter; the project names it only to hand it
// the extras of its ad requests.
package com.mbrg.adapter.custom.rewardbetaadapter;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public class AdmobNewRewardVideoAdapter implements MediationExtrasReceiver {
}
