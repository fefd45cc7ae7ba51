// Stand-in for Pangle's bidding token callback.
package com.bytedance.sdk.openadsdk.api.init;

public interface PAGBidCallback {
    void onBiddingTokenCollected(String token);

    void onBiddingTokenFailed(PAGBidError error);
}
