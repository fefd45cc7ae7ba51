// Stand-in for Maticoo's SDK entry: init with the app key answers on the main looper (an empty key
// fails); the bidding token of a placement for server-side bidding.
package com.maticoo.sdk.core;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import stub.ads.StubAds;

public class MaticooAds {
    public static void init(Context context, String appKey, InitCallback callback) {
        StubAds.post(() -> {
            if (appKey == null || appKey.isEmpty()) {
                callback.onError("App key is missing");
            } else {
                callback.onSuccess();
            }
        });
    }

    public static String getBiddingToken(String placementId, long timestamp) {
        return Base64.encodeToString(("maticoo:" + placementId + ":" + timestamp).getBytes(StandardCharsets.UTF_8),
                Base64.NO_WRAP);
    }
}
