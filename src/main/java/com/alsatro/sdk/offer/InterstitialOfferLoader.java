/*
 * Holds the event handler and session callback given at construction or by a later attach. On each
 * show it hands them, with the bids and the caller's listener narrowed to an
 * InteractionAdListener, to a new dialog. Every call builds and shows a fresh dialog, so two calls
 * open two dialogs.
 */
package com.alsatro.sdk.offer;

import android.app.Activity;

import com.alsatro.sdk.R.AdEventHandler;
import com.alsatro.sdk.R.AdSessionCallback;
import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.interstitial.InterstitialImgDialog;
import com.alsatro.sdk.interstitial.RewardVideoDialog;
import com.alsatro.sdk.player.AdContext;

import java.util.List;

/**
 * Shows a loaded interstitial over the given Activity: VAST video offers in a RewardVideoDialog,
 * HTML offers in an InterstitialImgDialog.
 */
public class InterstitialOfferLoader implements AdContext {
    public AdEventHandler eventHandler;
    public AdSessionCallback sessionCallback;

    public InterstitialOfferLoader(AdEventHandler eventHandler, AdSessionCallback sessionCallback) {
        attach(eventHandler, sessionCallback);
    }

    @Override
    public void show(Activity activity, BXAdConfig adConfig, List<VAST.Ad.InLine> inLines, List<AdData.BidResponse.SeatBid.Bid> bids,
                     long requestTime, double price, String responseId, BXTemplateAd.BaseAdListener listener) {
        // A listener that is not an InteractionAdListener reaches the dialog as null.
        RewardVideoDialog dialog = new RewardVideoDialog(activity, price, responseId, interactionListener(listener), inLines, bids);
        // The handlers are set before show(), so they are in place when the dialog appears.
        dialog.setAdChainMetrics(eventHandler);
        dialog.setAdLoadCallback(sessionCallback);
        dialog.show();
    }

    @Override
    public void show(Activity activity, List<String> htmlList, List<AdData.BidResponse.SeatBid.Bid> bids, double price,
                     String responseId, BXTemplateAd.BaseAdListener listener) {
        InterstitialImgDialog dialog = new InterstitialImgDialog(activity, htmlList, bids, responseId, interactionListener(listener));
        dialog.setAdChainMetrics(eventHandler);
        dialog.setChainConfig(sessionCallback);
        dialog.show();
    }

    @Override
    public void attach(AdEventHandler eventHandler, AdSessionCallback sessionCallback) {
        // Replaces both values; only dialogs built by later show calls get the new ones.
        this.eventHandler = eventHandler;
        this.sessionCallback = sessionCallback;
    }

    public static BXTemplateAd.InteractionAdListener interactionListener(BXTemplateAd.BaseAdListener listener) {
        // A null listener, or any other listener kind, gives null, because instanceof is false for
        // null.
        return listener instanceof BXTemplateAd.InteractionAdListener ? (BXTemplateAd.InteractionAdListener) listener : null;
    }
}
