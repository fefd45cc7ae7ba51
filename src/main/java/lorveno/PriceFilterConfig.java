/*
 * Price filter settings that AdzBaseConfig stores per key in priceFilterMap: a rate, a maximum
 * price and a list of invalid price strings, with plain getters and setters.
 */
package lorveno;

import java.util.ArrayList;
import java.util.List;

// Price filtering configuration
public class PriceFilterConfig {
    private double rate;
    private double maxPrice;
    private List<String> InvalidPrice = new ArrayList<>();

    public PriceFilterConfig() {
    }

    public List<String> getInvalidPrice() {
        return InvalidPrice;
    }

    public double getMaxPrice() {
        return maxPrice;
    }

    public double getRate() {
        return rate;
    }

    /**
     * Stores the given list itself, so later changes by the caller show up here. A null argument
     * leaves the field null, and getInvalidPrice then returns null.
     */
    public void setInvalidPrice(List<String> invalidPrice) {
        this.InvalidPrice = invalidPrice;
    }

    public void setMaxPrice(double maxPrice) {
        this.maxPrice = maxPrice;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    @Override
    public String toString() {
        return "PriceFilterConfig{" +
                "rate=" + rate +
                ", maxPrice=" + maxPrice +
                ", InvalidPrice=" + InvalidPrice +
                '}';
    }
}
