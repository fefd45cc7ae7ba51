// Stand-in for Moloco's loaded ad.
package com.moloco.sdk.publisher;

public class MolocoAd {
    private final String adUnitId;

    public MolocoAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public String toString() {
        return "MolocoAd{" + adUnitId + "}";
    }
}
