package compat;

import com.google.ads.mediation.bidmachine.common.auction.AuctionResultHandler;

import io.bidmachine.models.AuctionResult;

/**
 * The three-argument onHandle of an AuctionResultHandler: the four-argument one without a failure
 * callback.
 */
public final class AuctionHelper {

    private AuctionHelper() {
    }

    @SuppressWarnings("unchecked")
    public static void handle(AuctionResultHandler handler, Object mediationAd, AuctionResult auctionResult,
                              AuctionResultHandler.SuccessCallback successCallback) {
        handler.onHandle(mediationAd, auctionResult, successCallback, null);
    }
}
