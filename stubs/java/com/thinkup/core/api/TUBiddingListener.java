// Stand-in for TopOn's (ThinkUp) listener of an adapter's client-side bid.
package com.thinkup.core.api;

public interface TUBiddingListener {
    void onC2SBiddingResultWithCache(TUBiddingResult result, BaseAd ad);
}
