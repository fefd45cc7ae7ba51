/*
 * Pairs each placement kind with its lowercase MRAID string, which getValue returns.
 */
package com.alsatro.sdk.mraid;

/**
 * Placement types.
 */
public enum PlacementType {
    INLINE("inline"),
    INTERSTITIAL("interstitial");

    public final String value;

    PlacementType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
