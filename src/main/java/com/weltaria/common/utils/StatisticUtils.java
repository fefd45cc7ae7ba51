/*
 * Forwards a statistics event and its parameters unchanged to AppConfig2.onNewEvent.
 */
package com.weltaria.common.utils;

import com.common.common.AppConfig2;

import java.util.HashMap;

/**
 * 统计事件
 */
public class StatisticUtils {

    public static void onNewEvent(String eventId, HashMap<String, Object> params) {
        AppConfig2.onNewEvent(eventId, params);
    }
}
