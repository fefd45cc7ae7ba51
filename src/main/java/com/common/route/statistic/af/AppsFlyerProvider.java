/*
 * AppsFlyer contract covering SDK init, manual session start, events, revenue, online time and
 * uninstall token upload.
 */
package com.common.route.statistic.af;

import android.app.Application;
import android.content.Context;

import java.util.Map;

/**
 * AppsFlyer 归因统计
 */
public interface AppsFlyerProvider {

    /**
     * The delayReport flag is passed at init; manualStartLogSession is the separate call for
     * starting the session.
     */
    void initSDK(Application app, boolean delayReport);

    void manualStartLogSession();

    /**
     * Overload with a parameter map; the next one sends the event ID alone.
     */
    void onEvent(Context ctx, String eventID, Map<String, Object> map);

    void onEvent(Context ctx, String eventID);

    void onEventNextDayStart(Context ctx);

    void onEventOnLineTime(Long totalTime, int level);

    void onEventOnLineTimeNum(int level);

    void onEventRevenue(Context ctx, Float amount, String contentType, String contentId, String currency);

    void updateServerUninstallToken(String token);
}
