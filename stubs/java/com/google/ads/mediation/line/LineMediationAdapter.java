// Stand-in for LINE/Five's Google Mobile Ads mediation adapter; the project names it only to hand it
// the extras of its ad requests.
package com.google.ads.mediation.line;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public class LineMediationAdapter implements MediationExtrasReceiver {
}
