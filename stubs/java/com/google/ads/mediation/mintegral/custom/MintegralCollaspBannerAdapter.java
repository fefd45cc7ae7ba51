// Stand-in for Mintegral (collapsible banner)'s Google Mobile Ads mediation adapter; the project names it only to hand it
// the extras of its ad requests.
package com.google.ads.mediation.mintegral.custom;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public class MintegralCollaspBannerAdapter implements MediationExtrasReceiver {
}
