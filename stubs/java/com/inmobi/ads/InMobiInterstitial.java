// Stand-in for InMobi's interstitial: a load answers on the main looper with the run's fill and price
// (network "inmobi", the bid as eCPM); a show opens the plain ad, which unlocks the placement's reward
// on close.
package com.inmobi.ads;

import android.content.Context;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import stub.ads.StubAdActivity;
import stub.ads.StubAdSettings;
import stub.ads.StubAds;

public class InMobiInterstitial {
    private final Context context;
    private final long placementId;
    private final InterstitialAdEventListener listener;
    private AdMetaInfo info;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        StubAds.post(() -> {
            if (StubAdSettings.fill("inmobi")) {
                info = new AdMetaInfo(placementId + "-" + UUID.randomUUID(), StubAdSettings.price("inmobi"));
                listener.onAdFetchSuccessful(this, info);
                listener.onAdLoadSucceeded(this, info);
            } else {
                InMobiAdRequestStatus status = new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL, "No fill");
                listener.onAdFetchFailed(this, status);
                listener.onAdLoadFailed(this, status);
            }
        });
    }

    public boolean isReady() {
        return info != null;
    }

    public void show() {
        AdMetaInfo shown = info;
        if (shown == null) {
            listener.onAdDisplayFailed(this);
            return;
        }
        info = null;
        listener.onAdWillDisplay(this);
        StubAdActivity.show(context, "InMobi interstitial", new StubAdActivity.Listener() {
            @Override
            public void onShown() {
                listener.onAdDisplayed(InMobiInterstitial.this, shown);
            }

            @Override
            public void onClicked() {
                listener.onAdClicked(InMobiInterstitial.this, Collections.emptyMap());
            }

            // Every close here unlocks a reward, while the real SDK calls onRewardsUnlocked only
            // for rewarded placements.
            @Override
            public void onClosed() {
                Map<Object, Object> rewards = new HashMap<>();
                rewards.put("reward", 1);
                listener.onRewardsUnlocked(InMobiInterstitial.this, rewards);
                listener.onAdDismissed(InMobiInterstitial.this);
            }
        });
    }
}
