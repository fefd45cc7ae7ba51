package com.alsatro.sdk.mraid;

import android.content.pm.ActivityInfo;

/**
 * Orientation properties.
 */
public final class OrientationProperties {

    /**
     * If false, creative should stay in locked orientation.
     */
    public boolean allowOrientationChange;

    /**
     * one of: portrait, landscape, none.
     */
    public String forceOrientation;

    public static final String ORIENTATION_PORTRAIT = "portrait";
    public static final String ORIENTATION_LANDSCAPE = "landscape";
    public static final String ORIENTATION_NONE = "none";

    /**
     * Creates default orientation policy: change allowed, no forced orientation.
     */
    public OrientationProperties() {
        this.allowOrientationChange = true;
        this.forceOrientation = ORIENTATION_NONE;
    }

    /**
     * Maps orientation policy to an activity orientation.
     */
    public int toActivityOrientation() {
        // A forced orientation wins over allowOrientationChange; for example, "landscape" with
        // changes disallowed still gives LANDSCAPE.
        if (ORIENTATION_PORTRAIT.equals(forceOrientation)) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        if (ORIENTATION_LANDSCAPE.equals(forceOrientation)) {
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        // "none", null or unknown values reach here, because the comparisons are case-sensitive
        // and null-safe.
        if (allowOrientationChange) {
            return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
        // LOCKED keeps whatever orientation is current.
        return ActivityInfo.SCREEN_ORIENTATION_LOCKED;
    }
}
