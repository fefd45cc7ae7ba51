// Stand-in for Mintegral's (MBridge) banner size.
package com.mbridge.msdk.out;

public class BannerSize {
    private final int type;
    private final int width;
    private final int height;

    public BannerSize(int type, int width, int height) {
        this.type = type;
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return "BannerSize{" + type + ", " + width + "x" + height + "}";
    }
}
