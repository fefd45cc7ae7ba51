// Stand-in for BidMachine's auction result: the price (eCPM) and the creative.
package io.bidmachine.models;

public class AuctionResult {
    private final double price;
    private final String creativeId;

    public AuctionResult(double price, String creativeId) {
        this.price = price;
        this.creativeId = creativeId;
    }

    public double getPrice() {
        return price;
    }

    public String getCreativeId() {
        return creativeId;
    }

    /** The deal the bid was made under; the stand-in's open auctions have none. */
    public String getDeal() {
        return null;
    }

    @Override
    public String toString() {
        return "AuctionResult{price=" + price + ", creative=" + creativeId + "}";
    }
}
