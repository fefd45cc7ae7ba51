// Stand-in for Pangle's bidding token request (the ad exchange it is for).
package com.bytedance.sdk.openadsdk.api.bidding;

public class PAGBiddingRequest {
    private String adxId;

    public void setAdxId(String adxId) {
        this.adxId = adxId;
    }

    @Override
    public String toString() {
        return "adx=" + adxId;
    }
}
