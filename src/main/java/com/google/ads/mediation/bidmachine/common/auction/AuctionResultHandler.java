package com.google.ads.mediation.bidmachine.common.auction;

import io.bidmachine.models.AuctionResult;
import io.bidmachine.utils.BMError;

/**
 * Decides whether the ad of a BidMachine auction result may be handed to AdMob.
 */
public interface AuctionResultHandler {

    interface SuccessCallback<MediationAdT> {
        void onSuccess(MediationAdT mediationAd);
    }

    interface FailureCallback {
        void onFailure(BMError error);
    }

    /**
     * As the four-argument form, with no failure callback.
     */
    void onHandle(Object mediationAd, AuctionResult auctionResult, SuccessCallback successCallback);

    <MediationAdT> void onHandle(MediationAdT mediationAd,
                                 AuctionResult auctionResult,
                                 SuccessCallback<MediationAdT> successCallback,
                                 FailureCallback failureCallback);
}
