// Stand-in for what LINE's FiveAd full-screen ads share: a load answers on the main looper with the
// run's fill (network "five"); a show opens the plain ad.
package com.five_corp.ad;

import android.app.Activity;

import stub.ads.StubAdActivity;
import stub.ads.StubAdSettings;
import stub.ads.StubAds;

abstract class FiveAdFullScreen implements FiveAdInterface {
    private final Activity activity;
    private final String label;
    private FiveAdLoadListener loadListener;
    private boolean loaded;

    FiveAdFullScreen(Activity activity, String label) {
        this.activity = activity;
        this.label = label;
    }

    public void setLoadListener(FiveAdLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void loadAdAsync() {
        StubAds.post(() -> {
            loaded = StubAdSettings.fill("five");
            if (loadListener == null) {
                return;
            }
            if (loaded) {
                loadListener.onFiveAdLoad(this);
            } else {
                loadListener.onFiveAdLoadError(this, FiveAdErrorCode.NO_AD);
            }
        });
    }

    /** Opens the ad; false (and an error to the event listener) when none is loaded. */
    public boolean showAd() {
        if (!loaded) {
            viewError(FiveAdErrorCode.INVALID_STATE);
            return false;
        }
        loaded = false;
        StubAdActivity.show(activity, label, new StubAdActivity.Listener() {
            @Override
            public void onShown() {
                shown();
            }

            @Override
            public void onClicked() {
                clicked();
            }

            @Override
            public void onClosed() {
                closed();
            }
        });
        return true;
    }

    abstract void shown();

    abstract void clicked();

    abstract void closed();

    abstract void viewError(FiveAdErrorCode code);
}
