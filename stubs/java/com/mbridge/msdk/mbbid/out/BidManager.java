// Stand-in for Mintegral's (MBridge) client-side bidding: a bid answers on the main looper with the
// run's fill and price (network "mintegral"; in thousandths of the eCPM, as the adapters read it:
// 2500 = 2.5) and a token to load the ad with; the buyer uid is this install's, kept in the app's
// preferences.
package com.mbridge.msdk.mbbid.out;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import stub.ads.StubAdSettings;
import stub.ads.StubAds;

public class BidManager {
    private final String unitId;
    private BidListennning listener;

    public BidManager(String placementId, String unitId) {
        this.unitId = unitId;
    }

    public BidManager(BannerBidRequestParams params) {
        this(params.placementId, params.unitId);
    }

    public static String getBuyerUid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("stub.mintegral", Context.MODE_PRIVATE);
        String uid = prefs.getString("buyer_uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString("buyer_uid", uid).apply();
        }
        return uid;
    }

    public void setBidListener(BidListennning listener) {
        this.listener = listener;
    }

    public void bid() {
        StubAds.post(() -> {
            if (listener == null) {
                return;
            }
            if (StubAdSettings.fill("mintegral")) {
                listener.onSuccessed(new BidResponsed(String.valueOf(StubAdSettings.price("mintegral") * 1000),
                        unitId + ":" + UUID.randomUUID()));
            } else {
                listener.onFailed("no bid");
            }
        });
    }
}
