// Stand-in for PremiumAds's Google Mobile Ads mediation adapter; the project names it only to hand it
// the extras of its ad requests.
package net.premiumads.sdk.adapter;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public class PremiumAdsAdapter implements MediationExtrasReceiver {
}
