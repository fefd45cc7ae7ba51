// Stand-in for Pangle's SDK entry: initialization (which succeeds for an app id) and the bidding
// token of this install for server-side bidding, both answered on the main looper.
package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.bytedance.sdk.openadsdk.api.bidding.PAGBiddingRequest;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import stub.ads.StubAds;

public class PAGSdk {
    public interface PAGInitCallback {
        void success();

        void fail(int code, String message);
    }

    /**
     * Here any non-empty app id succeeds with no server call.
     */
    public static void init(Context context, PAGConfig config, PAGInitCallback callback) {
        StubAds.post(() -> {
            if (config.appId == null || config.appId.isEmpty()) {
                callback.fail(4000, "app id is empty");
            } else {
                callback.success();
            }
        });
    }

    public static void getBiddingToken(Context context, PAGBiddingRequest request, PAGBidCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("stub.pangle", Context.MODE_PRIVATE);
        String id = prefs.getString("device", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device", id).apply();
        }
        // Unlike Pangle's, this token is just Base64 of the request and a saved install id.
        String token = Base64.encodeToString(("pangle:" + request + ":" + id).getBytes(StandardCharsets.UTF_8),
                Base64.NO_WRAP);
        StubAds.post(() -> callback.onBiddingTokenCollected(token));
    }
}
