// Stand-in for BidMachine (waterfall)'s Google Mobile Ads mediation adapter; the project names it only to hand it
// the extras of its ad requests.
package com.google.ads.mediation.bidmachine.waterfall;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public class BidMachineWaterfallAdapter implements MediationExtrasReceiver {
}
