/*
 * Reads the raw mraid resource as UTF-8 text once and keeps it in a static volatile cache shared
 * by every caller. getScript checks the cache without locking, then checks again under the class
 * lock before calling loadScript, so concurrent first calls read the resource only once.
 */
package com.alsatro.sdk.mraid;

import android.content.Context;
import android.content.res.Resources;

import com.alsatro.sdk.ads.R;
import com.alsatro.sdk.device.AdLogger;

import java.io.InputStream;

/**
 * MRAID JavaScript 资源加载工具
 *
 * <p>从 raw 资源 {@code R.raw.mraid} 读取 mraid.js，并静态缓存供后续复用。</p>
 *
 * <ul>
 *   <li>读取失败 -> AdLogger 记录后返回空串</li>
 *   <li>首次加载用 synchronized 保护缓存</li>
 * </ul>
 */
public final class MraidJsLoader {

    public static final String TAG = "MraidJsLoader";

    public static volatile String cachedScript;

    /**
     * 加载完整 mraid.js 内容（UTF-8）。
     * 命中 cache 时直接返回, 首次会同步读 IO。
     * @param context context
     * @return mraid.js 脚本字符串；失败返回空串
     */
    public static String getScript(Context context) {
        // 双重检查锁：避免每次都加锁
        String cur = cachedScript;
        if (cur != null) {
            return cur;
        }
        synchronized (MraidJsLoader.class) {
            cur = cachedScript;
            if (cur != null) {
                return cur;
            }
            // Whatever loadScript returns is cached, including "" after a failure, so later calls
            // return that empty string without reading the resource again.
            cachedScript = loadScript(context);
            return cachedScript;
        }
    }

    public static String loadScript(Context context) {
        if (context == null) {
            return "";
        }
        InputStream in = null;
        try {
            Resources resources = context.getResources();
            if (resources == null) {
                return "";
            }
            in = resources.openRawResource(R.raw.mraid);
            // The buffer size comes from available() and a single read fills it; a read of zero or
            // fewer bytes yields "".
            byte[] buffer = new byte[in.available()];
            int total = in.read(buffer);
            if (total <= 0) {
                return "";
            }
            return new String(buffer, 0, total, "UTF-8");
        } catch (Throwable t) {
            AdLogger.logError(TAG + " 读取 mraid.js 失败: " + t);
            return "";
        } finally {
            // The stream is closed on every path, and errors from close are ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }
}
