// Stand-in for AppLovin MAX's native ad assets.
package com.applovin.mediation.nativeAds;

public class MaxNativeAd {
    private final String title;
    private final float mediaContentAspectRatio;

    public MaxNativeAd(String title, float mediaContentAspectRatio) {
        this.title = title;
        this.mediaContentAspectRatio = mediaContentAspectRatio;
    }

    public String getTitle() {
        return title;
    }

    public float getMediaContentAspectRatio() {
        return mediaContentAspectRatio;
    }
}
