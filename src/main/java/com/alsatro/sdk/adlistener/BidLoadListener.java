/*
 * Receives the result of a bid load: the bids taken from a bid response, or an InnerError.
 */
package com.alsatro.sdk.adlistener;

import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.common.proto.AdData;

import java.util.List;

public interface BidLoadListener {
    void onBidsReceived(List<AdData.BidResponse.SeatBid.Bid> bids);

    void onError(InnerError error);
}
