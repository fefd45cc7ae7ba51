// Stand-in for TopOn's (ThinkUp) result of an adapter's client-side bid.
package com.thinkup.core.api;

public class TUBiddingResult {
    final boolean success;
    final double price;
    final String token;
    final TUAdConst.CURRENCY currency;
    final String errorMessage;

    private TUBiddingResult(boolean success, double price, String token, TUAdConst.CURRENCY currency, String errorMessage) {
        this.success = success;
        this.price = price;
        this.token = token;
        this.currency = currency;
        this.errorMessage = errorMessage;
    }

    public static TUBiddingResult success(double price, String token, TUBiddingNotice notice, TUAdConst.CURRENCY currency) {
        // The notice is dropped, so the adapter never hears whether its bid won or lost.
        return new TUBiddingResult(true, price, token, currency, null);
    }

    public static TUBiddingResult fail(String errorMessage) {
        return new TUBiddingResult(false, 0, null, null, errorMessage);
    }

    @Override
    public String toString() {
        return success ? price + " " + currency + " (" + token + ")" : "failed: " + errorMessage;
    }
}
