/*
 * Sends a tracking event named after the category with a single "label" parameter through
 * AppInitHelper.trackEvent; the Context argument is not used.
 */
package com.common.common.utils;

import android.content.Context;

import java.util.HashMap;

public class StatRecorder {

    private static final StatRecorder instance = new StatRecorder();

    public static StatRecorder getInstance() {
        return instance;
    }

    public void record(Context context, String category, String label) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("label", label);
        AppInitHelper.trackEvent(category, params);
    }
}
