package com.alsatro.sdk.ads.adapter.topon;

import com.alsatro.sdk.ads.interfaces.nativead.BXFeedMaterial;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAd;
import com.thinkup.core.api.BaseAd;

/**
 * A BlueX native feed ad handed to TopOn's cache: the ad and its self-rendered material.
 */
public class TopOnNativeAd extends BaseAd {
    public final BXNativeAd nativeAd;
    public final BXFeedMaterial feedMaterial;
    /** Whether the network draws the ad itself; BlueX feed ads are drawn by the app (false). */
    public final boolean isNativeExpress;

    public TopOnNativeAd(BXNativeAd nativeAd, boolean isNativeExpress) {
        this.nativeAd = nativeAd;
        this.feedMaterial = nativeAd != null ? nativeAd.getNativeResponse() : null;
        this.isNativeExpress = isNativeExpress;
    }
}
