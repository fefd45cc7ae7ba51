// Stand-in for Mintegral (interstitial)'s Google Mobile Ads mediation adapter; the project names it only to hand it
// the extras of its ad requests.
package com.mbrg.adapter.custom.interstitialadapter;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public class MBridgeCustomAdapterInterstitial implements MediationExtrasReceiver {
}
