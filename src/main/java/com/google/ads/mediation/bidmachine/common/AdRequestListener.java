package com.google.ads.mediation.bidmachine.common;

/**
 * Receives the BidMachine request a request builder factory has built.
 */
public interface AdRequestListener<AdRequestT> {

    void onSuccess(AdRequestT adRequest);
}
