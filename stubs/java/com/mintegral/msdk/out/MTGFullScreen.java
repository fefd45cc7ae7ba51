// Stand-in for what Mintegral's older full-screen handlers share: a load answers on the main looper
// with the run's fill (network "mintegral"); a show opens the plain ad.
package com.mintegral.msdk.out;

import android.content.Context;

import stub.ads.StubAdActivity;
import stub.ads.StubAdSettings;
import stub.ads.StubAds;

public class MTGFullScreen {
    private final Context context;
    private final String label;
    private boolean ready;

    public MTGFullScreen(Context context, String label) {
        this.context = context;
        this.label = label;
    }

    /** Loads; loaded or failed runs on the main looper. */
    public void load(Runnable loaded, java.util.function.Consumer<String> failed) {
        StubAds.post(() -> {
            if (StubAdSettings.fill("mintegral")) {
                ready = true;
                loaded.run();
            } else {
                failed.accept("no fill");
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** Shows the loaded ad; false when none is loaded. */
    public boolean show(StubAdActivity.Listener listener) {
        if (!ready) {
            return false;
        }
        ready = false;
        StubAdActivity.show(context, label, listener);
        return true;
    }
}
