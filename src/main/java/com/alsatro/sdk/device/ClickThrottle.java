package com.alsatro.sdk.device;

/**
 * ClickThrottle - 快速点击防抖工具类。
 *
 * 用于防止按钮或接口在短时间（默认 500 毫秒）内被多次快速点击执行，
 * 防止因误操作或操作过快导致的逻辑错误。
 */
public class ClickThrottle {

    /** 上次点击时间戳（毫秒） */
    public static long lastClickTime;
    /** 默认的点击间隔判定时间（毫秒），超过此时间两次点击视为独立操作 */
    public static long DEFAULT_INTERVAL_MS = 500;
    public static int lastClickId = -1;

    /**
     * 判定本次点击是否为连续快速点击（使用默认间隔时间 500ms）。
     *
     * @return true 表示连续快速点击无效，应忽略此次操作
     */
    public static boolean isRapidClick() {
        return isRapidClick(-1, DEFAULT_INTERVAL_MS);
    }

    /**
     * 判定本次点击是否为连续快速点击，支持指定点击标识。
     *
     * @param clickId 点击标识（如控件 id）
     * @return true 表示连续快速点击无效，应忽略此次操作
     */
    public static boolean isRapidClick(int clickId) {
        return isRapidClick(clickId, DEFAULT_INTERVAL_MS);
    }

    /**
     * 判定本次点击是否为连续快速点击，支持指定点击标识与间隔时间。
     *
     * @param clickId        点击标识
     * @param thresholdMs    两次点击间的最小时间间隔（毫秒），短于此值视为连续快速点击
     * @return true 表示连续快速点击无效，应忽略此次操作
     */
    public static boolean isRapidClick(int clickId, long thresholdMs) {
        long nowTime = System.currentTimeMillis();

        long lastTime = lastClickTime;
        // 同一控件短时间内重复点击，判定为无效快速点击
        if (lastClickId == clickId && lastTime > 0 && (nowTime - lastTime) < thresholdMs) {
            AdLogger.logInfo("短时间内按钮或接口多次执行无效");
            return true;
        }
        lastClickTime = nowTime;
        lastClickId = clickId;
        return false;
    }
}
