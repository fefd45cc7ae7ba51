// Stand-in for PubMatic OpenWrap (rewarded)'s Google Mobile Ads mediation adapter; the project names it only to hand it
// the extras of its ad requests.
package com.google.ads.mediation.openwrap;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public class AdMobOpenWrapRewardedCustomEventAdapter implements MediationExtrasReceiver {
}
