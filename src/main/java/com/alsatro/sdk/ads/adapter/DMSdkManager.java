/*
 * Holds the consent and privacy settings handed to the BlueX SDK and starts that SDK at most once
 * per successful init. initSdk copies flags and consent strings from the mediation parameter map
 * into the shared fields, fills a still-empty TCF or GPP string from the IAB SharedPreferences
 * stores, then builds a BXConfig and calls BlueXSdk init. All of this is skipped while BlueXSdk
 * already reports a successful init. The fields live on the one instance returned by getInstance,
 * so values set by one call stay in place for later calls.
 */
package com.alsatro.sdk.ads.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.common.config.BXConfig;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.SdkLogger;

import java.util.Map;

public class DMSdkManager {
    /**
     * These four flags start as true and keep that value unless the params map carries the
     * matching key.
     */
    public boolean canGetGaid = true;
    public boolean ccpaConsent = true;
    public boolean gdprConsent = true;
    public boolean userIsAdult = true;
    /**
     * An empty value means "not supplied". loadConsentFromPrefs fills it only while it is still
     * empty, so a value from params takes priority over a stored one.
     */
    public String tcfConsentString = "";  // GDPR TCF 字符串
    public String gppString = "";  // GPP 字符串

    // IAB SharedPreferences Key
    public static final String TCF_CONSENT_STRING_KEY = "IABTCF_ConsentString";
    /**
     * Read before TCF_CONSENT_STRING_KEY; the older key is used only when this one yields an empty
     * string.
     */
    public static final String TCF_TC_STRING_KEY = "IABTCF_TCString";
    public static final String GPP_STRING_KEY = "IABGPP_GppString";

    /**
     * Returns the instance created when SingleHolder is loaded, so every caller shares the same
     * consent fields.
     */
    public static DMSdkManager getInstance() {
        return DMSdkManager.SingleHolder.getInstance();
    }

    /**
     * 初始化Sdk,已初始化时不重复初始化.
     * @param context 初始化使用的上下文
     * @param params 谷歌侧自定义的初始化参数
     */
    public void initSdk(Context context, Map<String, Object> params) {
        try {
            boolean sdkInitialized = BlueXSdk.getInstance().isInitSuccess();
            // 记录初始化状态
            if (SdkLogger.isEnabled()) {
                SdkLogger.logInit(sdkInitialized);
            }
            // 防重复初始化：如果SDK已初始化，直接返回
            if (!sdkInitialized) {
                String printText = "";
                if (params != null) printText = params.toString();
                AdLogger.logInfoAlways("BlueX-广告初始化 map = " + printText);

                if (params != null && params.size() > 0) {
                    // Each value is cast directly. A value of the wrong type, or a key mapped to
                    // null for a Boolean field, throws. That exception is caught below, and the
                    // SDK is then not initialised on this call.
                    if (params.containsKey("bx_is_can_get_gaid")) canGetGaid = (Boolean) params.get("bx_is_can_get_gaid");
                    if (params.containsKey("bx_user_is_adult")) userIsAdult = (Boolean) params.get("bx_user_is_adult");
                    if (params.containsKey("bx_ccpa_consent")) ccpaConsent = (Boolean) params.get("bx_ccpa_consent");
                    if (params.containsKey("bx_gdpr_consent")) gdprConsent = (Boolean) params.get("bx_gdpr_consent");
                    if (params.containsKey("bx_tcf_consent")) tcfConsentString = (String) params.get("bx_tcf_consent");
                    if (params.containsKey("bx_gpp_string")) gppString = (String) params.get("bx_gpp_string");
                }

                // 从SharedPreferences读取IAB TCF字符串
                if (context != null) {
                    loadConsentFromPrefs(context);
                }

                // 构建配置并初始化
                BXConfig bxConfig = new BXConfig()
                        .isCanGetGAID(canGetGaid)
                        .setIsAdult(userIsAdult)
                        .setCCPAConsent(ccpaConsent)
                        .setGDPRConsent(gdprConsent)
                        .setTCFConsentString(tcfConsentString);

                // The TCF string is always passed to the config, even when empty, while the GPP
                // string is set only when something was found.
                if (!gppString.isEmpty()) {
                    bxConfig.setGPPString(gppString);
                }

                BlueXSdk.getInstance().init(context, bxConfig);
            }
        } catch (Throwable e) {
            AdLogger.logErrorAlways("BlueX-广告自定义初始化异常 : " +  e);
        }
    }

    /**
     * 从SharedPreferences读取IAB TCF和GPP同意字符串
     */
    public final void loadConsentFromPrefs(Context context) {
        try {
            // 如果TC String未通过params传入，尝试从SharedPreferences读取
            if (TextUtils.isEmpty(tcfConsentString)) {
                // The TC key is tried first and the consent key second. For example, an empty TC
                // value with a non-empty consent value yields the consent value.
                SharedPreferences tcfPrefs = context.getSharedPreferences("IABTCF", Context.MODE_PRIVATE);
                String tcString = tcfPrefs.getString(TCF_TC_STRING_KEY, "");
                if (TextUtils.isEmpty(tcString)) {
                    tcString = tcfPrefs.getString(TCF_CONSENT_STRING_KEY, "");
                }
                if (!TextUtils.isEmpty(tcString)) {
                    tcfConsentString = tcString;
                    AdLogger.logInfo("DMSdkManager: 从SharedPreferences读取TCF字符串");
                }
            }

            // 如果GPP String未通过params传入，尝试从SharedPreferences读取
            if (TextUtils.isEmpty(gppString)) {
                SharedPreferences gppPrefs = context.getSharedPreferences("IABGPP", Context.MODE_PRIVATE);
                String gppStr = gppPrefs.getString(GPP_STRING_KEY, "");
                if (!TextUtils.isEmpty(gppStr)) {
                    gppString = gppStr;
                    AdLogger.logInfo("DMSdkManager: 从SharedPreferences读取GPP字符串");
                }
            }
        } catch (Exception e) {
            // On failure, each field keeps the value it had before the call.
            AdLogger.logError("DMSdkManager: 从SharedPreferences读取隐私字符串异常: " + e.getMessage());
        }
    }

    /**
     * The instance is built when this nested class is first touched, which makes creation happen
     * only once without explicit locking.
     */
    public static class SingleHolder {
        public static final DMSdkManager INSTANCE = new DMSdkManager();

        public static DMSdkManager getInstance() {
            return INSTANCE;
        }
    }

}
