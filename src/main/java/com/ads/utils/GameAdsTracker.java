package com.ads.utils;

import com.common.common.utils.PriceFormatter;
import com.jh.report.LevelReporter;
import com.jh.sdk.GameParamProvider;

import java.util.HashMap;

import lorveno.CallbackAdzConfig;

/**
 * Reports the status of the game's own ads (the NATIVE callback slot) to the event server: the
 * status code is the report type, with the scene and the game's ad id.
 */
public class GameAdsTracker {
    private static final GameAdsTracker instance = new GameAdsTracker();
    private Object pid;
    private CallbackAdzConfig config;

    public static GameAdsTracker getInstance() {
        return instance;
    }

    public void setAdConfig(Object pid, CallbackAdzConfig config) {
        this.pid = pid;
        this.config = config;
    }

    public void reportServer(String code, String scene, String id) {
        if (config == null) {
            return;
        }
        HashMap<String, Object> map = LevelReporter.newMediationAdsReportParamsMap(config);
        map.put("pid", pid);
        map.put("scene", scene);
        map.put("gameAdId", id);
        map.put("upType", PriceFormatter.toInt(code, 0));
        GameParamProvider.getInstance().reportEventSever(map);
    }
}
