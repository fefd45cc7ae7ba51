/*
 * Parses the "AdmobKV" custom parameter, a semicolon-separated list of "name:price" pairs, into
 * PriceTier objects, with each price divided by 1000. Validation is all-or-nothing. A null map, a
 * blank value, any malformed entry, a bad tier name, a duplicate name or a non-positive price
 * makes parse return null. Callers therefore get either a complete unmodifiable list or null.
 */
package com.ads.utils;

import app.bidding.PriceTier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AdmobTierParser {

    private static final double PRICE_SCALE = 1000d;

    private AdmobTierParser() {
    }

    public static List<PriceTier> parse(Map<String, String> customParams) {
        if (customParams == null) {
            return null;
        }

        String raw = customParams.get("AdmobKV");
        if (isEmpty(raw)) {
            return null;
        }

        // The -1 limit keeps trailing empty entries, so "T1:2000;" yields an empty last entry that
        // fails the two-field check and rejects the whole value.
        String[] entries = raw.split(";", -1);
        List<PriceTier> parsed = new ArrayList<>();
        Set<String> seenTierNames = new HashSet<>();

        for (String entry : entries) {
            String[] fields = entry.split(":", -1);
            if (fields.length != 2) {
                return null;
            }

            String tierName = fields[0] == null ? "" : fields[0].trim();
            String priceText = fields[1] == null ? "" : fields[1].trim();
            // Set.add returns false for a name already seen, so "T1:5;T1:6" is rejected rather
            // than merged.
            if (!isValidTier(tierName) || !seenTierNames.add(tierName)) {
                return null;
            }

            double rawPrice;
            try {
                rawPrice = Double.parseDouble(priceText);
            } catch (NumberFormatException ignored) {
                return null;
            }

            if (Double.isNaN(rawPrice) || Double.isInfinite(rawPrice) || rawPrice <= 0) {
                return null;
            }

            // Example: "T3:2500" gives 2.5. A positive input can still underflow to zero here (the
            // smallest positive double divided by 1000 is 0), hence the second check.
            double convertedPrice = rawPrice / PRICE_SCALE;
            if (convertedPrice <= 0) {
                return null;
            }

            parsed.add(new PriceTier(tierName, convertedPrice));
        }

        return parsed.isEmpty() ? null : Collections.unmodifiableList(new ArrayList<>(parsed));
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }

    /**
     * Accepts "T" followed by digits, with no leading zero and a value above zero. "T12" passes,
     * while "T012", "T0", "t1" and "T" fail; digits too large for an int fail through the caught
     * exception.
     */
    private static boolean isValidTier(String tierName) {
        if (tierName.length() < 2 || tierName.charAt(0) != 'T') {
            return false;
        }
        if (tierName.length() > 2 && tierName.charAt(1) == '0') {
            return false;
        }

        for (int i = 1; i < tierName.length(); i++) {
            if (!Character.isDigit(tierName.charAt(i))) {
                return false;
            }
        }

        try {
            return Integer.parseInt(tierName.substring(1)) > 0;
        } catch (NumberFormatException ignored) {
            return false;
        }
    }
}
