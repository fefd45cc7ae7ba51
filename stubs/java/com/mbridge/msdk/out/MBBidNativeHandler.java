// Stand-in for Mintegral's (MBridge) native handler for bid tokens (see MBNativeHandler).
package com.mbridge.msdk.out;

import android.content.Context;

import java.util.Map;

public class MBBidNativeHandler extends MBNativeHandler {
    public MBBidNativeHandler(Map<String, Object> properties, Context context) {
        super(properties, context);
    }

    public static Map<String, Object> getNativeProperties(String placementId, String unitId) {
        return MBNativeHandler.getNativeProperties(placementId, unitId);
    }

    public void bidLoad(String bidToken) {
        load(bidToken == null ? "" : bidToken);
    }

    public void bidRelease() {
        release();
    }
}
