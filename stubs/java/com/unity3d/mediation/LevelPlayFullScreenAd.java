// Stand-in for what Unity LevelPlay's (ironSource) full-screen ads share: a load answers on the main
// looper with the run's fill and price (network "levelplay"); a show opens the plain ad and hands its
// impression data to LevelPlay's impression listeners.
package com.unity3d.mediation;

import android.app.Activity;

import com.unity3d.mediation.impression.LevelPlayImpressionData;

import java.util.UUID;

import stub.ads.StubAdActivity;
import stub.ads.StubAdSettings;
import stub.ads.StubAds;

public abstract class LevelPlayFullScreenAd {
    private final String adUnitId;
    private final String format;
    private LevelPlayAdInfo loaded;

    protected LevelPlayFullScreenAd(String adUnitId, String format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void loadAd() {
        StubAds.post(() -> {
            if (StubAdSettings.fill("levelplay")) {
                loaded = new LevelPlayAdInfo(format, "ironSource", adUnitId, "ironSource " + format,
                        StubAdSettings.price("levelplay") / 1000, UUID.randomUUID().toString());
                onLoaded(loaded);
            } else {
                onLoadFailed(LevelPlayAdError.NO_FILL);
            }
        });
    }

    public boolean isAdReady() {
        return loaded != null;
    }

    public void showAd(Activity activity) {
        LevelPlayAdInfo info = loaded;
        if (info == null) {
            onDisplayFailed(LevelPlayAdError.NOT_READY, null);
            return;
        }
        loaded = null;
        StubAdActivity.show(activity, "LevelPlay " + format, new StubAdActivity.Listener() {
            @Override
            public void onShown() {
                onDisplayed(info);
                // Precision is always BID in this stub, while LevelPlay gives other precisions for
                // revenue that does not come from a bid.
                LevelPlay.impression(new LevelPlayImpressionData(adUnitId, info.getAdNetwork(), info.getRevenue(), "BID"));
            }

            @Override
            public void onClicked() {
                LevelPlayFullScreenAd.this.onClicked(info);
            }

            @Override
            public void onClosed() {
                LevelPlayFullScreenAd.this.onClosed(info);
            }
        });
    }

    protected abstract void onLoaded(LevelPlayAdInfo info);

    protected abstract void onLoadFailed(LevelPlayAdError error);

    protected abstract void onDisplayed(LevelPlayAdInfo info);

    protected abstract void onDisplayFailed(LevelPlayAdError error, LevelPlayAdInfo info);

    protected abstract void onClicked(LevelPlayAdInfo info);

    protected abstract void onClosed(LevelPlayAdInfo info);
}
