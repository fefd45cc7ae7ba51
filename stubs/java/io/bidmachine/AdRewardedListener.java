// Stand-in for BidMachine's rewarded ad listener.
package io.bidmachine;

public interface AdRewardedListener<AdType> {
    void onAdRewarded(AdType ad);
}
