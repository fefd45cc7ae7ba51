package com.alsatro.sdk.vast;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.alsatro.sdk.ads.ui.WebViewActivity;
import com.alsatro.sdk.ad.BaseAd2;
import com.alsatro.sdk.ad2.StopListener;
import com.alsatro.sdk.appopen.ErrorReporter;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.UiUtils;
import com.alsatro.sdk.device.ViewClickListener;
import com.alsatro.sdk.R.AdEventHandler;
import com.alsatro.sdk.log.ErrorLogger;
import com.alsatro.sdk.metrics3.MetricsUtils;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AdClickUtils {
    /**
     * Returned by getBlockJump when the bid or its ext is null, or when reading the value throws.
     */
    public static final int DEFAULT_BLOCK_JUMP = 0;

    /**
     * Fallback size for the close-button hot area. buildHotAreaTag pairs it with the expand
     * default on the next line, but getCloseBtnHitArea uses this value for both the base and the
     * expand-to case.
     */
    public static final int DEFAULT_HIT_AREA_DP = 100;
    public static final int DEFAULT_HIT_AREA_EXPAND_DP = 100;
    /**
     * Upper bound applied only by getCloseBtnHitArea. buildHotAreaTag reports the raw ext values
     * without clamping.
     */
    public static final int MAX_HIT_AREA_DP = 300;

    /**
     * 构建点击热区标记
     */
    public static String buildHotAreaTag(AdData.BidResponse.SeatBid.Bid bid) {
        // The result is "<close>_<expand>" in dp. With no ext it is "100_100", and with only
        // close_btn_hit_area_dp set to 48 it is "48_100".
        int closeHitDp = DEFAULT_HIT_AREA_DP;
        int expandHitDp = DEFAULT_HIT_AREA_EXPAND_DP;
        try {
            if (bid != null && bid.hasExt()) {
                AdData.BidResponse.SeatBid.Bid.BidExt ext = bid.getExt();
                // 获取关闭按钮热区
                if (ext.hasCloseBtnHitAreaDp()) {
                    closeHitDp = ext.getCloseBtnHitAreaDp();
                }
                // 获取展开热区
                if (ext.hasCloseBtnHitAreaExpandToDp()) {
                    expandHitDp = ext.getCloseBtnHitAreaExpandToDp();
                }
            }
        } catch (Throwable t) {
            // On any throwable, whatever was read before the failure is kept and the rest stay at
            // their defaults, so a tag is still returned.
            ErrorReporter.logThrowable(t, new StringBuilder("AdEventUtils: 构建点击热区标记异常: "));
        }
        return closeHitDp + "_" + expandHitDp;
    }

    /**
     * Returns the ext's block_jump value unchanged, without testing hasExt first. A null bid, a
     * null ext or an exception yields DEFAULT_BLOCK_JUMP.
     */
    public static int getBlockJump(AdData.BidResponse.SeatBid.Bid bid) {
        try {
            if (bid != null) {
                AdData.BidResponse.SeatBid.Bid.BidExt ext = bid.getExt();
                if (ext != null) {
                    return ext.getBlockJump();
                }
            }
        } catch (Exception e) {
            AdLogger.logError("AdEventUtils: 获取blockJump配置异常: " + e.getMessage());
        }
        return DEFAULT_BLOCK_JUMP;
    }

    /**
     * The repeated burl_list field wins when it has at least one entry. Otherwise the single burl
     * field is used.
     */
    public static List<String> getBurlList(AdData.BidResponse.SeatBid.Bid bid) {
        List<String> urls = new ArrayList<>();
        if (bid == null) return urls;

        try {
            List<String> burlList = bid.getBurlListList();
            // Empty strings are skipped and the LinkedHashSet removes repeats while keeping
            // first-seen order, so [a, "", b, a] becomes [a, b].
            Set<String> dedup = new LinkedHashSet<>();
            // The single burl is read only when the list has no entries. A list holding only empty
            // strings yields an empty result with no fallback.
            if (!burlList.isEmpty()) {
                for (String u : burlList) {
                    if (!TextUtils.isEmpty(u)) dedup.add(u);
                }
            } else {
                String single = bid.getBurl();
                if (!TextUtils.isEmpty(single)) dedup.add(single);
            }
            urls.addAll(dedup);
        } catch (Throwable t) {
            // urls is filled only after the loop completes, so a failure part-way returns an empty
            // list.
            ErrorLogger.log("AdEventUtils: 解析 burl_list 异常: ", t);
        }
        return urls;
    }

    /**
     * Returns false only when ext is present and fullscreen_clickable is explicitly 1. An absent
     * field, any other value, a null bid or a thrown exception all yield true.
     */
    public static boolean isFullscreenClickAllowed(AdData.BidResponse.SeatBid.Bid bid) {
        try {
            if (bid != null && bid.hasExt()) {
                AdData.BidResponse.SeatBid.Bid.BidExt ext = bid.getExt();
                if (ext.hasFullscreenClickable() && ext.getFullscreenClickable() == 1) {
                    return false;
                }
            }
        } catch (Throwable t) {
            ErrorReporter.logThrowable(t, new StringBuilder("AdEventUtils: 获取 fullscreen_clickable 异常: "));
        }
        return true;
    }

    /**
     * 打开 GooglePlay应用
     *
     * @param context     上下文
     * @param finalUrl    谷歌应用url
     * @param stopListener 停止监听器
     * @param eventHandler 事件处理器
     */
    public static void openGooglePlay(Context context, String finalUrl, StopListener stopListener, AdEventHandler eventHandler) {
        // Resolving first means a missing handler is reported as code -1 instead of surfacing as a
        // launch exception. StopListener runs only after a handler is found, and onMessage only
        // after startActivity returns.
        try {
            Uri uri = Uri.parse(finalUrl);
            //创建 Intent
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // 校验 Intent 的 Activity 存在
            ComponentName resolvedActivity = intent.resolveActivity(context.getPackageManager());
            if (resolvedActivity == null) {
                AdLogger.logError("打开GooglePlay失败,该APP手机未安装");
                if (eventHandler != null) {
                    InnerError err = InnerError.fromCodeWithMessage(-1, "Google Play未安装");
                    eventHandler.onErrorWithReason("google_play", err);
                }
                return;
            }
            if (stopListener != null) {
                stopListener.onStop();
            }
            // NEW_TASK is needed because context may be a non-Activity context, where
            // startActivity requires it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivitySafely(context, intent);
            //上报点击结果
            if (eventHandler != null) {
                eventHandler.onMessage(finalUrl);
            }
        } catch (Throwable e) {
            // Any throwable, such as one from a null context, is reported with code -2 under the
            // same "google_play" reason.
            AdLogger.logError("手机没有安装GooglePlay,打开GooglePlay失败");
            if (eventHandler != null) {
                InnerError err = InnerError.fromCodeWithMessage(-2,"打开GooglePlay异常: " + e.getMessage()).withCause(e);
                eventHandler.onErrorWithReason("google_play",err);
            }
        }
    }

    /**
     * H5页面WebView展示
     *
     * @param context     上下文
     * @param finalUrl    WebView 打开 h5 url
     * @param stopListener  停止监听器
     * @param eventHandler 事件处理器
     */
    public static void openWebView(Context context, String finalUrl, StopListener stopListener, AdEventHandler eventHandler) {
        // Validation runs on the caller's thread and reports -2 for an empty URL and -1 for a null
        // context. The launch itself is deferred to the main thread.
        try {
            // 参数校验
            if (TextUtils.isEmpty(finalUrl)) {
                AdLogger.logError("无法跳转WebView展示广告,url地址为空");
                if (eventHandler != null) {
                    InnerError err = InnerError.fromCodeWithMessage(-2, "URL为空");
                    eventHandler.onErrorWithReason("webview", err);
                }
                return;
            }
            if (context == null) {
                AdLogger.logError("无法跳转WebView页面,Context为null");
                if (eventHandler != null) {
                    InnerError err = InnerError.fromCodeWithMessage(-1, "Context为空");
                    eventHandler.onErrorWithReason("webview", err);
                }
                return;
            }
            //在主线程执行
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (stopListener != null) {
                            stopListener.onStop();
                        }
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("web_url", finalUrl);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivitySafely(context, intent);
                        if (eventHandler != null) {
                            eventHandler.onMessage(finalUrl);
                        }
                    } catch (Throwable t) {
                        ErrorLogger.log("启动WebView异常: ", t);
                        //上报点击结果
                        if (eventHandler != null) {
                            InnerError err = InnerError.fromCodeWithMessage(-3,"启动WebView异常: " + t.getMessage()).withCause(t);
                            eventHandler.onErrorWithReason("webview",err);
                        }
                    }
                }
            };
            // runOnUiThread runs at once when the caller is already on the UI thread and otherwise
            // queues the runnable. Non-Activity contexts always post to the main Handler, so for
            // them the result is delivered asynchronously.
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(runnable);
            } else {
                //否则post到主线程
                PlatformSdk.MainHandlerHolder.getHandler().post(runnable);
            }
        } catch (Throwable e) {
            // Only errors raised while building or scheduling the runnable reach this catch, and
            // they are reported as -4.
            ErrorLogger.log("打开H5页面异常 : ", e);
            if (eventHandler != null) {
                InnerError err = InnerError.fromCodeWithMessage(-4,"打开H5页面异常: " + e.getMessage()).withCause(e);
                eventHandler.onErrorWithReason("webview", err);
            }
        }
    }

    /**
     * 全局处理广告点击事件方法
     *
     * @param context     上下文
     * @param finalUrl    待打开地址
     * @param stopListener stopActivity，播放器停止
     * @param eventHandler eventListener，上报结果接口
     */
    public static void handleAdClick(Context context, String finalUrl, StopListener stopListener, AdEventHandler eventHandler) {
        // Passes mediaType 1, which makes AutoJumpInterceptor allow every jump, and an empty
        // responseId.
        dispatchAdClick(context, finalUrl, stopListener, eventHandler, 1, "");
    }

    /**
     * 全局处理广告点击事件方法
     *
     * 该方法负责根据传入的URL类型，区分并处理各种广告点击行为：
     * 1. HTTP/HTTPS 链接 -> 通过 WebView 打开
     * 2. Google Play 链接 -> 跳转至 Google Play
     * 3. DeepLink 或其他自定义协议 -> 使用相应的机制处理
     *
     * @param context      上下文（Context），用于启动Activity或WebView等操作
     * @param finalUrl     最终URL地址（点击后实际访问的目标链接）
     * @param stopListener StopListener接口，用于通知宿主应用（如播放器）执行暂停/停止等操作
     * @param eventHandler AdEventHandler接口，用于上报点击事件结果（成功或失败）
     * @param mediaType    媒体类型参数，用于自动跳转拦截（1=不拦截）
     * @param responseId   响应ID，用于查找对应的点击记录
     *
     * 流程如下：
     * 1. 首先进入 try-catch 块，防止任何异常影响主线程
     * 2. 检查 finalUrl 是否为空，如果为空，立即返回并报错
     * 3. 判断URL类型：
     *    - 如果是 Google Play 域名 -> 调用专门的 openGooglePlay 方法
     *    - 如果是 http/https 协议 -> 调用专门的 openWebView 方法
     *    - 如果是 intent:// 协议 -> 使用 Intent.parseUri() 处理
     *    - 否则 -> 默认使用 DeepLink 方式打开
     * 4. 每个处理方法内部会根据具体逻辑进行异常捕获，并通过 eventHandler 上报结果
     */
    public static void dispatchAdClick(Context context, String finalUrl, StopListener stopListener, AdEventHandler eventHandler, int mediaType, String responseId) {
        try {
            // An empty URL is reported as -3 with reason "unknown", which differs from
            // openWebView's -2 for the same condition.
            if (TextUtils.isEmpty(finalUrl)) {
                AdLogger.logError("处理广告点击事件,url为空");
                if (eventHandler != null) {
                    InnerError err = InnerError.fromCodeWithMessage(-3, "URL为空");
                    eventHandler.onErrorWithReason("unknown", err);
                }
                return;
            }

            AdLogger.logInfo("广告点击触发的响应url : " + finalUrl);

            // An intercepted jump returns silently: StopListener is not called and nothing is
            // reported to eventHandler.
            if (AutoJumpInterceptor.getInstance().shouldIntercept(mediaType, responseId, finalUrl)) {
                return;
            }

            if ("play.google.com".equals(Uri.parse(finalUrl).getHost())) {
                openGooglePlay(context, finalUrl, stopListener, eventHandler);
                return;
            }
            if (finalUrl.startsWith("http://") || finalUrl.startsWith("https://")) {
                openWebView(context, finalUrl, stopListener, eventHandler);
                return;
            }
            if (!finalUrl.startsWith("intent://")) {
                openDeepLink(context, finalUrl, stopListener, eventHandler);
                return;
            }

            //若是intent://协议，调用Intent方式处理广告点击事件
            try {
                // URI_INTENT_SCHEME parses the URL's "#Intent;...;end" fragment into the intent's
                // action, data, package and extras.
                Intent intent = Intent.parseUri(finalUrl, Intent.URI_INTENT_SCHEME);
                //仅允许以浏览器方式可打开的目标，不直接指定组件
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing the component and selector and adding CATEGORY_BROWSABLE limits the
                // target to activities that accept browsable intents. The flag mask then removes
                // every URI-permission grant flag the URL may have set.
                intent.setComponent(null);
                intent.setSelector(null);
                intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                //验证该 Intent 的 Activity 存在
                ComponentName resolvedActivity = intent.resolveActivity(context.getPackageManager());
                if (resolvedActivity != null) {
                    if (stopListener != null) {
                        stopListener.onStop(); //停止Activity
                    }
                    //如果是从非 Activity 上下文启动,则需要设置FLAG_ACTIVITY_NEW_TASK标志
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivitySafely(context, intent);
                    //上报点击结果
                    if (eventHandler != null) {
                        eventHandler.onMessage(finalUrl);
                    }
                } else {
                    //未存在APP
                    AdLogger.logError("Intent方式启动应用失败,应用不存在");
                    //上报点击结果
                    if (eventHandler != null) {
                        InnerError err = InnerError.fromCodeWithMessage(-1,"应用不存在");
                        eventHandler.onErrorWithReason("intent",err);
                    }
                }
            } catch (Throwable t) {
                //解析或启动intent://url异常
                AdLogger.logError("Intent方式启动应用异常 : " + t);
                if (eventHandler != null) {
                    InnerError err = InnerError.fromCodeWithMessage(-2,"Intent解析异常: " + t.getMessage()).withCause(t);
                    eventHandler.onErrorWithReason("intent", err);
                }
            }
        } catch (Throwable t) {
            // The outer catch reports -4, and the reason label comes from
            // MetricsUtils.classifyClickType applied to the URL.
            ErrorLogger.log("全局处理点击事件方法出现异常 : ", t);
            if (eventHandler != null) {
                InnerError err = InnerError.fromCodeWithMessage(-4,"点击处理异常: " + t.getMessage()).withCause(t);
                eventHandler.onErrorWithReason(MetricsUtils.classifyClickType(finalUrl), err);
            }
        }
    }

    /**
     * Builds an ACTION_VIEW intent for any scheme. If no activity resolves it, reports -1 with
     * reason "deeplink".
     */
    public static void openDeepLink(Context context, String finalUrl, StopListener stopListener, AdEventHandler eventHandler) {
        try {
            Uri uri = Uri.parse(finalUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            //验证该 Intent 的 Activity 存在（解析 URI，看有没有能处理这个 Intent 的 Activity）
            ComponentName resolvedActivity = intent.resolveActivity(context.getPackageManager());
            if (resolvedActivity != null) {
                String host = uri.getHost();
                // For two specific host suffixes, setFlags replaces every existing flag with
                // NEW_TASK, SINGLE_TOP and CLEAR_TASK. endsWith also matches any longer host
                // ending in those strings. All other hosts only add NEW_TASK.
                if (host != null && (host.endsWith("taobao.com") || host.endsWith("tmall.com"))) {
                    // 设置 FLAG_ACTIVITY_NEW_TASK、FLAG_ACTIVITY_SINGLE_TOP 和 FLAG_ACTIVITY_CLEAR_TASK 标志
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                startActivitySafely(context, intent);
                if (eventHandler != null) {
                    eventHandler.onMessage(finalUrl);
                }
                // Unlike the other launchers, StopListener runs after the launch, and only if this
                // app is no longer in the foreground. If the app is still in front, the listener
                // is not called.
                boolean inForeground = UiUtils.isAppInForeground(context);
                if (!inForeground && stopListener != null) {
                    stopListener.onStop(); //停止Activity
                }
                AdLogger.logError("Deeplink打开应用, 当前App是否还在前台 : " + inForeground);
            } else {
                AdLogger.logError("使用DeepLink打开应用失败,应用未安装（resolveActivity为空）");
                if (eventHandler != null) {
                    InnerError err = InnerError.fromCodeWithMessage(-1,"应用未安装（resolveActivity为空）");
                    eventHandler.onErrorWithReason("deeplink", err);
                }
            }
        } catch (ActivityNotFoundException e) {
            AdLogger.logError("使用DeepLink打开应用失败,App未安装: " + e);
            if (eventHandler != null) {
                InnerError err = InnerError.fromCodeWithMessage(-2,"应用未安装: " + e.getMessage()).withCause(e);
                eventHandler.onErrorWithReason("deeplink", err);
            }
        } catch (Throwable t) {
            ErrorLogger.log("使用DeepLink打开应用异常: ", t);
            if (eventHandler != null) {
                InnerError err = InnerError.fromCodeWithMessage(-3,"DeepLink异常: " + t.getMessage()).withCause(t);
                eventHandler.onErrorWithReason("deeplink", err);
            }
        }
    }

    /**
     * These three wrappers pass a null eventHandler, so outcomes are only logged and never
     * reported.
     */
    public static void openDeepLinkDirect(Context context, String finalUrl) {
        openDeepLink(context, finalUrl, null, null);
    }

    public static void openGooglePlayStore(Context context, String googlePlayUrl) {
        openGooglePlay(context, googlePlayUrl, null, null);
    }

    public static void openWebViewDirect(Context context, String webUrl, StopListener StopListener) {
        openWebView(context, webUrl, StopListener, null);
    }

    /**
     * 获取关闭按钮热区大小
     */
    public static int getCloseBtnHitArea(AdData.BidResponse.SeatBid.Bid bid, boolean touchExpandTo) {
        // Reads the expand-to value when touchExpandTo is true and the base value otherwise, then
        // clamps the result to 0..300. For example, 450 returns 300, -5 returns 0, and an absent
        // field returns 100 for either flag.
        try {
            int dp = DEFAULT_HIT_AREA_DP;
            if (bid != null && bid.hasExt()) {
                AdData.BidResponse.SeatBid.Bid.BidExt ext = bid.getExt();
                if (touchExpandTo) {
                    if (ext.hasCloseBtnHitAreaExpandToDp()) {
                        dp = ext.getCloseBtnHitAreaExpandToDp();
                    }
                } else {
                    if (ext.hasCloseBtnHitAreaDp()) {
                        dp = ext.getCloseBtnHitAreaDp();
                    }
                }
            }
            // 安全性保护：限制热区大小在合理范围内
            if (dp < 0) dp = 0;
            if (dp > MAX_HIT_AREA_DP) dp = MAX_HIT_AREA_DP;
            return dp;
        } catch (Throwable t) {
            ErrorReporter.logThrowable(t, new StringBuilder("AdEventUtils: 读取 close_btn_hit_area 异常: "));
            return DEFAULT_HIT_AREA_DP; // 安全性保护：异常时返回安全默认值
        }
    }

    /**
     * 绑定 Logo 点击事件，使用公司网址作为 URL
     */
    public static void bindLogoClick(final Context context, View logoView, final String adTag) {
        // Same as bindLogoClickWithListener, with no StopListener.
        bindLogoClickWithListener(context, logoView, adTag, null);
    }

    /**
     * 绑定 Logo 点击事件，使用公司网址作为 URL，并支持停止监听器
     */
    public static void bindLogoClickWithListener(final Context context, View logoView, final String adTag, final StopListener stopListener) {
        // BaseAd2.siteUrl is checked when the listener is bound and read again at click time, so a
        // click opens whatever value the field holds at that moment.
        try {
            if (context == null || logoView == null || TextUtils.isEmpty(BaseAd2.siteUrl)) {
                AdLogger.logError(adTag + "logo点击事件设置失败,对象为空");
                return;
            }
            // Clicks open the site through openWebView with no eventHandler, so the result is only
            // logged.
            logoView.setOnClickListener(new ViewClickListener() {
                @Override
                public void onViewClick(View v) {
                    AdLogger.logDebug(adTag + "logo触发点击事件");
                    //直接使用公司网址
                    openWebView(context, BaseAd2.siteUrl, stopListener, null);
                }
            });
            //扩大 Logo 点击热区，确保可点击性
            UiUtils.expandTouchArea(logoView);
        } catch (Throwable t) {
            AdLogger.logError(adTag + "logo点击异常: " + t);
        }
    }

    // 启动 Activity，intent 为空时忽略
    public static void startActivitySafely(Context context, Intent intent) {
        // Logs a fixed marker string before every launch. A null intent returns silently, but a
        // null context is not checked and throws, and the callers' catch blocks then report it.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

}
