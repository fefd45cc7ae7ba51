/*
 * Picks the first bid from a list and classifies it: selectBid returns null for a null or empty
 * list, and otherwise wraps the bid with its markup, a VIDEO or IMAGE format and an expiry in
 * milliseconds in an immutable SelectedBid.
 */
package com.alsatro.sdk.bid;

import androidx.annotation.Nullable;

import com.alsatro.sdk.common.proto.AdData;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class BidResponseUtils {

    public enum AdFormat {
        VIDEO,
        IMAGE;

        /**
         * Returns a new array on each call, so a caller can change it without affecting other
         * callers.
         */
        public static AdFormat[] allFormats() {
            return new AdFormat[]{VIDEO, IMAGE};
        }
    }

    public static List<AdData.BidResponse.SeatBid.Bid> validBids(List<AdData.BidResponse.SeatBid.Bid> bids) {
        // A non-empty list is returned as the same object, not a copy.
        return (bids == null || bids.isEmpty()) ? Collections.emptyList() : bids;
    }

    public static AdData.BidResponse.SeatBid.Bid firstBid(List<AdData.BidResponse.SeatBid.Bid> bids) {
        List<AdData.BidResponse.SeatBid.Bid> list = validBids(bids);
        return list.isEmpty() ? null : list.get(0);
    }

    public static boolean isVastMarkup(String adm) {
        // Case-insensitive substring test: markup containing "<VAST version=..." counts as VAST.
        // The adm argument must not be null.
        return adm.toLowerCase(Locale.ROOT).contains("<vast");
    }

    @Nullable
    public static SelectedBid selectBid(List<AdData.BidResponse.SeatBid.Bid> bids) {
        AdData.BidResponse.SeatBid.Bid bid = firstBid(bids);
        if (bid == null) {
            return null;
        }
        String adm = bid.getAdm();
        // The exp value in seconds becomes milliseconds in int arithmetic; for example 300 becomes
        // 300000. Values above 2147483 wrap around.
        int exp = bid.getExp() * 1000;
        boolean isVast = isVastMarkup(adm);
        return new SelectedBid(bid, adm, isVast ? AdFormat.VIDEO : AdFormat.IMAGE, exp);
    }

    public static final class SelectedBid {
        public final AdData.BidResponse.SeatBid.Bid bid;
        public final String adm;
        public final AdFormat adFormat;
        public final int expiryMillis;

        public SelectedBid(AdData.BidResponse.SeatBid.Bid bid, String adm, AdFormat adFormat, int expiryMillis) {
            this.bid = bid;
            this.adm = adm;
            this.adFormat = adFormat;
            this.expiryMillis = expiryMillis;
        }

        public String getAdm() {
            return this.adm;
        }

        public AdData.BidResponse.SeatBid.Bid getBid() {
            return this.bid;
        }

        public int getExpiryMillis() {
            return this.expiryMillis;
        }

        public AdFormat getAdFormat() {
            return this.adFormat;
        }
    }
}
