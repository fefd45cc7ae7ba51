// Stand-in for Fyber (DT Exchange) Marketplace's ad request of a spot id.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdRequest {
    final String spotId;
    private double floorPrice;

    public InneractiveAdRequest(String spotId) {
        this.spotId = spotId;
    }

    public void setFloorPrice(double floorPrice) {
        this.floorPrice = floorPrice;
    }
}
