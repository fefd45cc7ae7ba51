// Stand-in for Mintegral's older SDK entry: its configuration, initialization and preloading.
package com.mintegral.msdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MIntegralSDK {
    private Map<String, String> configuration;

    public Map<String, String> getMTGConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("app_id", appId);
        map.put("app_key", appKey);
        return map;
    }

    public void init(Map<String, String> configuration, Context context) {
        this.configuration = configuration;
    }

    /** Preloads the ads of the given unit; the stand-in's ads load on demand, so nothing is kept. */
    public void preload(Map<String, Object> properties) {
    }
}
