package com.google.ads.mediation.bidmachine;

import android.os.Bundle;

/**
 * Reads the values the BidMachine AdMob adapter is given.
 */
public final class BidMachineUtils {

    private BidMachineUtils() {
    }

    /**
     * The value of key as a string, or null when the bundle is null or has no such key.
     */
    public static String getString(Bundle bundle, String key) {
        if (bundle == null) {
            return null;
        }
        Object value = bundle.get(key);
        return value == null ? null : String.valueOf(value);
    }
}
