/*
 * Sends video ad statistics. Flow events go to an empty method and are dropped. Errors are sent
 * through StatisticHelper as one ortb_video_data event, with a map holding the ad type, the error
 * type and an optional URL.
 */
package app.video;

import android.text.TextUtils;

import app.ads.bridge.StatisticHelper;

/** 视频广告数据上报。 */
public class VideoReporter {
    /** 视频广告流程事件上报（空实现）。 */
    public static void reportEvent(int adType, String eventName) {
    }

    /** 错误事件上报到 {@code ortb_video_data}，携带广告类型、错误类型和可选的错误地址。 */
    public static void reportError(int adType, String errorType, String errorUrl) {
        java.util.HashMap<String, Object> params = new java.util.HashMap<>(4);
        params.put("video_ad_type", adType);
        params.put("video_error_type", errorType);
        // A null or empty URL leaves the key out, and that is how reportFailure's empty string
        // omits it.
        if (!TextUtils.isEmpty(errorUrl)) {
            params.put("video_error_url", errorUrl);
        }
        StatisticHelper.trackEventWithMap("ortb_video_data", params, 1);
    }

    /** 失败类错误上报（无 errorUrl 变体，封装 {@link #reportError}）。 */
    public static void reportFailure(int adType, String errorType) {
        reportError(adType, errorType, "");
    }
}
