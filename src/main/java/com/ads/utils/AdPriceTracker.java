package com.ads.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The latest best cached price per ad type, as each round fills.
 */
public class AdPriceTracker {
    private static final AdPriceTracker instance = new AdPriceTracker();
    private final Map<Integer, Double> prices = new HashMap<>();

    public static AdPriceTracker getInstance() {
        return instance;
    }

    public synchronized void addAdPrice(int adzType, double price) {
        prices.put(adzType, price);
    }
}
