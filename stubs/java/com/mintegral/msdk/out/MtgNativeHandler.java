// Stand-in for Mintegral's older native handler: a load answers on the main looper with the run's
// fill (network "mintegral") and one campaign; a registered view logs the impression and reports taps.
package com.mintegral.msdk.out;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.ads.StubAdSettings;
import stub.ads.StubAds;

public class MtgNativeHandler {
    private final List<NativeListener.Template> templates = new ArrayList<>();
    private NativeListener.NativeAdListener listener;

    public MtgNativeHandler(Map<String, Object> properties, Context context) {
    }

    public static Map<String, Object> getNativeProperties(String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("unit_id", unitId);
        return properties;
    }

    public void addTemplate(NativeListener.Template template) {
        templates.add(template);
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        StubAds.post(() -> {
            if (listener == null) {
                return;
            }
            if (StubAdSettings.fill("mintegral")) {
                // Always one campaign, whatever ad count the template asks for.
                listener.onAdLoaded(Collections.singletonList(new Campaign()), templates.isEmpty() ? 2 : templates.get(0).id);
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
            // Logs the impression on registration, not once the view is on screen as in
            // Mintegral's SDK.
            listener.onLoggingImpression(1);
        }
    }
}
