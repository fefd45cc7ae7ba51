/*
 * Flattens an Intent's extras and data Uri into one string map; parse stores the result in a
 * static field that getLastParams returns.
 */
package com.common.common.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * 启动参数：Intent 的 extras 与数据 Uri 的查询参数；打开来源 open_source 与 open_uri
 */
public class IntentParamParser {

    private static Map<String, String> lastParams = new HashMap<>();

    public static void parse(Intent intent) {
        lastParams = parseIntentParams(intent);
    }

    public static Map<String, String> getLastParams() {
        // Returns the stored map itself, so callers see and can change the same instance until the
        // next parse replaces it.
        return lastParams;
    }

    public static Map<String, String> parseIntentParams(Intent intent) {
        Map<String, String> params = new HashMap<>();
        if (intent == null) {
            return params;
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                // Each extra value is converted with String.valueOf; null values are left out.
                Object value = extras.get(key);
                if (value != null) {
                    params.put(key, String.valueOf(value));
                }
            }
        }
        Uri uri = intent.getData();
        if (uri != null) {
            params.put("open_uri", uri.toString());
            if (uri.isHierarchical()) {
                for (String name : uri.getQueryParameterNames()) {
                    // Query parameters go in after extras, so a query name matching an extra key,
                    // or open_uri, overwrites it; for a repeated name only the first value is
                    // kept.
                    params.put(name, uri.getQueryParameter(name));
                }
            }
        }
        return params;
    }
}
