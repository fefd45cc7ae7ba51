package com.jh.sdk;

import android.text.TextUtils;

import com.common.common.utils.AppInitHelper;

import java.util.HashMap;

import app.ads.bridge.StatisticFilter;

/**
 * The game state the ad reports carry (mode, level, difficulty, the scene a slot showed for), and
 * the way they leave the app: the mediation's event reports and its new-style ad events both go
 * through the statistics entry.
 */
public class GameParamProvider {
    private static final String EVENT_ADS_REPORT = "jh_ads_report";
    private static final GameParamProvider instance = new GameParamProvider();

    public static GameParamProvider getInstance() {
        return instance;
    }

    public HashMap<String, Object> getGameParam() {
        HashMap<String, Object> params = new HashMap<>();
        StatisticFilter filter = StatisticFilter.getInstance();
        params.put("mode_level", filter.getModeLevel());
        if (filter.getModeDifficulty() != -1) {
            params.put("mode_difficulty", filter.getModeDifficulty());
        }
        String levelName = filter.getGameLevelName();
        if (!TextUtils.isEmpty(levelName)) {
            params.put("mode_level_name", levelName);
        }
        return params;
    }

    public HashMap<String, Object> getGameParam(String adzCode) {
        HashMap<String, Object> params = getGameParam();
        params.put("adz_code", adzCode);
        return params;
    }

    /**
     * The game state plus the scene the slot was asked for.
     */
    public HashMap<String, Object> getGameValueParam(String adzCode) {
        HashMap<String, Object> params = getGameParam();
        if (!TextUtils.isEmpty(adzCode)) {
            params.put("scene", DauShowAdsManager.getInstance().getCurrentShowAdsCode(adzCode));
        }
        return params;
    }

    public void reportEventSever(HashMap<String, Object> params) {
        AppInitHelper.reportEvent(EVENT_ADS_REPORT, params, 1);
    }

    /**
     * Same report, sent at once rather than batched.
     */
    public void reportEventSeverRealTime(HashMap<String, Object> params) {
        AppInitHelper.reportEvent(EVENT_ADS_REPORT, params, 1, 4);
    }

    public void reportAdNewEvent(String eventId, HashMap<String, Object> params, int flag) {
        AppInitHelper.reportEvent(eventId, params, flag, 4);
    }
}
