// Stand-in for Google Mobile Ads' mediation API: an adapter that takes extras from ad requests.
package com.google.android.gms.ads.mediation;

public interface MediationExtrasReceiver {
}
