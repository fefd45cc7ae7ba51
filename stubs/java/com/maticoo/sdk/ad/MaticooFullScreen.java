// Stand-in for what Maticoo's full-screen ads share, one per placement: a load (of a placement, or of
// the request server-side bidding won) answers on the main looper with the run's fill (network
// "maticoo"); a show opens the plain ad over the running app.
package com.maticoo.sdk.ad;

import com.zmaticoo.sdk.base.common.MaticooIds;
import com.zmaticoo.sdk.flow.model.ComponentError;

import java.util.HashMap;
import java.util.Map;

import stub.ads.StubAdActivity;
import stub.ads.StubAdSettings;
import stub.ads.StubAds;

public class MaticooFullScreen {
    /** What the ad tells the placement's listener. */
    public interface Events {
        void loaded(MaticooIds ids);

        void loadFailed(MaticooIds ids, ComponentError error);

        void shown(MaticooIds ids);

        void showFailed(MaticooIds ids, ComponentError error);

        void clicked(MaticooIds ids);

        void closed(MaticooIds ids);
    }

    private final String label;
    private final Map<String, MaticooIds> ready = new HashMap<>();

    public MaticooFullScreen(String label) {
        this.label = label;
    }

    public void load(String placementId, String requestId, Events events) {
        MaticooIds ids = new MaticooIds(placementId, requestId);
        StubAds.post(() -> {
            if (StubAdSettings.fill("maticoo") && (requestId == null || !requestId.isEmpty())) {
                ready.put(placementId, ids);
                events.loaded(ids);
            } else {
                events.loadFailed(ids, ComponentError.NO_FILL);
            }
        });
    }

    public boolean isReady(String placementId) {
        return ready.containsKey(placementId);
    }

    public void destroy(String placementId) {
        ready.remove(placementId);
    }

    public void show(String placementId, Events events) {
        MaticooIds ids = ready.remove(placementId);
        if (ids == null) {
            events.showFailed(new MaticooIds(placementId, null), ComponentError.NOT_READY);
            return;
        }
        StubAdActivity.show(StubAds.application(), label, new StubAdActivity.Listener() {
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
