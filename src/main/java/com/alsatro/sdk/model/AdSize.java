/*
 * Immutable pixel width and height pair; DEFAULT is the 320x50 banner. Values are stored as given,
 * with no check for zero or negatives.
 */
package com.alsatro.sdk.model;

/**
 * 广告尺寸，单位：像素
 */
public class AdSize {
    /** 标准 Banner 320x50 */
    public static final AdSize DEFAULT = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
