/*
 * Process-wide SDK configuration: consent and privacy flags, IAB TCF and GPP strings, debug and
 * mode settings, and the app context. All state lives in static fields, so the getInstance
 * singleton and any other ConfigImpl read and write the same values. attachContext stores a
 * context and schedules readIabConsent on the main executor. That read fills consent fields from
 * the standard IAB SharedPreferences only where they are still empty or -1, so values set earlier
 * through the setters take precedence.
 */
package com.alsatro.sdk.config4;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alsatro.sdk.appopen.ErrorReporter;
import com.alsatro.sdk.common.code.Mode;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.interfaces.ConfigInterface;
import com.alsatro.sdk.device.AdLogger;

public class ConfigImpl implements ConfigInterface {
    public static Context appContext;
    public static boolean debug;
    public static boolean adPersonalized;
    public static boolean consentAccepted = true;
    public static boolean consentRequired = true;
    public static boolean enabled = true;
    public static boolean customized;
    public static boolean usPrivacyEnabled = true; // default allow
    /**
     * Turns true only when setUsPrivacyEnabled is called, marking that the US privacy flag was
     * supplied explicitly.
     */
    public static boolean gppConsentReady = false;

    public static String tcfString = "";
    public static String gppString = "";
    /**
     * -1 means unknown; readIabConsent treats -1 as not yet set and replaces it with the stored
     * IABTCF_gdprApplies value when that is not -1.
     */
    public static int gdprApplies = -1;
    public static String purposeConsents = "";
    public static String purposeLegitimateInterests = "";

    /**
     * Starts in release mode; ProviderConfig may overwrite it together with the debug flag.
     */
    public static int modeCode = Mode.RELEASE.getCode();

    /**
     * Does nothing because all state is static; extra instances do not get separate configuration.
     */
    public ConfigImpl() {

    }

    /**
     * Static wrapper so the Runnable in attachContext can run the read against a given instance.
     */
    public static void loadIabConsent(ConfigImpl config, Context context) {
        config.readIabConsent(context);
    }

    public static ConfigImpl getInstance() {
        return ConfigImpl.ConfigHolder.getInstance();
    }

    public Context getAppContext() {
        return appContext;
    }

    public boolean isAdPersonalized() {
        return adPersonalized;
    }

    @Override
    public int getModeCode() {
        return modeCode;
    }

    @Override
    public String getSdkVersion() {
        return "2.3.15";
    }

    public boolean isConsentAccepted() {
        return consentAccepted;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isConsentRequired() {
        return consentRequired;
    }

    public boolean isCustomized() {
        return customized;
    }

    public boolean isUsPrivacyEnabled() {
        return usPrivacyEnabled;
    }

    public boolean isGppConsentReady() {
        return gppConsentReady;
    }

    /**
     * 从 Context 的 SharedPreferences 读取 IAB 相关字段，仅当 ConfigImpl 当前为空时填入。
     * 若外部已通过 ConfigImpl 写入，以内存中的值优先。
     */
    public final void readIabConsent(Context context) {
        // A null context is logged and skipped, leaving every field unchanged.
        if (context == null) {
            AdLogger.logDebug("ConfigImpl: Context为空，跳过从SharedPreferences读取IAB字段");
            return;
        }

        try {
            // 读取TCF字符串
            if (TextUtils.isEmpty(tcfString)) {
                SharedPreferences iabPrefs = context.getSharedPreferences("IABTCF", Context.MODE_PRIVATE);
                String iabTcfString = iabPrefs.getString("IABTCF_TCString", "");
                // Falls back to the older IABTCF_ConsentString key when the TC string key is
                // missing or empty; if both are empty, tcfString stays empty and a later call
                // tries again.
                if (TextUtils.isEmpty(iabTcfString)) {
                    iabTcfString = iabPrefs.getString("IABTCF_ConsentString", "");
                }
                if (!TextUtils.isEmpty(iabTcfString)) {
                    tcfString = iabTcfString;
                    AdLogger.logDebug("ConfigImpl: 从SharedPreferences读取TCF字符串");
                }
            }

            // 读取GDPR适用性
            if (gdprApplies == -1) {
                SharedPreferences iabPrefs = context.getSharedPreferences("IABTCF", Context.MODE_PRIVATE);
                int iabGdprApplies = iabPrefs.getInt("IABTCF_gdprApplies", -1);
                // A missing key or a stored -1 leaves gdprApplies at -1; a non-int value under
                // this key makes getInt throw ClassCastException, which the catch below logs.
                if (iabGdprApplies != -1) {
                    gdprApplies = iabGdprApplies;
                    AdLogger.logDebug("ConfigImpl: 从SharedPreferences读取GDPR适用性: " + gdprApplies);
                }
            }

            // 读取PurposeConsents
            if (TextUtils.isEmpty(purposeConsents)) {
                SharedPreferences iabPrefs = context.getSharedPreferences("IABTCF", Context.MODE_PRIVATE);
                String iabPurposeConsents = iabPrefs.getString("IABTCF_PurposeConsents", "");
                if (!TextUtils.isEmpty(iabPurposeConsents)) {
                    purposeConsents = iabPurposeConsents;
                    AdLogger.logDebug("ConfigImpl: 从SharedPreferences读取PurposeConsents");
                }
            }

            // 读取PurposeLegitimateInterests
            if (TextUtils.isEmpty(purposeLegitimateInterests)) {
                SharedPreferences iabPrefs = context.getSharedPreferences("IABTCF", Context.MODE_PRIVATE);
                String iabPurposeLegitimateInterests = iabPrefs.getString("IABTCF_PurposeLegitimateInterests", "");
                if (!TextUtils.isEmpty(iabPurposeLegitimateInterests)) {
                    purposeLegitimateInterests = iabPurposeLegitimateInterests;
                    AdLogger.logDebug("ConfigImpl: 从SharedPreferences读取PurposeLegitimateInterests");
                }
            }

            // 读取GPP字符串
            if (TextUtils.isEmpty(gppString)) {
                // GPP uses its own preferences file, separate from the TCF one.
                SharedPreferences iabPrefs = context.getSharedPreferences("IABGPP", Context.MODE_PRIVATE);
                String iabGppString = iabPrefs.getString("IABGPP_GppString", "");
                if (!TextUtils.isEmpty(iabGppString)) {
                    gppString = iabGppString;
                    AdLogger.logDebug("ConfigImpl: 从SharedPreferences读取GPP字符串");
                }
            }

        } catch (Exception e) {
            // An exception stops the remaining reads, and fields filled before it keep their
            // values.
            AdLogger.logError("ConfigImpl: 从SharedPreferences读取IAB字段异常: " + e.getMessage());
        }
    }

    public String getTcfString() {
        return tcfString;
    }

    public String getGppString() {
        return gppString;
    }

    public int getGdprApplies() {
        return gdprApplies;
    }

    public String getPurposeConsents() {
        return purposeConsents;
    }

    public String getPurposeLegitimateInterests() {
        return purposeLegitimateInterests;
    }

    public void initContext(Context context) {
        if (context != null) {
            // Keeps the application context rather than the one passed, and a null argument leaves
            // the previous value.
            ConfigImpl.appContext = context.getApplicationContext();
        }
    }

    public void setEnabled(boolean customEnabled) {
        // Any call marks the configuration as customized, even when the value equals the current
        // one.
        enabled = customEnabled;
        customized = true;
    }

    public void setConsentRequired(boolean consentRequired) {
        ConfigImpl.consentRequired = consentRequired;
    }

    public void setAdPersonalized(boolean adPersonalized) {
        ConfigImpl.adPersonalized = adPersonalized;
    }

    public void attachContext(Context context) {
        // Stored as passed, then the IAB read runs on the main executor, so until it finishes the
        // consent getters may still return empty or -1.
        ConfigImpl.appContext = context;
        PlatformSdk.getMainExecutor().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    loadIabConsent(ConfigImpl.this, context);
                } catch (Throwable throwable) {
                    // Catches Errors as well, which the Exception handler inside readIabConsent
                    // does not, and reports them instead of letting them reach the executor.
                    ErrorReporter.logThrowable(throwable, new StringBuilder("ConfigImpl: 从SharedPreferences读取IAB字段异常: "));
                }
            }
        });

    }

    public void setConsentAccepted(boolean consentAccepted) {
        ConfigImpl.consentAccepted = consentAccepted;
    }

    public void setDebug(boolean debug) {
        ConfigImpl.debug = debug;
    }

    public void setTcfString(String tcfString) {
        // Null becomes empty, and an empty value lets the next readIabConsent refill it from
        // preferences.
        ConfigImpl.tcfString = tcfString == null ? "" : tcfString;
    }

    public void setUsPrivacyEnabled(boolean usPrivacyEnabled) {
        ConfigImpl.usPrivacyEnabled = usPrivacyEnabled;
        // Any call, with true or false, also marks GPP consent as ready.
        ConfigImpl.gppConsentReady = true;
    }

    public void setModeCode(int modeCode) {
        ConfigImpl.modeCode = modeCode;
    }

    public void setPurposeLegitimateInterests(String purposeLegitimateInterests) {
        ConfigImpl.purposeLegitimateInterests = purposeLegitimateInterests == null ? "" : purposeLegitimateInterests;
    }

    public void setGppString(String gppString) {
        ConfigImpl.gppString = gppString == null ? "" : gppString;
    }

    public void setPurposeConsents(String purposeConsents) {
        ConfigImpl.purposeConsents = purposeConsents == null ? "" : purposeConsents;
    }

    public void setGdprApplies(int gdprApplies) {
        // Setting -1 lets the next readIabConsent load the stored value again.
        ConfigImpl.gdprApplies = gdprApplies;
    }

    // 单例：Holder 内部类在首次引用时才加载，getInstance()触发加载并初始化一次，无需加锁
    public static class ConfigHolder {
        public static ConfigImpl instance = new ConfigImpl();

        public static ConfigImpl getInstance() {
            return instance;
        }
    }

}
