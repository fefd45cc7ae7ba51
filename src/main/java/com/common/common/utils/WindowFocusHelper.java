/*
 * A static flag makes the first focus gain in the process record start_act through LogHelper;
 * later calls do nothing until the process restarts.
 */
package com.common.common.utils;

/**
 * 游戏页面获得焦点：首次获得焦点的时间记为 start_act
 */
public class WindowFocusHelper {

    private static boolean recorded;

    public static void onFocusGained() {
        if (!recorded) {
            recorded = true;
            LogHelper.getInstance().recordTimestamp("start_act", System.currentTimeMillis());
        }
    }
}
