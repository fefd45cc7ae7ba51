package com.alsatro.sdk.metrics3;

import android.net.Uri;
import android.text.TextUtils;

import com.alsatro.sdk.monitor.ErrorReporter;

import java.util.UUID;

/**
 * =====================================================================================
 * MetricsUtils 工具类
 * 提供各种工具方法，用于支持数据采集、事件分类与链路识别
 *
 * 设计约束：
 * - 所有方法为静态方法，不维护状态
 * - 所有逻辑均具备容错性，即使输入异常也不崩溃
 * - 不包含任何网络请求或存储操作
 * =====================================================================================
 */
public class MetricsUtils {

    /**
     * 日志标签
     */
    public static final String TAG = "MetricsUtils";

    /**
     * 生成唯一 LRID
     * <p>
     * 格式：去掉横线的 UUID 字符串
     * 每次调用生成一个新的唯一 ID
     */
    public static String generateLrid() {
        try {
            // A 36-character UUID minus its 4 hyphens gives 32 hex characters.
            return UUID.randomUUID().toString().replace("-", "");
        } catch (Throwable throwable) {
            MetricsLogger.logError("MetricsUtils 生成LRID失败: " + throwable.getMessage());
            // 理论不应发生，返回时间戳兜底
            return System.currentTimeMillis() + "_" + (int) (Math.random() * 10000);
        }
    }

    /**
     * 验证 LRID 是否符合格式要求
     */
    public static boolean isValidLrid(String lrid) {
        try {
            if (lrid == null || lrid.isEmpty())
                return false;

            // Accepts the "lrid_" prefix plus at least one more character ("lrid_" alone is false
            // and "lrid_a" is true), or the 32 hex characters produced by generateLrid().
            return (lrid.startsWith("lrid_") && lrid.length() > 5) || lrid.matches("[0-9a-f]{32}");
        } catch (Throwable throwable) {
            ErrorReporter.report(throwable, new StringBuilder("MetricsUtils 验证LRID格式异常: "));
            return false;
        }
    }

    /**
     * 点击类型判定
     * <p>
     *  目前分为：webview、google_play、intent和deeplink
     *
     * webview：http| https
     * google_play：Play 商店
     * intent：intent 协议
     * deeplink：其他 scheme
     */
    public static String classifyClickType(String url) {
        // Null or empty input gives "unknown" without parsing.
        if (TextUtils.isEmpty(url)) {
            return "unknown";
        }

        try {
            Uri uri = Uri.parse(url);

            // 1.Google Play（最高优先级）
            if (uri.getHost() != null && uri.getHost().equals("play.google.com")) {
                return "google_play";
            }

            // 2.WebView
            if (url.startsWith("http://") || url.startsWith("https://")) {
                return "webview";
            }

            // 3.Intent
            if (url.startsWith("intent://")) {
                return "intent";
            }

            // 4.Deeplink
            return "deeplink";

        } catch (Throwable throwable) {
            ErrorReporter.report(throwable, new StringBuilder("MetricsUtils 判断点击类型时发生异常: "));
            return "unknown";
        }
    }

}
