/*
 * Turns native MRAID events into JavaScript calls on window.mraid in a WebView that it holds only
 * weakly. Each public method builds a format string with arguments and hands it to evaluate.
 * evaluate formats it with Locale.US, runs it on the main thread, and drops it if the WebView has
 * been collected. String arguments pass through escapeJsString so they arrive as single-quoted JS
 * literals, while numbers and booleans are inlined.
 */
package com.alsatro.sdk.mraid;

import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.log.ErrorLogger;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * MRAID JavaScript dispatch —— 把 native-> JS 的事件转换为 {@code WebView.evaluateJavascript(...)} 调用
 *
 * <ul>
 *   <li>统一线程切换：脚本始终在主线程执行,</li>
 *   <li>统一异常兜底：单次 evaluateJavascript 失败不传染后续调用,</li>
 *   <li>统一日志。</li>
 * </ul>
 *
 * <p>所有调用都传入 {@link #NO_OP_CALLBACK}，忽略 JS 返回值。</p>
 */
public final class MraidJsDispatcher {

    public static final String TAG = "MraidJsDispatcher";

    /**
     * 忽略 evaluateJavascript 结果的回调。
     */
    public static final ValueCallback<String> NO_OP_CALLBACK = new ValueCallback<String>() {
        @Override
        public void onReceiveValue(String value) {

        }
    };


    public final WeakReference<WebView> webViewRef;

    /**
     * The weak reference lets the WebView be collected while this dispatcher is still referenced;
     * calls made after that are dropped with a log.
     */
    public MraidJsDispatcher(WebView webView) {
        this.webViewRef = new WeakReference<>(webView);
    }

    // --- public dispatcher API -------------------------------------------

    /**
     * window.mraid.onReady()
     */
    public void notifyReady() {
        evaluate("window.mraid.onReady();");
    }

    /**
     * window.mraid.onReadyExpanded()
     */
    public void notifyReadyExpanded() {
        evaluate("window.mraid.onReadyExpanded();");
    }

    /**
     * window.mraid.onSizeChange(width, height)
     */
    public void onSizeChange(int widthPx, int heightPx) {
        // Example: onSizeChange(320, 50) runs window.mraid.onSizeChange(320, 50);.
        evaluate("window.mraid.onSizeChange(%d, %d);", widthPx, heightPx);
    }

    /**
     * window.mraid.onStateChange(state)
     */
    public void onStateChange(ViewState state) {
        if (state == null) {
            return;
        }
        // The state is passed as a quoted string, e.g. EXPANDED yields
        // window.mraid.onStateChange('expanded');.
        evaluate("window.mraid.onStateChange(%s);",
                escapeJsString(state.getValue()));
    }

    /**
     * window.mraid.onViewableChange(isViewable)
     */
    public void onViewableChange(boolean viewable) {
        evaluate("window.mraid.onViewableChange(%s);", (viewable ? "true" : "false"));
    }

    /**
     * window.mraid.setHostSDKVersion(version)；null 按空串发送
     */
    public void setHostSdkVersion(String version) {
        if (version == null) {
            version = "";
        }
        evaluate("window.mraid.setHostSDKVersion(%s);", escapeJsString(version));
    }

    /**
     * window.mraid.onAudioVolumeChange(volume)；null 按 JS null 发送
     */
    public void fireAudioVolumeChange(Double volume) {
        // String.valueOf keeps the Double's own text, e.g. 0.5 gives onAudioVolumeChange(0.5); it
        // goes in through %s, so Locale.US formatting does not change it.
        String v = (volume == null) ? "null" : String.valueOf(volume);
        evaluate("window.mraid.onAudioVolumeChange(%s);", v);
    }

    /**
     * window.mraid.setScreenSize(width, height)
     */
    public void setScreenSize(Size2 screenSize) {
        // Here and in the two position setters below, a null argument sends nothing to JS.
        if (screenSize == null) {
            return;
        }
        evaluate("window.mraid.setScreenSize(%d, %d);",
                screenSize.width, screenSize.height);
    }

    /**
     * window.mraid.setMaxSize(width, height)
     */
    public void setMaxSize(Size2 maxSize) {
        if (maxSize == null) {
            return;
        }
        evaluate("window.mraid.setMaxSize(%d, %d);", maxSize.width, maxSize.height);
    }

    /**
     * window.mraid.setCurrentPosition(x, y, w, h)
     */
    public void setCurrentPosition(MraidRect rect) {
        if (rect == null) {
            return;
        }
        evaluate("window.mraid.setCurrentPosition(%d, %d, %d, %d);",
                rect.x, rect.y, rect.width, rect.height);
    }

    /**
     * window.mraid.setDefaultPosition(x, y, w, h)
     */
    public void setDefaultPosition(MraidRect rect) {
        if (rect == null) {
            return;
        }
        evaluate("window.mraid.setDefaultPosition(%d, %d, %d, %d);",
                rect.x, rect.y, rect.width, rect.height);
    }

    /**
     * window.mraid.onExposureChange(exposureStr)
     * native 端把 JSON 序列化后的字符串作为 JS 字符串字面量传入；null 时使用空曝光信息
     */
    public void onExposureChange(ExposureInfo exposureInfo) {
        if (exposureInfo == null) {
            exposureInfo = ExposureInfo.empty();
        }
        // JS receives a string, not an object, because the serialized exposure text is wrapped by
        // escapeJsString into a quoted literal.
        evaluate("window.mraid.onExposureChange(%s);",
                escapeJsString(exposureInfo.toJsonString()));
    }

    /**
     * window.mraid.onError(message, action) —— 把 native 端错误转告 JS 端
     */
    public void onError(String message, String action) {
        // A null message or action becomes the empty literal '' through escapeJsString, not JS
        // null.
        evaluate("window.mraid.onError(%s, %s);", escapeJsString(message),
                escapeJsString(action));
    }

    /**
     * window.mraid.setSupports(supports)
     * 一次性发送 6 项能力位，vpaid 恒为 false。
     */
    public void setSupports(boolean sms, boolean tel, boolean calendar, boolean storePicture,
            boolean inlineVideo) {
        StringBuilder sb = new StringBuilder();
        // StringBuilder appends booleans as true or false, so the result is a JS object literal,
        // e.g. all true gives {"sms":true,"tel":true,...,"vpaid":false}.
        sb.append("{\"sms\":").append(sms)
                .append(",\"tel\":").append(tel)
                .append(",\"calendar\":").append(calendar)
                .append(",\"storePicture\":").append(storePicture)
                .append(",\"inlineVideo\":").append(inlineVideo)
                .append(",\"vpaid\":false}");
        evaluate("window.mraid.setSupports(%s);", sb.toString());
    }

    /**
     * window.mraid.nativeCallComplete()
     */
    public void notifyNativeCallComplete() {
        evaluate("window.mraid.nativeCallComplete();");
    }

    // --- internal: evaluateJavascript 包装 ----------------------

    /**
     * 所有 dispatch API 最终都进这里
     *
     * <p>线程保证：在主线程上直接执行，否则 post 到主线程；WebView 已回收时
     * 记录日志后丢弃，不抛异常。</p>
     */
    public final void evaluate(final String format, final Object... args) {
        // With no args the format is used verbatim, so a literal % in a script without arguments
        // is never parsed. Escaped strings are passed as arguments rather than spliced into the
        // format, so a % inside them is never read as a specifier. Locale.US keeps %d output in
        // ASCII digits.
        final String script = (args.length == 0)
                ? format
                : String.format(Locale.US, format, args);
        // script is built before the thread hop, so the log for a dropped call shows exactly what
        // would have run.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = webViewRef.get();
                if (webView == null) {
                    AdLogger.logError(TAG + " WebView gone, drop: "
                            + script);
                    return;
                }
                try {
                    webView.evaluateJavascript(script, NO_OP_CALLBACK);
                } catch (Throwable t) {
                    ErrorLogger.log(TAG + " evaluateJavascript failed: ", t);
                }
            }
        });
    }

    // --- static helpers ---------------------------------------------------

    /**
     * 转为单引号 JS 字符串字面量；null 返回空字面量。
     *
     * <p>处理项：</p>
     * <ul>
     *   <li>单引号 -> 反斜杠单引号</li>
     *   <li>反斜杠 -> 反斜杠反斜杠</li>
     *   <li>换行 / 回车 / 制表符 -> \n \r \t 转义</li>
     *   <li>U+2028 / U+2029 -> 转义为 \u2028 / \u2029 字符序列</li>
     *   <li>其它 &lt; 0x20 ->\\uXXXX 形式</li>
     * </ul>
     */
    public static String escapeJsString(String s) {
        if (s == null) {
            return "''";
        }
        // The capacity covers the two quotes, and escapes grow the builder as needed.
        StringBuilder sb = new StringBuilder(s.length() + 2);
        sb.append('\'');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Example: a'b followed by a newline becomes 'a\'b\n', with the quote and the newline
            // each turned into a two-character escape. U+2028 and U+2029 are escaped because older
            // JavaScript engines treat them as line terminators inside string literals.
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '\u2028':
                    sb.append("\\u2028");
                    break;
                case '\u2029':
                    sb.append("\\u2029");
                    break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                    break;
            }
        }
        sb.append('\'');
        return sb.toString();
    }

    public static void runOnMainThread(Runnable r) {
        // On the main thread the runnable runs synchronously before evaluate returns; from other
        // threads it is posted and runs later in post order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
            return;
        }
        if (PlatformSdk.MainHandlerHolder.getHandler() != null) {
            PlatformSdk.MainHandlerHolder.getHandler().post(r);
        } else {
            // Without a main handler the runnable is dropped, so the script never runs.
            AdLogger.logError(TAG + " main handler unavailable");
        }
    }
}
