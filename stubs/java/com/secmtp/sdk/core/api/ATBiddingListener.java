// Stand-in for AnyThink's listener of an adapter's client-side bid.
package com.secmtp.sdk.core.api;

public interface ATBiddingListener {
    void onC2SBiddingResultWithCache(ATBiddingResult result, BaseAd ad);
}
