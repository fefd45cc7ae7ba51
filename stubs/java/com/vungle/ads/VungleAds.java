// Stand-in for Vungle's SDK entry: init with the app id (answers on the main looper; an empty id fails)
// and the bidding token of this install for server-side bidding.
package com.vungle.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import stub.ads.StubAds;

public class VungleAds {
    public static void init(Context context, String appId, InitializationListener listener) {
        StubAds.post(() -> {
            if (appId == null || appId.isEmpty()) {
                listener.onError(new VungleError(6, "App id is missing"));
            } else {
                listener.onSuccess();
            }
        });
    }

    public static void getBiddingToken(Context context, BidTokenCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("stub.vungle", Context.MODE_PRIVATE);
        String id = prefs.getString("device", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device", id).apply();
        }
        String token = Base64.encodeToString(("vungle:" + id).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        StubAds.post(() -> callback.onBidTokenCollected(token));
    }
}
