/*
 * Holds mutable close-button placement settings: one of the seven position strings declared below,
 * an int size and offset, and whether the button may sit offscreen.
 */
package com.alsatro.sdk.mraid;

/**
 * Close button properties.
 */
public final class CloseButtonProperties {

    /**
     * {@code "top-left"|"top-right"|"center"|"bottom-left"|"bottom-right"|"top-center"|"bottom-center"}.
     */
    public String position;
    /**
     * The constructor leaves width and height at 0; DEFAULT_CLOSE_SIZE is not applied here.
     */
    public int width;
    public int height;
    public int offsetX;
    public int offsetY;
    public boolean allowOffscreen;

    public static final String POSITION_TOP_LEFT = "top-left";
    public static final String POSITION_TOP_RIGHT = "top-right";
    public static final String POSITION_CENTER = "center";
    public static final String POSITION_BOTTOM_LEFT = "bottom-left";
    public static final String POSITION_BOTTOM_RIGHT = "bottom-right";
    public static final String POSITION_TOP_CENTER = "top-center";
    public static final String POSITION_BOTTOM_CENTER = "bottom-center";
    public static final int DEFAULT_CLOSE_SIZE = 50;

    /**
     * Creates default close button properties: top-right, offscreen allowed.
     */
    public CloseButtonProperties() {
        this.position = POSITION_TOP_RIGHT;
        this.allowOffscreen = true;
    }

}
