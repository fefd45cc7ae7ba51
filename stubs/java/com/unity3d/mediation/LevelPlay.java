// Stand-in for Unity LevelPlay's (ironSource) SDK entry: init with the app key answers on the main looper
// (an empty key fails); every shown ad's impression data goes to the impression listeners.
package com.unity3d.mediation;

import android.content.Context;

import com.unity3d.mediation.impression.LevelPlayImpressionData;
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.ads.StubAds;

public class LevelPlay {
    private static final List<LevelPlayImpressionDataListener> IMPRESSION_LISTENERS = new CopyOnWriteArrayList<>();

    public static void init(Context context, LevelPlayInitRequest request, LevelPlayInitListener listener) {
        StubAds.post(() -> {
            if (request.appKey == null || request.appKey.isEmpty()) {
                listener.onInitFailed(new LevelPlayInitError(508, "App key is missing"));
            } else {
                listener.onInitSuccess(new LevelPlayConfiguration());
            }
        });
    }

    public static void addImpressionDataListener(LevelPlayImpressionDataListener listener) {
        IMPRESSION_LISTENERS.add(listener);
    }

    static void impression(LevelPlayImpressionData data) {
        for (LevelPlayImpressionDataListener listener : IMPRESSION_LISTENERS) {
            listener.onImpressionSuccess(data);
        }
    }
}
