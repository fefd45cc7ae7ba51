package com.alsatro.sdk.ads.adapter.topon;

import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.thinkup.core.api.TUBiddingNotice;

/**
 * The notice TopOn keeps with a BlueX template ad's client-side bid.
 */
public class BiddingNoticeTemplate implements TUBiddingNotice {
    public final BXTemplateAd templateAd;
    public final String logTag;

    public BiddingNoticeTemplate(BXTemplateAd templateAd, String logTag) {
        this.templateAd = templateAd;
        this.logTag = logTag;
    }
}
