// Stand-in for Mintegral (interstitial video)'s Google Mobile Ads mediation adapter; the project names it only to hand it
// the extras of its ad requests.
package com.mbrg.adapter.custom.interstitialvideoanativedapter;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public class MBridgeCustomAdapterInterstitialVideoNative implements MediationExtrasReceiver {
}
