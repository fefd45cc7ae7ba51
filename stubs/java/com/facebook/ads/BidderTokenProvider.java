// Stand-in for Meta Audience Network's bidder token: this install's, kept in the app's preferences.
package com.facebook.ads;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class BidderTokenProvider {
    public static String getBidderToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("stub.meta", Context.MODE_PRIVATE);
        String token = prefs.getString("bidder_token", null);
        if (token == null) {
            token = "meta-" + UUID.randomUUID();
            prefs.edit().putString("bidder_token", token).apply();
        }
        return token;
    }
}
