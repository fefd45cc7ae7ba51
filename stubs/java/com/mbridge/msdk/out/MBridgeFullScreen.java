// Stand-in for what Mintegral's (MBridge) full-screen handlers share: a load answers on the main
// looper with the run's fill (network "mintegral"); a show opens the plain ad, and closing it ends the
// video (a rewarded one completes, which rewards).
package com.mbridge.msdk.out;

import android.content.Context;

import java.util.UUID;

import stub.ads.StubAdActivity;
import stub.ads.StubAdSettings;
import stub.ads.StubAds;

public class MBridgeFullScreen {
    /** What a handler tells its listener. */
    public interface Events {
        void loaded(MBridgeIds ids);

        void loadFailed(MBridgeIds ids, String message);

        void shown(MBridgeIds ids);

        void showFailed(MBridgeIds ids, String message);

        void clicked(MBridgeIds ids);

        void closed(MBridgeIds ids);
    }

    private final Context context;
    private final String label;
    private final String placementId;
    private final String unitId;
    private MBridgeIds ids;
    private String requestId;
    private boolean ready;

    public MBridgeFullScreen(Context context, String label, String placementId, String unitId) {
        this.context = context;
        this.label = label;
        this.placementId = placementId;
        this.unitId = unitId;
        this.ids = new MBridgeIds(placementId, unitId, "");
    }

    /** Loads the ad, or the ad a bid won (bidToken; null for a plain load). */
    public void load(String bidToken, Events events) {
        ids = new MBridgeIds(placementId, unitId, bidToken == null ? "" : bidToken);
        StubAds.post(() -> {
            if (StubAdSettings.fill("mintegral") && (bidToken == null || !bidToken.isEmpty())) {
                requestId = UUID.randomUUID().toString();
                ready = true;
                events.loaded(ids);
            } else {
                events.loadFailed(ids, "no fill");
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getCreativeIdWithUnitId() {
        return requestId == null ? null : unitId + "_" + requestId;
    }

    public void show(Events events) {
        if (!ready) {
            events.showFailed(ids, "ad not ready");
            return;
        }
        ready = false;
        StubAdActivity.show(context, label, new StubAdActivity.Listener() {
            @Override
            public void onShown() {
                events.shown(ids);
            }

            @Override
            public void onClicked() {
                events.clicked(ids);
            }

            @Override
            public void onClosed() {
                events.closed(ids);
            }
        });
    }
}
