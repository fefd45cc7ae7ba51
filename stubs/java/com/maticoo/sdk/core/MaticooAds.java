// Stand-in for Maticoo's SDK entry: the bidding token of a placement for server-side bidding.
package com.maticoo.sdk.core;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class MaticooAds {
    public static String getBiddingToken(String placementId, long timestamp) {
        return Base64.encodeToString(("maticoo:" + placementId + ":" + timestamp).getBytes(StandardCharsets.UTF_8),
                Base64.NO_WRAP);
    }
}
