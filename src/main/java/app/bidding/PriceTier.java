/*
 * Pairs a tier label with its price. It also carries a mutable request key, set later through
 * setRequestKey.
 */
package app.bidding;

public final class PriceTier {
    public static final String CUSTOM_PARAM_KEY = "AdmobKV";
    public static final String FLOW_GROUP_CUSTOM_PARAM_KEY = "AdmobKVExplore";
    public static final int NO_REQUEST_KEY = 0;
    private final String tier;
    private final double price;
    /**
     * Starting at 0 matches NO_REQUEST_KEY, so a new tier reports no request key until one is set.
     */
    private int requestKey = 0;

    public PriceTier(String tier, double price) {
        this.tier = tier;
        this.price = price;
    }

    public double getPrice() {
        return price;
    }

    public int getRequestKey() {
        return requestKey;
    }

    public String getTier() {
        return tier;
    }

    public void setRequestKey(int requestKey) {
        this.requestKey = requestKey;
    }
}
