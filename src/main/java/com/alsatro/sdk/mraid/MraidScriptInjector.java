package com.alsatro.sdk.mraid;

import android.content.Context;
import android.text.TextUtils;

import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.log.ErrorLogger;
import com.iab.omid.library.bluexadai.ScriptInjector;

/**
 * 把 mraid.js 内容注入创意 HTML。
 *
 * <p>使用 {@code com.iab.omid.library.bluexadai.ScriptInjector} 完成注入。</p>
 * <ul>
 *   <li>htmlData 为空或 context == null -> 原样返回 htmlData</li>
 *   <li>mraid.js 为空 -> 原样返回 htmlData</li>
 *   <li>注入方法本身抛异常 -> 记录 + 原样返回</li>
 * </ul>
 */
public final class MraidScriptInjector {

    public static final String TAG = "MraidScriptInjector";

    /**
     * 注入 mraid.js。
     *
     * @param context    context
     * @param htmlData   原始 HTML 文档
     * @return 注入 mraid.js 后的 HTML。 若不能注入时返回原 htmlData
     */
    public static String injectScript(Context context, String htmlData) {
        // Null input comes back as null and empty input as empty.
        if (TextUtils.isEmpty(htmlData) || context == null) {
            return htmlData;
        }
        // Shares MraidJsLoader's cached script with the interceptor. The first call may do
        // resource IO on the caller's thread.
        String mraidJs = MraidJsLoader.getScript(context);
        if (TextUtils.isEmpty(mraidJs)) {
            AdLogger.logError(TAG + " mraid.js 为空,跳过注入");
            return htmlData;
        }
        try {
            // Any Throwable, errors included, falls back to the uninjected HTML.
            return ScriptInjector.injectScriptContentIntoHtml(mraidJs, htmlData);
        } catch (Throwable t) {
            // 注入异常不能打断 WebView 加载路径
            ErrorLogger.log(TAG + " 注入异常: ", t);
            return htmlData;
        }
    }
}
