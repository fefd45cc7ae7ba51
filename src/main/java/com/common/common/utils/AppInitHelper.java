/*
 * Static statistics entry point: init, initDeferred and onAppExit only write a debug log, and
 * every event method, whatever its name or parameter types, ends in track. track copies the
 * parameter map and passes it to StatisticHelper with the flags given; the overloads without a
 * flag pass 0, and one overload passes two flags.
 */
package com.common.common.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import app.ads.bridge.StatisticHelper;

/**
 * 统计入口：初始化与事件上报（事件交给 StatisticHelper）。
 */
public class AppInitHelper {

    private static final String TAG = "COM-AppInitHelper";

    public static void init(Context context) {
        DebugFlags.debug(TAG, "init");
    }

    public static void initDeferred(Context context) {
        DebugFlags.debug(TAG, "initDeferred");
    }

    public static void onAppExit(Context context) {
        DebugFlags.debug(TAG, "onAppExit");
    }

    public static void trackEvent(String eventId, Map<String, Object> params) {
        track(eventId, params, 0);
    }

    public static void trackEvent(String eventId, Map<String, Object> params, int flag) {
        track(eventId, params, flag);
    }

    public static void trackEventWithFlag(String eventId, HashMap<String, Object> params, int flag) {
        track(eventId, params, flag);
    }

    public static void report(String eventId, HashMap<String, Object> params) {
        track(eventId, params, 0);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void reportEvent(String eventId, HashMap params) {
        track(eventId, params, 0);
    }

    public static void reportEvent(String eventId, HashMap<String, Object> params, int flag) {
        track(eventId, params, flag);
    }

    public static void reportEvent(String eventId, HashMap<String, Object> params, int flag, int flag2) {
        track(eventId, params, flag, flag2);
    }

    public static void reportNewEvent(String eventId, HashMap<String, Object> params, int flag) {
        track(eventId, params, flag);
    }

    @SuppressWarnings("unchecked")
    private static void track(String eventId, Map<?, ?> params, int... flags) {
        // The copy keeps later changes to the caller's map from reaching StatisticHelper, and a
        // null map is passed on as null. The unchecked cast does not check key types, so callers,
        // including those using the raw HashMap overload, must supply String keys.
        StatisticHelper.trackEventWithMap(eventId, params == null ? null : new HashMap<>((Map<String, Object>) params), flags);
    }
}
