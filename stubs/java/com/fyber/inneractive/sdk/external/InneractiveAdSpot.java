// Stand-in for Fyber (DT Exchange) Marketplace's ad spot: a request answers on the main looper with
// the run's fill (network "fyber") and selects the spot's unit controller, which then shows the ad.
package com.fyber.inneractive.sdk.external;

import java.util.UUID;

import stub.ads.StubAdSettings;
import stub.ads.StubAds;

public class InneractiveAdSpot {
    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot spot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot spot, InneractiveErrorCode errorCode);
    }

    private InneractiveMediationName mediationName;
    private InneractiveUnitController controller;
    private RequestListener requestListener;
    private boolean ready;
    private boolean destroyed;
    private String creativeId;

    InneractiveAdSpot() {
    }

    public void setMediationName(InneractiveMediationName mediationName) {
        this.mediationName = mediationName;
    }

    public void addUnitController(InneractiveUnitController controller) {
        this.controller = controller;
        controller.spot = this;
    }

    public void setRequestListener(RequestListener requestListener) {
        this.requestListener = requestListener;
    }

    public void requestAd(InneractiveAdRequest request) {
        StubAds.post(() -> {
            if (destroyed || requestListener == null) {
                return;
            }
            if (controller != null && StubAdSettings.fill("fyber")) {
                ready = true;
                creativeId = request.spotId + "-" + UUID.randomUUID();
                requestListener.onInneractiveSuccessfulAdRequest(this);
            } else {
                requestListener.onInneractiveFailedAdRequest(this, InneractiveErrorCode.NO_FILL);
            }
        });
    }

    public InneractiveUnitController getSelectedUnitController() {
        return ready ? controller : null;
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    /** Marks the ad as used by its show; false when there is none to show. */
    boolean take() {
        if (!isReady()) {
            return false;
        }
        ready = false;
        return true;
    }

    ImpressionData impressionData() {
        return new ImpressionData(creativeId);
    }

    public void destroy() {
        destroyed = true;
        requestListener = null;
    }
}
