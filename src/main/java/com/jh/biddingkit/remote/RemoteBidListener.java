package com.jh.biddingkit.remote;

import java.util.List;

import bidding.BidResult;

/**
 * The remote auction's answer: one result per bidder that bid (null or empty when none did).
 */
public interface RemoteBidListener {
    void onAuctionBack(List<BidResult> bidResults);
}
