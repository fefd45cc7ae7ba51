// Stand-in for BidMachine's Google Mobile Ads mediation adapter; the project names it only to hand it
// the extras of its ad requests.
package com.google.ads.mediation.bidmachine;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public class BidMachineMediationAdapter implements MediationExtrasReceiver {
}
