package com.alsatro.sdk.ads.adapter.anythink;

import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAd;
import com.secmtp.sdk.core.api.ATBiddingNotice;

/**
 * The notice AnyThink keeps with a BlueX native ad's client-side bid.
 */
public class ATBiddingNoticeNative implements ATBiddingNotice {
    public final BXNativeAd nativeAd;

    public ATBiddingNoticeNative(BXNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}
