/*
 * Offers two static builders that copy a slot config's fields into a report map. One uses
 * camel-case keys and includes the reserved fields; the other uses snake-case keys and adds a
 * platform id. A null config gives an empty map. handleAdsLevel counts calls per key in shared
 * preferences and sends an event when the new count appears in the online parameter's
 * comma-separated list.
 */
package com.jh.report;

import android.text.TextUtils;

import com.common.common.AppConfig2;
import com.common.common.utils.AppInitHelper;
import com.common.common.utils.SharedPreferencesUtil;

import java.util.HashMap;

import lorveno.AdzBaseConfig;

/**
 * The slot fields every mediation report carries, and level events: a count kept per key
 * ("inters_show_level" …) that is reported when it reaches one of the levels the online
 * parameter of the same name lists ("3,5,10").
 */
public class LevelReporter {

    public static HashMap<String, Object> newMediationAdsReportParamsMap(AdzBaseConfig config) {
        HashMap<String, Object> map = new HashMap<>();
        if (config == null) {
            return map;
        }
        map.put("adzId", config.adzId);
        map.put("adzCode", config.adzCode);
        map.put("adzType", config.adzType);
        map.put("jhType", config.adzUnionType);
        map.put("setId", config.setId);
        map.put("flowGroupId", config.flowGroupId);
        map.put("rotaId", config.rotaId);
        map.put("adzReserved", config.adzReserved);
        map.put("setReserved", config.setReserved);
        map.put("flowGroupReserved", config.flowGroupReserved);
        map.put("rotaReserved", config.rotaReserved);
        return map;
    }

    public static HashMap<String, Object> newMediationEventReportParamsMap(AdzBaseConfig config, int platId) {
        HashMap<String, Object> map = new HashMap<>();
        if (config == null) {
            return map;
        }
        map.put("adz_id", config.adzId);
        map.put("adz_code", config.adzCode);
        map.put("adz_type", config.adzType);
        map.put("set_id", config.setId);
        map.put("flow_group_id", config.flowGroupId);
        map.put("rota_id", config.rotaId);
        map.put("platform_id", platId);
        return map;
    }

    public static void handleAdsLevel(String key) {
        // The count is stored before the levels are read, so calls keep counting even while no
        // levels are configured.
        int count = SharedPreferencesUtil.getInstance().getInt(key, 0) + 1;
        SharedPreferencesUtil.getInstance().setInt(key, count);
        String levels = AppConfig2.getOnlineConfigParams(key);
        if (TextUtils.isEmpty(levels)) {
            return;
        }
        // Entries are trimmed, so with "3, 5,10" a count of 5 sends the key's event with level 5.
        // The loop stops at the first match, so a count listed twice is sent once.
        for (String level : levels.split(",")) {
            if (TextUtils.equals(level.trim(), String.valueOf(count))) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("level", count);
                AppInitHelper.reportEvent(key, params, 1);
                return;
            }
        }
    }
}
