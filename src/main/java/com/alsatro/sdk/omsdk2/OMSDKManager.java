/*
 * Builds, starts and ends Open Measurement ad sessions, and adds the OM SDK script to ad HTML.
 * Native and video sessions take a View plus VerificationParams and go through
 * AdSessionUtil.createNativeAdSession. WebView sessions go through createHtmlAdSession. Each
 * successful path wraps the AdSession in an OmidAdSession with its creative kind, calls
 * startSession, and returns it; bad input or any thrown error yields null instead.
 * createSessionFromMaterial and createSessionForBid first require supportsOmsdk to find OMID_1 in
 * the bid, then delegate. The class keeps no state between calls, and the caller holds the
 * returned session until it passes it to endSession.
 */
package com.alsatro.sdk.omsdk2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.omsdk.AdSessionUtil;
import com.alsatro.sdk.omsdk.OmSdkJsLoader;
import com.alsatro.sdk.omsdk.VerificationParams;
import com.alsatro.sdk.log.ErrorLogger;
import com.alsatro.sdk.ads.bean.MultiCreativeMaterial;
import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.common.proto.AdData;
import com.iab.omid.library.bluexadai.Omid;
import com.iab.omid.library.bluexadai.ScriptInjector;
import com.iab.omid.library.bluexadai.adsession.AdSession;
import com.iab.omid.library.bluexadai.adsession.CreativeType;

/**
 * 提供创建会话、注入JS等能力
 */
public class OMSDKManager {
    /**
     * Most log lines are prefixed with TAG, but createSessionFromMaterial and createSessionForBid
     * prefix their own skip messages with the caller's tag instead.
     */
    public static final String TAG = "OMSDKManager";

    /**
     * 创建视频广告 OMSDK 会话（通用入口）
     */
    public static OmidAdSession createVideoSession(Context context, View adView, VerificationParams params, String tag) {
        // Each early return gives null and logs the reason, so callers must treat null as "no
        // measurement" rather than as an error to rethrow.
        if (context == null || adView == null) {
            AdLogger.logError(TAG + " [OMSDK测试] 初始化失败: context 或 view 为空");
            return null;
        }
        if (params == null) {
            AdLogger.logError(TAG + " [OMSDK测试] 跳过初始化: OMParams 为空");
            return null;
        }
        String verifyUrl = params.getVerifyUrl();
        String vendorKey = params.getVendorKey();
        // A value holding only whitespace counts as empty after trim(), so "  " is rejected here.
        // createNativeSession does not run these two checks and passes the values straight
        // through.
        if (verifyUrl == null || verifyUrl.trim().isEmpty()) {
            AdLogger.logError(TAG + " [OMSDK测试] OMParams 无效: verifyUrl 为空");
            return null;
        }
        if (vendorKey == null || vendorKey.trim().isEmpty()) {
            AdLogger.logError(TAG + " [OMSDK测试] OMParams 无效: vendorKey 为空");
            return null;
        }
        AdLogger.logDebug(TAG + " [OMSDK测试] ✅ OMParams 验证通过");

        // Catching Throwable rather than Exception means Errors raised by the OM library also end
        // in a logged null instead of reaching the ad rendering code.
        try {
            AdSession adSession = AdSessionUtil.createNativeAdSession(
                    context,
                    adView,
                    params,
                    CreativeType.VIDEO
            );
            if (adSession == null) {
                AdLogger.logError(TAG + " [OMSDK测试] 创建 AdSession 失败，返回 null");
                return null;
            }
            AdLogger.logDebug(TAG + " [OMSDK测试] ✅ AdSession 创建成功");

            // The session is started before it is returned, so callers get a live session. If the
            // constructor or startSession throws, the catch below returns null.
            OmidAdSession omsdkSession = new OmidAdSession(adSession, OmidAdSession.CreativeType2.VIDEO, tag);
            AdLogger.logDebug(TAG + " [OMSDK测试] ✅ OMSDKSession 创建成功");

            omsdkSession.startSession();
            AdLogger.logDebug(TAG + " [OMSDK测试] ✅ AdSession.start() 调用成功");
            AdLogger.logDebug(TAG + " [OMSDK测试] ✅ 视频会话初始化完成");
            return omsdkSession;
        } catch (Throwable e) {
            ErrorLogger.log(TAG + " [OMSDK测试] 初始化异常: ", e);
            return null;
        }
    }

    /**
     * 从 MultiCreativeMaterial 中提取 OMParams
     * 提取第一个 Offer 的 OMParams（统一使用第一个创意）
     */
    public static VerificationParams extractParams(MultiCreativeMaterial material) {
        // Missing material, a missing first InLine and InLine params that are null all return
        // null. The three cases differ only in their debug message.
        if (material == null) {
            AdLogger.logDebug(TAG + " MultiCreativeMaterial 为空");
            return null;
        }

        try {
            // 获取第一个 Offer 的 InLine 对象
            VAST.Ad.InLine inLine = material.getFirstInLine();

            if (inLine == null) {
                AdLogger.logDebug(TAG + " 第一个 Offer 的 InLine 为空");
                return null;
            }

            // 从 InLine 对象获取 OMParams
            VerificationParams params = inLine.getParams();

            if (params == null) {
                AdLogger.logDebug(TAG + " 第一个 Offer 的 OMParams 为空");
                return null;
            }

            return params;
        } catch (Throwable e) {
            ErrorLogger.log(TAG + " 提取 OMParams 异常: ", e);
            return null;
        }
    }

    /**
     * 从 InLine 对象中获取 OMParams
     */
    public static VerificationParams extractParamsFromLine(VAST.Ad.InLine inLine) {
        if (inLine == null) {
            AdLogger.logDebug(TAG + " InLine 为空");
            return null;
        }

        try {
            // Unlike extractParams, a null result from getParams is returned without a log line.
            // Only a thrown error is logged.
            return inLine.getParams();
        } catch (Throwable e) {
            ErrorLogger.log(TAG + " 提取 OMParams 异常: ", e);
            return null;
        }
    }

    /**
     * 创建 OMSDK 会话（通用方法）
     * 统一使用 createNativeAdSession
     *
     * @param context 上下文
     * @param adView 广告视图
     * @param params OMParams
     * @param tag 日志标签
     * @return OMSDKSession，失败返回 null
     */
    public static OmidAdSession createNativeSession(Context context, View adView, VerificationParams params, String tag) {
        if (context == null || adView == null) {
            AdLogger.logError(TAG + " [初始化Native会话] 失败: context 或 view 为空");
            return null;
        }

        // Null params here is logged at debug level as a skip, while the video path logs it as an
        // error. Either way the result is null.
        if (params == null) {
            AdLogger.logDebug(TAG + " [初始化Native会话] 跳过: OMParams 为空");
            return null;
        }

        try {
            AdLogger.logDebug(TAG + " [初始化Native会话] 创建 AdSession" +
                    ", verifyUrl=" + params.getVerifyUrl() +
                    ", vendorKey=" + params.getVendorKey());

            // 创建 AdSession - 使用 CreativeType.NATIVE_DISPLAY
            AdSession adSession = AdSessionUtil.createNativeAdSession(
                    context,
                    adView,
                    params,
                    CreativeType.NATIVE_DISPLAY
            );

            if (adSession == null) {
                AdLogger.logError(TAG + " [初始化Native会话] 失败: 创建 AdSession 返回 null");
                return null;
            }

            // The activation state is only logged. A false value does not stop the session from
            // being wrapped and started.
            AdLogger.logDebug(TAG + " [初始化Native会话] OMSDK 激活状态: " + Omid.isActive());

            // 创建 OMSDKSession 包装类 - 统一使用 CreativeType2.NATIVE
            OmidAdSession omsdkSession = new OmidAdSession(adSession, OmidAdSession.CreativeType2.NATIVE, tag);
            AdLogger.logDebug(TAG + " [初始化Native会话] 创建 OMSDKSession 成功");

            // 启动会话
            omsdkSession.startSession();
            AdLogger.logDebug(TAG + " [初始化Native会话] 会话启动成功, tag=" + tag);

            return omsdkSession;
        } catch (Throwable e) {
            ErrorLogger.log(TAG + " [初始化Native会话] 异常: ", e);
            return null;
        }
    }

    /**
     * 根据素材创建 OMSDK 会话
     * 执行完整业务逻辑：空检查、支持检查、参数提取
     *
     * @param context 上下文
     * @param adView 广告视图
     * @param material 竞价响应素材
     * @param tag 日志标签
     * @return OMSDKSession，失败返回 null
     */
    public static OmidAdSession createSessionFromMaterial(Context context, View adView, MultiCreativeMaterial material, String tag) {
        // The checks run in this order: inputs, bid presence, OMID support, then params. Each
        // failure returns null before any OM object is created.
        if (context == null || adView == null || material == null) {
            AdLogger.logDebug(tag + " OMSDK 初始化跳过: context/view/material 为空");
            return null;
        }

        try {
            AdData.BidResponse.SeatBid.Bid ad = material.getFirstAd();
            if (ad == null) {
                AdLogger.logDebug(tag + " OMSDK 初始化跳过: 广告Bid为空");
                return null;
            }
            // For example, a bid whose API list does not include OMID_1 stops here, even when its
            // material carries valid verification params.
            if (!supportsOmsdk(ad)) {
                AdLogger.logDebug(tag + " OMSDK 初始化跳过: 广告不支持 OMSDK");
                return null;
            }

            VerificationParams params = extractParams(material);
            if (params == null) {
                AdLogger.logDebug(tag + " OMSDK 初始化跳过: OMParams 为空");
                return null;
            }

            // createVideoSession checks verifyUrl and vendorKey again, so params that pass
            // extractParams can still produce null there.
            return createVideoSession(context, adView, params, tag);
        } catch (Throwable e) {
            // This catch logs only the exception's string form through AdLogger, not through
            // ErrorLogger as the other methods do.
            AdLogger.logError(tag + " OMSDK 初始化异常: " + e);
            return null;
        }
    }

    /**
     * 根据Bid创建WebView OMSDK会话
     * 执行支持检查，然后创建WebView会话
     *
     * @param context 上下文
     * @param webView WebView
     * @param ad 竞价响应Bid
     * @param tag 日志标签
     * @return OMSDKSession，失败返回 null
     */
    public static OmidAdSession createSessionForBid(Context context, WebView webView, AdData.BidResponse.SeatBid.Bid ad, String tag) {
        if (context == null || webView == null) {
            AdLogger.logDebug(tag + " OMSDK 初始化跳过: context/webView 为空");
            return null;
        }

        // A null bid is allowed here, because supportsOmsdk returns false for it.
        if (!supportsOmsdk(ad)) {
            AdLogger.logDebug(tag + " OMSDK 初始化跳过: 广告不支持 OMSDK");
            return null;
        }

        // No VerificationParams are needed on the WebView path. The session is created from the
        // WebView alone.
        return createWebViewSession(context, webView, tag);
    }

    /**
     * 创建 WebView OMSDK 会话（通用方法）
     *
     * @param context 上下文
     * @param webView WebView
     * @param tag 日志标签
     * @return OMSDKSession，失败返回 null
     */
    public static OmidAdSession createWebViewSession(Context context, WebView webView, String tag) {
        if (context == null || webView == null) {
            AdLogger.logError(TAG + " [初始化WebView会话] 失败: context 或 webView 为空");
            return null;
        }

        try {
            AdLogger.logDebug(TAG + " [初始化WebView会话] 创建 AdSession");

            // 创建 AdSession - 使用 HTML_DISPLAY 类型
            AdSession adSession = AdSessionUtil.createHtmlAdSession(context, webView, CreativeType.HTML_DISPLAY);
            if (adSession == null) {
                AdLogger.logError(TAG + " [初始化WebView会话] 失败: 创建 AdSession 返回 null");
                return null;
            }

            AdLogger.logDebug(TAG + " [初始化WebView会话] OMSDK 激活状态: " + Omid.isActive());

            // 创建 OMSDKSession 包装类
            OmidAdSession omsdkSession = new OmidAdSession(adSession, OmidAdSession.CreativeType2.WEBVIEW, tag);
            AdLogger.logDebug(TAG + " [初始化WebView会话] 创建 OMSDKSession 成功");

            // 启动会话
            omsdkSession.startSession();
            AdLogger.logDebug(TAG + " [初始化WebView会话] 会话启动成功, tag=" + tag);

            return omsdkSession;
        } catch (Throwable e) {
            ErrorLogger.log(TAG + " [初始化WebView会话] 异常: ", e);
            return null;
        }
    }

    /**
     * 注入 OMSDK JS 到 HTML 字符串中（通用方法）
     *
     * @param context 上下文
     * @param html 原始 HTML 字符串
     * @return 注入 JS 后的 HTML 字符串，如果失败返回原始 HTML
     */
    public static String injectOmJs(Context context, String html) {
        // Null or empty HTML is returned unchanged, so a null input gives a null output.
        if (context == null || TextUtils.isEmpty(html)) {
            AdLogger.logDebug(TAG + " context 或 html 为空，跳过 JS 注入");
            return html;
        }

        try {
            String omJs = OmSdkJsLoader.loadOmSdkJs(context);
            // An empty script from the loader falls through to return the original HTML, the same
            // result as when loading or injection throws.
            if (!TextUtils.isEmpty(omJs)) {
                return ScriptInjector.injectScriptContentIntoHtml(omJs, html);
            } else {
                AdLogger.logDebug(TAG + " OMSDK JS 内容为空，跳过注入");
            }
        } catch (Throwable e) {
            ErrorLogger.log(TAG + " 注入 OMSDK JS 异常: ", e);
        }

        // Any path that does not inject the script returns the input HTML unchanged, so callers
        // can always use the returned string.
        return html;
    }

    /**
     * 判断 {@code bid} 是否支持 OMSDK
     * 通过 {@code bid.getApiValueList()} 中是否包含 {@link AdData.APIFramework#OMID_1} 判断
     */
    public static boolean supportsOmsdk(AdData.BidResponse.SeatBid.Bid bid) {
        if (bid == null) {
            AdLogger.logError(TAG + " [OMSDK测试]  Bid 为空，不支持 OMSDK");
            return false;
        }
        try {
            // The enum's protocol number is compared against the bid's list of integers. An empty
            // list, or one holding only other framework numbers, gives false.
            int omidValue = AdData.APIFramework.OMID_1.getNumber();
            boolean supported = bid.getApiValueList().contains(omidValue);
            if (supported) {
                AdLogger.logDebug(TAG + " [OMSDK测试] ✅ 广告支持 OMSDK，可以继续初始化");
            } else {
                AdLogger.logError(TAG + " [OMSDK测试] 广告不支持 OMSDK，API 列表中未找到 OMID_1");
            }
            return supported;
        } catch (Throwable e) {
            ErrorLogger.log(TAG + " [OMSDK测试] 检查支持状态异常: ", e);
            return false;
        }
    }

    /**
     * 结束 OMSDK 会话
     */
    public static void endSession(OmidAdSession session) {
        // Passing null is tolerated and only logged. Errors thrown by finishSession are not caught
        // here and reach the caller.
        String desc = "OMSDKManager [销毁会话]";
        if (session != null) {
            session.finishSession();
            AdLogger.logDebug(desc + " 完成");
        } else {
            AdLogger.logDebug(desc + " 跳过: session 为 null");
        }
    }
}
