/*
 * Callbacks that deliver an ad request's result: the received bids, the parsed VAST inline ads, or
 * a failure reason.
 */
package com.alsatro.sdk.ad2;

import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.common.proto.AdData;

import java.util.List;

public interface AdResponseListener {

    void onBidsReceived(List<AdData.BidResponse.SeatBid.Bid> bids);

    void onVastAdsReceived(List<VAST.Ad.InLine> inlines);

    void onFailed(String reason);

}
