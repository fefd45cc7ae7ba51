/*
 * Each show first writes the play data and the listener into the target page's static preset. It
 * then packs the held handlers into an AdBundle, stores it in ObjectRegistry and puts the returned
 * id into the intent before starting the page. Both the static data and the registry entry are
 * therefore in place before startActivity launches the page. The handlers come from the
 * constructor or the latest attach, and pending keeps only the newest bundle.
 */
package com.alsatro.sdk.offer;

import android.app.Activity;
import android.content.Intent;

import com.alsatro.sdk.R.AdEventHandler;
import com.alsatro.sdk.R.AdSessionCallback;
import com.alsatro.sdk.ads.adtype.reward.ui.RewardImgPlayActivity;
import com.alsatro.sdk.ads.adtype.reward.ui.RewardVideoPlayActivity;
import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.holder.AdBundle;
import com.alsatro.sdk.holder.ObjectRegistry;
import com.alsatro.sdk.player.AdContext;

import java.util.List;

/**
 * Shows a loaded rewarded ad: VAST video offers in RewardVideoPlayActivity, HTML offers in
 * RewardImgPlayActivity. The metrics handlers travel to the page through ObjectRegistry under the
 * request id the intent carries; the listener and play data through the pages' static presets.
 */
public class RewardOfferLoader implements AdContext {
    public AdEventHandler eventHandler;
    public AdSessionCallback sessionCallback;
    /** Kept here while the page starts: the registry holds it only weakly. */
    public AdBundle pending;

    public RewardOfferLoader(AdEventHandler eventHandler, AdSessionCallback sessionCallback) {
        attach(eventHandler, sessionCallback);
    }

    @Override
    public void show(Activity activity, BXAdConfig adConfig, List<VAST.Ad.InLine> inLines, List<AdData.BidResponse.SeatBid.Bid> bids,
                     long requestTime, double price, String responseId, BXTemplateAd.BaseAdListener listener) {
        // The preset is static, so a later show replaces these values whichever page then reads
        // them.
        RewardVideoPlayActivity.presetRewardConfig(price, responseId, rewardListener(listener));
        // The video bundle also carries the InLines and bids, and it replaces any earlier pending
        // bundle.
        pending = new AdBundle(eventHandler, sessionCallback, inLines, bids);
        Intent intent = new Intent(activity, RewardVideoPlayActivity.class);
        intent.putExtra(RewardVideoPlayActivity.EXTRA_REQUEST_ID, ObjectRegistry.store(pending));
        activity.startActivity(intent);
    }

    @Override
    public void show(Activity activity, List<String> htmlList, List<AdData.BidResponse.SeatBid.Bid> bids, double price,
                     String responseId, BXTemplateAd.BaseAdListener listener) {
        RewardImgPlayActivity.setPlayData(htmlList, bids, price, responseId, rewardListener(listener));
        // The HTML bundle holds only the handlers, because the pages and bids already went through
        // setPlayData above.
        pending = new AdBundle(eventHandler, sessionCallback);
        Intent intent = new Intent(activity, RewardImgPlayActivity.class);
        intent.putExtra(RewardImgPlayActivity.REQUEST_ID_EXTRA, ObjectRegistry.store(pending));
        activity.startActivity(intent);
    }

    @Override
    public void attach(AdEventHandler eventHandler, AdSessionCallback sessionCallback) {
        // Only show calls made after this one use the new handlers.
        this.eventHandler = eventHandler;
        this.sessionCallback = sessionCallback;
    }

    public static BXTemplateAd.RewardAdListener rewardListener(BXTemplateAd.BaseAdListener listener) {
        // A null listener, or a listener that is not a RewardAdListener, gives null.
        return listener instanceof BXTemplateAd.RewardAdListener ? (BXTemplateAd.RewardAdListener) listener : null;
    }
}
