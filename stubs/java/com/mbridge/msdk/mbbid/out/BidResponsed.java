// Stand-in for Mintegral's (MBridge) bid answer: the price (eCPM, as text) and the token to load the
// ad with; the notices of the auction's outcome are logged.
package com.mbridge.msdk.mbbid.out;

import android.content.Context;
import android.util.Log;

public class BidResponsed {
    private final String price;
    private final String bidToken;

    public BidResponsed(String price, String bidToken) {
        this.price = price;
        this.bidToken = bidToken;
    }

    public String getPrice() {
        return price;
    }

    public String getBidToken() {
        return bidToken;
    }

    public void sendWinNotice(Context context) {
        Log.d("Mintegral", "bid " + bidToken + " won at " + price);
    }

    public void sendLossNotice(Context context, BidLossCode code) {
        Log.d("Mintegral", "bid " + bidToken + " lost: " + code);
    }

    @Override
    public String toString() {
        return "BidResponsed{price=" + price + ", token=" + bidToken + "}";
    }
}
