package com.alsatro.sdk.ads.adapter.anythink;

import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.secmtp.sdk.core.api.ATBiddingNotice;

/**
 * The notice AnyThink keeps with a BlueX template ad's client-side bid.
 */
public class ATBiddingNoticeTemplate implements ATBiddingNotice {
    public final BXTemplateAd templateAd;
    public final String logTag;

    public ATBiddingNoticeTemplate(BXTemplateAd templateAd, String logTag) {
        this.templateAd = templateAd;
        this.logTag = logTag;
    }
}
