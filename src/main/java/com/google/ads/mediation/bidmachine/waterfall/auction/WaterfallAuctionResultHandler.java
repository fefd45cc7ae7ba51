/*
 * Accepts or rejects a BidMachine auction result for the waterfall flow by comparing its price
 * with the price carried in its deal string, then reports through the matching callback. The
 * untyped onHandle passes itself to AuctionHelper.handle, while the generic onHandle does the
 * check and picks the callback itself.
 */
package com.google.ads.mediation.bidmachine.waterfall.auction;

import compat.AuctionHelper;

import com.google.ads.mediation.bidmachine.common.PriceUtils;
import com.google.ads.mediation.bidmachine.common.auction.AuctionResultHandler;
import com.ads.utils.LogUtil;

import io.bidmachine.models.AuctionResult;
import io.bidmachine.utils.JMIl_2;

public class WaterfallAuctionResultHandler implements AuctionResultHandler {

    /**
     * Splits the deal on colons and parses its second part as the price; for deal "d:1.5", a
     * result price of 1.5 passes and 1.4 fails. A null deal, a deal with no colon, or a second
     * part that yields no price all return false, so the result is rejected.
     */
    private boolean isPriceHigherOrEqualDealPrice(
            AuctionResult result) {
        String deal = result.getDeal();
        Double dealPrice = null;
        if (deal != null) {
            String[] dealParts = deal.split(":");
            if (dealParts.length > 1) {
                dealPrice = PriceUtils.parsePrice(dealParts[1]);
            }
        }
        if (dealPrice == null) {
            return false;
        } else {
            return result.getPrice() >= dealPrice; // With waterfall auction check deal price
        }
    }

    @Override
    public void onHandle(Object mediationAd, AuctionResult auctionResult,
                         SuccessCallback successCallback) {

        AuctionHelper.handle(this, mediationAd, auctionResult, successCallback);
    }

    @Override
    public <MediationAdT> void onHandle(MediationAdT mediationAd,
                                        AuctionResult auctionResult,
                                        SuccessCallback<MediationAdT> successCallback,
                                        FailureCallback failureCallback) {
        LogUtil.LogDByAdMobDebug("WaterfallAuctionResultHandler onHandle");
        // A null result fails before any price check; with no failure callback the method just
        // returns.
        if (auctionResult == null) {
            if (failureCallback != null) {
                failureCallback.onFailure(JMIl_2.h("Auction result is null."));
            }
            return;
        }

        if (isPriceHigherOrEqualDealPrice(auctionResult)) {
            LogUtil.LogDByAdMobDebug("WaterfallAuctionResultHandler onHandle Success");

            // successCallback is called without a null check, so callers must always supply one.
            successCallback.onSuccess(mediationAd);
        } else {
            if (failureCallback != null) {
                LogUtil.LogDByAdMobDebug("WaterfallAuctionResultHandler onHandle fail");

                failureCallback.onFailure(JMIl_2.yByFR("Ad price is lower than deal price."));
            }
        }
    }

}
