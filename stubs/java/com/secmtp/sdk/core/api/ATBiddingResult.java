// Stand-in for AnyThink's result of an adapter's client-side bid.
package com.secmtp.sdk.core.api;

public class ATBiddingResult {
    final boolean success;
    final double price;
    final String token;
    final ATAdConst.CURRENCY currency;
    final String errorMessage;

    private ATBiddingResult(boolean success, double price, String token, ATAdConst.CURRENCY currency, String errorMessage) {
        this.success = success;
        this.price = price;
        this.token = token;
        this.currency = currency;
        this.errorMessage = errorMessage;
    }

    /**
     * The notice argument is dropped and never stored, so nothing is ever told whether this bid
     * won or lost; AnyThink keeps the notice it is handed with a successful bid so that it can
     * tell the adapter the bid's outcome later.
     */
    public static ATBiddingResult success(double price, String token, ATBiddingNotice notice, ATAdConst.CURRENCY currency) {
        return new ATBiddingResult(true, price, token, currency, null);
    }

    public static ATBiddingResult fail(String errorMessage) {
        return new ATBiddingResult(false, 0, null, null, errorMessage);
    }

    @Override
    public String toString() {
        return success ? price + " " + currency + " (" + token + ")" : "failed: " + errorMessage;
    }
}
