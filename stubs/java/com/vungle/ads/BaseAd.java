// Stand-in for what Vungle's ads share: a load (of a placement, or of the ad server-side bidding won,
// given as its markup) answers on the main looper with the run's fill (network "vungle").
package com.vungle.ads;

import android.content.Context;

import java.util.UUID;

import stub.ads.StubAdSettings;
import stub.ads.StubAds;

public abstract class BaseAd {
    final Context context;
    final String placementId;
    BaseAdListener listener;
    private String creativeId;
    private boolean loaded;

    BaseAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void load() {
        load(null);
    }

    public void load(String adMarkup) {
        StubAds.post(() -> {
            if (StubAdSettings.fill("vungle") && (adMarkup == null || !adMarkup.isEmpty())) {
                creativeId = placementId + "-" + UUID.randomUUID();
                loaded = true;
                onLoaded();
                if (listener != null) {
                    listener.onAdLoaded(this);
                }
            } else if (listener != null) {
                listener.onAdFailedToLoad(this, VungleError.NO_FILL);
            }
        });
    }

    void onLoaded() {
    }

    public boolean canPlayAd() {
        return loaded;
    }

    /** Takes the loaded ad for showing; false (and a play error to the listener) when there is none. */
    boolean take() {
        if (!loaded) {
            if (listener != null) {
                listener.onAdFailedToPlay(this, VungleError.AD_NOT_LOADED);
            }
            return false;
        }
        loaded = false;
        return true;
    }

    public String getCreativeId() {
        return creativeId;
    }
}
