/*
 * Contract for showing a full-screen ad. One show takes VAST video InLines and one takes HTML
 * pages, and each also takes bids, price, response id and listener. attach supplies the event
 * handler and session callback that InterstitialOfferLoader and RewardOfferLoader pass to the
 * pages opened by later shows.
 */
package com.alsatro.sdk.player;

import android.app.Activity;

import com.alsatro.sdk.R.AdEventHandler;
import com.alsatro.sdk.R.AdSessionCallback;
import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.common.proto.AdData;

import java.util.List;

/**
 * Shows a loaded full-screen ad (video from VAST InLines, or HTML pages) for BaseAd3.
 */
public interface AdContext {

    void show(Activity activity, BXAdConfig adConfig, List<VAST.Ad.InLine> inLines, List<AdData.BidResponse.SeatBid.Bid> bids,
              long requestTime, double price, String responseId, BXTemplateAd.BaseAdListener listener);

    void show(Activity activity, List<String> htmlList, List<AdData.BidResponse.SeatBid.Bid> bids, double price,
              String responseId, BXTemplateAd.BaseAdListener listener);

    void attach(AdEventHandler eventHandler, AdSessionCallback sessionCallback);
}
