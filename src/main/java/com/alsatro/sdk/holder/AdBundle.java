/*
 * Immutable grouping of an event handler, a session callback and, optionally, VAST inlines and
 * bids. The two-argument constructor leaves both lists null, so readers must check them for null.
 */
package com.alsatro.sdk.holder;

import com.alsatro.sdk.R.AdEventHandler;
import com.alsatro.sdk.R.AdSessionCallback;
import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.common.proto.AdData;

import java.util.List;

public class AdBundle {
    public final AdEventHandler tracker;
    public final AdSessionCallback placement;
    public final List<VAST.Ad.InLine> inLines;
    public final List<AdData.BidResponse.SeatBid.Bid> bids;

    public AdBundle(AdEventHandler tracker, AdSessionCallback placement) {
        this.tracker = tracker;
        this.placement = placement;
        this.inLines = null;
        this.bids = null;
    }

    public AdBundle(AdEventHandler tracker, AdSessionCallback placement, List<VAST.Ad.InLine> inLines, List<AdData.BidResponse.SeatBid.Bid> bids) {
        this.tracker = tracker;
        this.placement = placement;
        // The lists are stored as passed, not copied.
        this.inLines = inLines;
        this.bids = bids;
    }


}
