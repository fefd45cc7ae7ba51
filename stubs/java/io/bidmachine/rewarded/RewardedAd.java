// Stand-in for BidMachine's rewarded ad (see StubFullScreenAd); it rewards on close.
package io.bidmachine.rewarded;

import android.content.Context;

import io.bidmachine.StubFullScreenAd;

public class RewardedAd extends StubFullScreenAd<RewardedAd> {
    public RewardedAd(Context context) {
        super(context, "BidMachine rewarded");
    }

    public void load(RewardedRequest request) {
        loadRequest(request);
    }
}
