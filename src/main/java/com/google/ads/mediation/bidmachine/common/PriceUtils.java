package com.google.ads.mediation.bidmachine.common;

/**
 * Prices as the adapter is given them, in text.
 */
public final class PriceUtils {

    private PriceUtils() {
    }

    /**
     * The price in value, or null when value is null, empty or not a number.
     */
    public static Double parsePrice(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Double.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
