// Stand-in for Maticoo's ids of an ad (placement and request).
package com.zmaticoo.sdk.base.common;

public class MaticooIds {
    private final String placementId;
    private final String requestId;

    public MaticooIds(String placementId, String requestId) {
        this.placementId = placementId;
        this.requestId = requestId;
    }

    @Override
    public String toString() {
        return "MaticooIds{" + placementId + ", " + requestId + "}";
    }
}
