// Stand-in for Mintegral's (MBridge) native handler: a load answers on the main looper with the run's
// fill (network "mintegral") and one campaign whose image the stand-in server serves; a registered
// view logs the impression and reports taps as clicks.
package com.mbridge.msdk.out;

import android.content.Context;
import android.view.View;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import stub.ads.StubAdSettings;
import stub.ads.StubAds;

public class MBNativeHandler {
    /** The image of the stand-in's native ads, served by the stand-in server. */
    static final String IMAGE_URL = "https://ad-assets.example/mintegral.png";

    private final Map<String, Object> properties;
    private NativeListener.NativeAdListener listener;
    private String requestId;

    public MBNativeHandler(Map<String, Object> properties, Context context) {
        this.properties = properties;
    }

    public static Map<String, Object> getNativeProperties(String placementId, String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("placement_id", placementId);
        properties.put("unit_id", unitId);
        return properties;
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        load(null);
    }

    void load(String bidToken) {
        StubAds.post(() -> {
            if (listener == null) {
                return;
            }
            if (StubAdSettings.fill("mintegral") && (bidToken == null || !bidToken.isEmpty())) {
                requestId = UUID.randomUUID().toString();
                listener.onAdLoaded(Collections.singletonList(new Campaign("Mintegral native ad",
                        "A plain stand-in ad", "Open", IMAGE_URL)), 2);
            } else {
                listener.onAdLoadError("no fill");
            }
        });
    }

    public void registerView(View view, Campaign campaign) {
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClick(campaign);
            }
        });
        if (listener != null) {
            listener.onLoggingImpression(1);
        }
    }

    public String getCreativeIdWithUnitId() {
        return requestId == null ? null : properties.get("unit_id") + "_" + requestId;
    }

    public void release() {
        listener = null;
    }
}
