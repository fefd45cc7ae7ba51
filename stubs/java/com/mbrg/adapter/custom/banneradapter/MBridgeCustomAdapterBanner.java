// Stand-in for Mintegral (banner)'s Google Mobile Ads mediation adapter; the project names it only to hand it
// the extras of its ad requests.
package com.mbrg.adapter.custom.banneradapter;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public class MBridgeCustomAdapterBanner implements MediationExtrasReceiver {
}
