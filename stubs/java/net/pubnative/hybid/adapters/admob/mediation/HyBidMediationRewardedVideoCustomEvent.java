// Stand-in for Verve HyBid (rewarded)'s Google Mobile Ads mediation adapter; the project names it only to hand it
// the extras of its ad requests.
package net.pubnative.hybid.adapters.admob.mediation;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public class HyBidMediationRewardedVideoCustomEvent implements MediationExtrasReceiver {
}
