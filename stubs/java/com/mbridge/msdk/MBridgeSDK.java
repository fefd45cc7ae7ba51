// Stand-in for Mintegral's (MBridge) SDK object: init with the app id and key answers on the main
// looper; it fails when either is empty.
package com.mbridge.msdk;

import android.content.Context;

import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.HashMap;
import java.util.Map;

import stub.ads.StubAds;

public class MBridgeSDK {
    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    public void init(Map<String, String> config, Context context, SDKInitStatusListener listener) {
        boolean ok = !isEmpty(config.get("appId")) && !isEmpty(config.get("appKey"));
        StubAds.post(() -> {
            if (ok) {
                listener.onInitSuccess();
            } else {
                listener.onInitFail("app id or key missing");
            }
        });
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
