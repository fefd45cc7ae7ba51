package com.jh.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * What a MAX fill says about its auction: the bids that took part, the second prices, and the
 * platform the fill is priced under.
 */
public class MaxPriceBean {
    private final int priceAdzPlat;
    private final int platId;
    private final List<HashMap<String, Object>> maxPriceSuccessPlat = new ArrayList<>();
    private double secondBidPrice;
    private double secondBidPriceBackUp;

    public MaxPriceBean(int priceAdzPlat, int platId) {
        this.priceAdzPlat = priceAdzPlat;
        this.platId = platId;
    }

    public List<HashMap<String, Object>> getMaxPriceSuccessPlat() {
        return maxPriceSuccessPlat;
    }

    public double getSecondBidPrice() {
        return secondBidPrice;
    }

    public double getSecondBidPriceBackUp() {
        return secondBidPriceBackUp;
    }

    public int getPriceAdzPlat() {
        return priceAdzPlat;
    }
}
