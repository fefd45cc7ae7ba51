// Stand-in for BidMachine's auction result: the price (eCPM in thousandths), the creative and the deal
// it was bought under ("<id>:<deal price>").
package io.bidmachine.models;

public class AuctionResult {
    private final double price;
    private final String creativeId;
    private final String deal;

    public AuctionResult(double price, String creativeId, String deal) {
        this.price = price;
        this.creativeId = creativeId;
        this.deal = deal;
    }

    public double getPrice() {
        return price;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getDeal() {
        return deal;
    }

    @Override
    public String toString() {
        return "AuctionResult{price=" + price + ", creative=" + creativeId + ", deal=" + deal + "}";
    }
}
