/*
 * Builds Open Measurement (OMID) ad sessions for HTML and native ads. Both create methods first
 * call activateOmSdk, then build a configuration and a context, create the AdSession and register
 * the view. The HTML path measures the WebView directly and counts impressions at BEGIN_TO_RENDER.
 * The native path supplies the bundled OM JS from OmSdkJsLoader plus verification scripts built
 * from VerificationParams, and counts impressions at VIEWABLE. Any failure is logged through
 * ErrorLogger and returned as null, so callers must null-check.
 */
package com.alsatro.sdk.omsdk;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.log.ErrorLogger;
import com.iab.omid.library.bluexadai.Omid;
import com.iab.omid.library.bluexadai.adsession.AdSession;
import com.iab.omid.library.bluexadai.adsession.AdSessionConfiguration;
import com.iab.omid.library.bluexadai.adsession.AdSessionContext;
import com.iab.omid.library.bluexadai.adsession.CreativeType;
import com.iab.omid.library.bluexadai.adsession.ImpressionType;
import com.iab.omid.library.bluexadai.adsession.Owner;
import com.iab.omid.library.bluexadai.adsession.Partner;
import com.iab.omid.library.bluexadai.adsession.VerificationScriptResource;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

/**
 * 广告会话工具类
 */
public final class AdSessionUtil {

    /**
     * 激活 OM-SDK
     *
     * @param context Context
     */
    public static void activateOmSdk(Context context) {
        try {
            // The log message below is chosen from this value, which is read before any
            // activation. A call that activates the SDK therefore logs the inactive text.
            boolean isActive = Omid.isActive();
            if (!isActive) {
                // OMID SDK没激活时，启动 OMID SDK
                Omid.activate(context.getApplicationContext());
                // 更新 最后一次活动时间
                Omid.updateLastActivity();
            }

            // OMID SDK 是否已激活
            String active = isActive ? "OM-SDK [OMSDK测试] ✅ OMSDK SDK 已激活" : "[OMSDK测试]  OMSDK SDK 未激活，无法继续";
            AdLogger.logDebug(active);

        } catch (Throwable throwable) {
            // Errors are swallowed, so the create methods carry on and any later OMID failure is
            // caught there.
            ErrorLogger.log("OM-SDK 激活异常 : ", throwable);
        }
    }

    /**
     * 构建 OM-SDK 交互会话工具类
     *
     * @param context     Context
     * @param webview     WebView
     * @param creativeType CreativeType
     * @return AdSession
     */
    public static AdSession createHtmlAdSession(Context context, WebView webview, CreativeType creativeType) {
        // Impression owner is NATIVE, media-event owner is NONE, and verification scripts are not
        // isolated.
        try {
            // 激活 OM-SDK
            activateOmSdk(context);

            // 通过OM-SDK广告会话配置创建工厂方法
            AdSessionConfiguration adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(
                    creativeType,
                    ImpressionType.BEGIN_TO_RENDER,
                    Owner.NATIVE,
                    Owner.NONE,
                    false);

            // 通过OM-SDK广告会话context创建工厂方法
            AdSessionContext adSessionContext = AdSessionContext.createHtmlAdSessionContext(
                    Partner.createPartner(OmSdkConstants.VENDOR_NAME, Omid.getVersion()),
                    webview,
                    null,
                    OmSdkConstants.ERROR_JSON);

            // 创建广告交互会话
            AdSession adSession = AdSession.createAdSession(
                    adSessionConfiguration,
                    adSessionContext);
            // 控制将要与该会话相关联的视图
            adSession.registerAdView(webview);
            return adSession;
        } catch (Throwable throwable) {
            ErrorLogger.log("AdSessionUtil->getHtmlAdSession() 异常 : ", throwable);
            // Any exception, including one from registerAdView, turns into a null session.
            return null;
        }
    }

    /**
     * 构建 OM-SDK 交互会话工具类
     *
     * @param context            Context
     * @param adView             View
     * @param verificationParams VerificationParams
     * @param creativeType       CreativeType
     * @return AdSession
     */
    public static AdSession createNativeAdSession(Context context, View adView, VerificationParams verificationParams, CreativeType creativeType) {
        try {
            // 激活 OM-SDK
            activateOmSdk(context);

            // HTML / 原生展示类创意的第三个 Owner 为 NONE，其余为 NATIVE
            AdSessionConfiguration configuration = AdSessionConfiguration.createAdSessionConfiguration(
                    creativeType,
                    ImpressionType.VIEWABLE,
                    Owner.NATIVE,
                    creativeType == CreativeType.HTML_DISPLAY || creativeType == CreativeType.NATIVE_DISPLAY
                            ? Owner.NONE
                            : Owner.NATIVE,
                    false);

            // Both helper calls swallow their own errors. They hand over "" or a null list, which
            // go into the context as they are.
            AdSessionContext adSessionContext = AdSessionContext.createNativeAdSessionContext(
                    Partner.createPartner(OmSdkConstants.VENDOR_NAME, Omid.getVersion()),
                    OmSdkJsLoader.loadOmSdkJs(context),
                    buildVerificationScriptResources(verificationParams),
                    null,
                    OmSdkConstants.ERROR_JSON);

            AdSession adSession = AdSession.createAdSession(configuration, adSessionContext);
            // A null view still returns a session, just with no view registered.
            if (adView != null) {
                // 控制将要与该会话相关联的视图
                adSession.registerAdView(adView);
            }

            return adSession;
        } catch (Throwable throwable) {
            ErrorLogger.log("AdSessionUtil->getNativeAdSession() 异常 : ", throwable);
            return null;
        }
    }

    @NonNull
    public static URL toUrl(String verifyUrl) throws MalformedURLException {
        // Throws MalformedURLException for a string without a known protocol, such as "cdn/v.js".
        // Callers here run it inside a try block.
        return new URL(verifyUrl);
    }

    /**
     * 构建验证脚本资源 list
     *
     * @param verificationParams VerificationParams
     * @return List<VerificationScriptResource>
     */
    public static List<VerificationScriptResource> buildVerificationScriptResources(VerificationParams verificationParams) {

        // With no params, the native context gets a null verification list.
        if (verificationParams == null) {
            return null;
        }

        try {
            String verifyUrl = verificationParams.getVerifyUrl();
            String vendorKey = verificationParams.getVendorKey();
            String verifyParams = verificationParams.getVerifyParams();

            // An empty URL or vendor key logs the cause and returns null instead of a partial
            // resource.
            if (TextUtils.isEmpty(verifyUrl)) {
                AdLogger.logError(
                        "AdSessionUtil->getVerificationScriptResources() verifyUrl 为空");
                return null;
            }
            if (TextUtils.isEmpty(vendorKey)) {
                AdLogger.logError(
                        "AdSessionUtil->getVerificationScriptResources() vendorKey 为空");
                return null;
            }

            VerificationScriptResource verificationScriptResource = TextUtils.isEmpty(verifyParams)
                    ? VerificationScriptResource.createVerificationScriptResourceWithoutParameters(AdSessionUtil.toUrl(verifyUrl))
                    : VerificationScriptResource.createVerificationScriptResourceWithParameters(
                    vendorKey,
                    AdSessionUtil.toUrl(verifyUrl),
                    verifyParams);
            // Returns an immutable list holding exactly one element.
            return Collections.singletonList(verificationScriptResource);

        } catch (Throwable e) {
            ErrorLogger.log("AdSessionUtil->getVerificationScriptResources() 异常 : ", e);
            return null;
        }
    }
}
