// Stand-in for BidMachine's interstitial ad (see StubFullScreenAd).
package io.bidmachine.interstitial;

import android.content.Context;

import io.bidmachine.StubFullScreenAd;

public class InterstitialAd extends StubFullScreenAd<InterstitialAd> {
    public InterstitialAd(Context context) {
        super(context, "BidMachine interstitial");
    }

    public void load(InterstitialRequest request) {
        loadRequest(request);
    }
}
