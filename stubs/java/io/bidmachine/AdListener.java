// Stand-in for BidMachine's ad listener.
package io.bidmachine;

import io.bidmachine.utils.BMError;

public interface AdListener<AdType> {
    void onAdLoaded(AdType ad);

    void onAdLoadFailed(AdType ad, BMError error);

    void onAdImpression(AdType ad);

    void onAdClicked(AdType ad);

    void onAdExpired(AdType ad);

    void onAdShowFailed(AdType ad, BMError error);
}
