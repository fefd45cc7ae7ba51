package com.alsatro.sdk.ads.adapter.anythink;

import com.alsatro.sdk.ads.interfaces.nativead.BXFeedMaterial;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAd;
import com.secmtp.sdk.core.api.BaseAd;

/**
 * A BlueX native feed ad handed to AnyThink's cache: the ad and its self-rendered material.
 */
public class ATNativeAd extends BaseAd {
    public final BXNativeAd nativeAd;
    public final BXFeedMaterial feedMaterial;
    /** Whether the network draws the ad itself; BlueX feed ads are drawn by the app (false). */
    public final boolean isNativeExpress;

    public ATNativeAd(BXNativeAd nativeAd, boolean isNativeExpress) {
        this.nativeAd = nativeAd;
        this.feedMaterial = nativeAd != null ? nativeAd.getNativeResponse() : null;
        this.isNativeExpress = isNativeExpress;
    }
}
