/*
 * Holds a platform ID and its maximum floor price. The setter ignores negative prices and keeps
 * the previous value, which starts at 0.
 */
package app.bidding;

public class FloorConfig {
    private double maxFloorPrice;
    private int platID;

    public double getMaxFloorPrice() {
        return maxFloorPrice;
    }

    public int getPlatID() {
        return platID;
    }

    public void setMaxFloorPrice(double maxFloorPrice) {
        if (maxFloorPrice >= 0) {
            this.maxFloorPrice = maxFloorPrice;
        }
    }

    public void setPlatID(int platID) {
        this.platID = platID;
    }
}
