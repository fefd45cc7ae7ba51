package com.alsatro.sdk.mraid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.alsatro.sdk.device.AdLogger;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * WebView shouldInterceptRequest bypass：只有命中 {@code mraid.js} 资源时才返回本地 response。
 *
 * <ul>
 *   <li>未命中 (return null) -> WebView 继续走默认网络链路</li>
 *   <li>脚本内容为空也返回 null —— 让 WebView 自行处理</li>
 * </ul>
 *
 * <p>脚本缓存由 {@link MraidJsLoader} 管理。url 判断：路径末段必须 == mraid.js，
 * 忽略 query 与 fragment。</p>
 */
public final class MraidResourceInterceptor {

    public static final String TAG = "MraidResourceIntercept";

    /**
     * mraid.js 资源文件名。
     */
    public static final String MRAID_FILE_NAME = "mraid.js";

    /**
     * 命中后返回的 Mime。
     */
    public static final String JS_MIME_TYPE = "application/javascript";

    /**
     * 命中后返回的 encoding。
     */
    public static final String ENCODING_UTF8 = "UTF-8";

    /**
     * UTF-8 charset 实例，复用。
     */
    public static final Charset UTF8_CHARSET = Charset.forName(ENCODING_UTF8);

    /**
     * Application Context（用于读取资源）。
     */
    public final Context context;

    /**
     * @param context 任意 context；保存其 ApplicationContext 避免泄漏。
     */
    public MraidResourceInterceptor(Context context) {
        // Only the application context is kept. If it is null, every request passes through.
        this.context = (context == null) ? null : context.getApplicationContext();
    }

    /**
     * WebViewClient.shouldInterceptRequest 调用入口。
     *
     * @param url 完整 url
     * @return 命中则返回本地 {@link android.webkit.WebResourceResponse}；否则 null（让 WebView 走默认网络）
     */
    public WebResourceResponse interceptRequest(String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return null;
        }
        // 命中条件：URL 的 path 末段 = mraid.js（忽略 query / fragment）。
        if (!isMraidScriptUrl(url)) {
            return null;
        }
        // The first hit may read the raw resource synchronously on the thread that calls this;
        // after that the script comes from the cache.
        String script = MraidJsLoader.getScript(context);
        // Returning null lets the WebView fetch the real URL rather than serve an empty script.
        if (TextUtils.isEmpty(script)) {
            AdLogger.logError(TAG + " mraid.js 内容为空,放行给 WebView 自行处理");
            return null;
        }
        AdLogger.logDebug(TAG + " intercepted " + url);
        // A new stream is made per request because a stream can only be consumed once.
        ByteArrayInputStream bis = new ByteArrayInputStream(script.getBytes(UTF8_CHARSET));
        return new WebResourceResponse(JS_MIME_TYPE, ENCODING_UTF8, bis);
    }

    /**
     * 判断是否为 mraid.js 请求
     */
    public static boolean isMraidScriptUrl(String url) {
        // Cut at whichever of ? or # comes first. For example, "/ads/MRAID.js?v=2#x" reduces to
        // "mraid.js" and matches, but "/mraid.js.map" does not.
        int queryIndex = url.indexOf('?');
        int hashIndex = url.indexOf('#');
        int pathEnd = url.length();
        if (queryIndex >= 0) {
            pathEnd = Math.min(pathEnd, queryIndex);
        }
        if (hashIndex >= 0) {
            pathEnd = Math.min(pathEnd, hashIndex);
        }
        // Lowercased with Locale.ROOT so the match is case-insensitive regardless of device
        // locale.
        String path = url.substring(0, pathEnd).toLowerCase(Locale.ROOT);
        int slash = path.lastIndexOf('/');
        // With no slash, the whole string is compared, so a bare "mraid.js" matches.
        if (slash >= 0) {
            path = path.substring(slash + 1);
        }
        return MRAID_FILE_NAME.equals(path);
    }
}
