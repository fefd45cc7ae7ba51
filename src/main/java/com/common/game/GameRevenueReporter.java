/*
 * Static hooks that forward the game page's background and foreground changes to OnlineTimeAgent,
 * keep a count and last time of comment prompts in the default preferences, and report EU status
 * and share type as events through AppInitHelper.trackEvent.
 */
package com.common.game;

import com.common.common.utils.AppInitHelper;
import com.common.common.utils.DebugFlags;
import com.common.common.utils.SharedPreferencesUtil;

import java.util.HashMap;

import onlinetime.OnlineTimeAgent;

/**
 * 游戏页面的前后台、评价、欧盟地区与分享的记录
 */
public class GameRevenueReporter {

    private static final String TAG = "COM-GameRevenueReporter";

    public static void onAppBackground() {
        OnlineTimeAgent.getInstance().onBackground();
    }

    public static void onAppForeground() {
        OnlineTimeAgent.getInstance().onForeground();
    }

    /** 记录评价界面的显示次数与时间 */
    public static void recordCommentShown() {
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
        // Read then write: the first call stores 1, the next 2; apply updates memory at once, so
        // back-to-back calls still count up.
        prefs.setInt("COM_comment_shown_count", prefs.getInt("COM_comment_shown_count", 0) + 1);
        prefs.setLong("COM_comment_shown_time", System.currentTimeMillis());
    }

    public static void reportEuStatus(boolean isEu) {
        HashMap<String, Object> params = new HashMap<>();
        // Sent as 1 or 0 rather than as a boolean.
        params.put("is_eu", isEu ? 1 : 0);
        AppInitHelper.trackEvent("eu_status", params);
    }

    public static void report(int type) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        AppInitHelper.trackEvent("share_report", params);
    }

    public static void uploadFile(String path) {
        DebugFlags.debug(TAG, "uploadFile " + path);
    }
}
