/*
 * Wraps one cached ad together with its code ID, ad type, the extras from its loading session, and
 * the bid price and validity time read from the ad at construction. createTime is stamped once in
 * the constructor. used is the only mutable field. Readiness is asked of the wrapped ad on each
 * isReady call rather than stored.
 */
package com.alsatro.sdk.cache;

import com.alsatro.sdk.ad.BaseAd2;
import com.alsatro.sdk.ad3.AdType;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAd;

public class CacheEntry {
    public final String codeId;

    public final AdType adType;

    public final Object ad;

    public final double bidPrice;

    public final BaseAd2 extras;

    public final long createTime;

    public final long validTime;

    /**
     * Starts false and changes only through setUsed.
     */
    public boolean used;

    public CacheEntry(String codeId, AdType adType, Object ad, BaseAd2 extras) {
        this.codeId = codeId;
        this.adType = adType;
        this.ad = ad;
        this.extras = extras;

        this.createTime = System.currentTimeMillis();
        // An ad that is neither BXTemplateAd nor BXNativeAd keeps price 0.0 and validTime 0, and
        // isReady returns false for it.
        double price = 0.0d;
        long validMillis = 0L;
        if (ad instanceof BXTemplateAd) {
            BXTemplateAd st = (BXTemplateAd) ad;
            price = st.getBidPrice();
            validMillis = st.getAdValidTime();
        } else if (ad instanceof BXNativeAd) {
            BXNativeAd n = (BXNativeAd) ad;
            price = n.getBidPrice();
            validMillis = n.getAdValidTime();
        }
        this.bidPrice = price;
        this.validTime = validMillis;
        this.used = false;
    }

    public Object getAd() {
        return ad;
    }

    public AdType getAdType() {
        return adType;
    }

    public long getValidTime() {
        return validTime;
    }

    public BaseAd2 getExtras() {
        return extras;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCodeId() {
        return codeId;
    }

    public double getBidPrice() {
        return bidPrice;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    /**
     * A null stored code ID matches nothing, not even a null argument.
     */
    public boolean matchesCodeId(String codeId) {
        return this.codeId != null && this.codeId.equals(codeId);
    }

    /**
     * Delegates to the wrapped ad on every call, so the answer can change while the entry sits in
     * the cache.
     */
    public boolean isReady() {
        if (ad instanceof BXTemplateAd) {
            return ((BXTemplateAd) ad).isReady();
        } else if (ad instanceof BXNativeAd) {
            return ((BXNativeAd) ad).isReady();
        }
        return false;
    }
}
