/*
 * Decides whether a click-triggered jump should be suppressed because no real click was recorded
 * for the ad's responseId. dispatchAdClick calls shouldIntercept on the shared instance. That
 * method consults hasClickOccurred, which checks ClickMapRegistry first and then two static maps
 * on AdStateStore. Only URLs that MetricsUtils classifies as "google_play" or "deeplink" are ever
 * blocked.
 */
package com.alsatro.sdk.vast;

import android.text.TextUtils;

import com.alsatro.sdk.state.AdStateStore;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.metrics3.MetricsUtils;
import com.alsatro.sdk.logging.LogUtil;

import java.util.Map;

/**
 * 自动跳转拦截器
 *
 * - 若该 responseId 未发生过点击，拦截 Google Play 与 DeepLink 类型的跳转
 * - mediaType = 1 时不拦截任何跳转
 * - 出现异常时不拦截
 */
public class AutoJumpInterceptor {
    public static final String TAG = "AutoJumpInterceptor";

    /**
     * Created lazily with double-checked locking. volatile makes the constructed instance visible
     * to other threads once it is assigned.
     */
    public static volatile AutoJumpInterceptor instance;

    public static AutoJumpInterceptor getInstance() {
        if (instance == null) {
            synchronized (AutoJumpInterceptor.class) {
                if (instance == null) {
                    instance = new AutoJumpInterceptor();
                }
            }
        }
        return instance;
    }

    /**
     * 判断广告是否发生过点击
     * 检查顺序：
     * 1. responseId级别注册中心（ClickMapRegistry）
     * 2. 静态映射表（BannerAd2.shownById, NativeFeedAd.clickFlags）
     *
     * @param responseId 广告响应ID，用于查找对应的点击记录
     * @return true表示该广告发生过点击，false表示未点击
     */
    public boolean hasClickOccurred(String responseId) {
        // An empty responseId counts as not clicked. shouldIntercept will therefore block a store
        // or deeplink URL sent with an empty responseId unless mediaType is 1.
        if (TextUtils.isEmpty(responseId)) {
            return false;
        }

        // 优先从responseId级别注册中心查询
        boolean clicked = ClickMapRegistry.hasClick(responseId);
        if (clicked) {
            LogUtil.log(TAG + " hasClickOccurred: 在注册中心发现点击记录，responseId=", responseId);
            return true;
        }

        // 检查静态映射表
        Map<String, Boolean>[] allMaps = new Map[]{
                AdStateStore.shownById,
                AdStateStore.clickFlags
        };

        // A key counts as a click only if its value is Boolean.TRUE. Null maps, missing keys, and
        // false or null values are skipped.
        for (Map<String, Boolean> map : allMaps) {
            if (map != null && map.containsKey(responseId)) {
                Boolean flag = map.get(responseId);
                if (flag != null && flag) {
                    LogUtil.log(TAG + " hasClickOccurred: 在静态clickMap中发现点击记录，responseId=", responseId);
                    return true;
                }
            }
        }

        LogUtil.log(TAG + " hasClickOccurred: 未发现点击记录，responseId=", responseId);
        return false;
    }

    /**
     * 判断是否应该拦截该自动跳转
     *
     * 拦截条件：
     * 1. 若该responseId未发生过点击事件，说明属于误触发行为
     * 2. 且 url 属于可疑的自动跳转（通过 classifyClickType 判断）
     * 3. 若 mediaType = 1，不拦截任何跳转行为
     */
    public boolean shouldIntercept(int mediaType, String responseId, String url) {
        // mediaType 1 returns before any click lookup or URL classification.
        if (mediaType == 1) return false;
        try {
            //检查是否已发生点击事件，若已点击则不拦截
            if (hasClickOccurred(responseId)) return false;

            //分类当前URL的类型
            String type = MetricsUtils.classifyClickType(url);
            // For example, an unclicked responseId with a URL classified as "deeplink" returns
            // true. Any other type, or an empty type, falls through to false.
            if (!TextUtils.isEmpty(type)) {
                //拦截商店与Deeplink的自动跳转
                return "google_play".equals(type) || "deeplink".equals(type);
            }
        } catch (Throwable t) {
            //异常时不拦截，避免误杀
            AdLogger.logInfo("AutoJumpInterceptor 自动拦截 出现异常" + t.getMessage());
        }
        return false;
    }
}
