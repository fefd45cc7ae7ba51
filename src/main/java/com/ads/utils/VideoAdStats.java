package com.ads.utils;

import com.common.common.utils.SharedPreferencesUtil;

/**
 * Counts video ads closed and video ads that earned their reward, across launches.
 */
public class VideoAdStats {
    public static void recordVideoAdClose() {
        add("video_ad_close_count");
    }

    public static void recordVideoAdReward() {
        add("video_ad_reward_count");
    }

    private static void add(String key) {
        SharedPreferencesUtil.getInstance().setInt(key, SharedPreferencesUtil.getInstance().getInt(key, 0) + 1);
    }
}
