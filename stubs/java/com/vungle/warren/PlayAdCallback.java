// Stand-in for Vungle's older (warren) play callback.
package com.vungle.warren;

public interface PlayAdCallback {
    void onAdStart(String placementId);

    void onAdEnd(String placementId, boolean completed, boolean clicked);

    void onError(String placementId, Throwable error);
}
