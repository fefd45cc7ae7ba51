// Stand-in for Vungle's older (warren) SDK: initialization, and loads of placements that answer on the
// main looper with the run's fill (network "vungle"); playing a loaded one opens the plain ad, which
// ends completed on close.
package com.vungle.warren;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import stub.ads.StubAdActivity;
import stub.ads.StubAdSettings;
import stub.ads.StubAds;

public class Vungle {
    private static final Set<String> LOADED = new HashSet<>();
    private static Context context;

    public static boolean isInitialized() {
        return context != null;
    }

    public static void init(String appId, Context appContext, InitCallback callback) {
        context = appContext;
        StubAds.post(callback::onSuccess);
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        StubAds.post(() -> {
            if (StubAdSettings.fill("vungle")) {
                LOADED.add(placementId);
                callback.onAdLoad(placementId);
            } else {
                callback.onError(placementId, new IllegalStateException("no fill"));
            }
        });
    }

    public static boolean canPlayAd(String placementId) {
        return LOADED.contains(placementId);
    }

    public static void playAd(String placementId, AdConfig config, PlayAdCallback callback) {
        if (!LOADED.remove(placementId)) {
            callback.onError(placementId, new IllegalStateException(placementId + " is not loaded"));
            return;
        }
        boolean[] clicked = {false};
        StubAdActivity.show(context != null ? context : StubAds.application(), "Vungle video", new StubAdActivity.Listener() {
            @Override
            public void onShown() {
                callback.onAdStart(placementId);
            }

            @Override
            public void onClicked() {
                clicked[0] = true;
            }

            @Override
            public void onClosed() {
                // Completion is always reported as true here, while the real SDK reports whether
                // the video was played to the end.
                callback.onAdEnd(placementId, true, clicked[0]);
            }
        });
    }
}
