/*
 * Decides whether the advertising ID may be collected under the US Privacy string, which
 * readUsPrivacyString takes from SharedPreferences. isApplicable reports TRUE once a non-empty
 * string exists and null otherwise. isCollectionAllowed reads the character at index 2 and then
 * lets the config override that result when GPP consent is ready. Answers are cached in
 * unsynchronized instance fields, so preference changes made after a value is stored are not seen.
 */
package com.alsatro.sdk.compliance;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alsatro.sdk.config4.ConfigImpl;
import com.alsatro.sdk.appopen.ErrorReporter;
import com.alsatro.sdk.checker.AdChecker;
import com.alsatro.sdk.device.AdLogger;

/**
 * CCPA (California Consumer Privacy Act) 合规检查处理器
 * * <p>根据US Privacy字符串判断是否允许收集GAID</p>
 */
public class CcpaComplianceHandler implements AdChecker {
    /**
     * Once this is non-null, it is returned without rereading preferences or the config.
     */
    private Boolean collectAllowed;
    /**
     * Only ever TRUE or null. An absent string leaves it null, so the next isApplicable call reads
     * preferences again.
     */
    private Boolean usPrivacyPresent;

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public Boolean isApplicable(ConfigImpl config, Context context) {
        if (usPrivacyPresent != null) return usPrivacyPresent;
        String us = readUsPrivacyString(context);
        usPrivacyPresent = TextUtils.isEmpty(us) ? null : Boolean.TRUE;
        return usPrivacyPresent;
    }

    /**
     * 读取US Privacy字符串
     */
    private String readUsPrivacyString(Context ctx) {
        try {
            // A null context, a missing string and any thrown error all return an empty string, so
            // callers only test for emptiness.
            if (ctx == null) return "";
            // The file named after the key is read first, then the IABTCF file under the same key.
            SharedPreferences sp = ctx.getSharedPreferences("IABUSPrivacy_String", Context.MODE_PRIVATE);
            String us = sp.getString("IABUSPrivacy_String", "");
            if (TextUtils.isEmpty(us)) {
                sp = ctx.getSharedPreferences("IABTCF", Context.MODE_PRIVATE);
                us = sp.getString("IABUSPrivacy_String", "");
            }
            if (!TextUtils.isEmpty(us)) {
                AdLogger.logDebug("PrivacyManager: 从SharedPreferences读取US Privacy字符串并设置到config");
                return us;
            }
        } catch (Throwable t) {
            ErrorReporter.logThrowable(t, new StringBuilder("PrivacyManager: 读取US Privacy字符串异常: "));
        }
        return "";
    }

    /**
     * 检查是否允许收集GAID (CCPA版本)
     * * <p>CCPA检查流程：
     * 1. 没有US Privacy字符串 → 允许收集
     * 2. 有US Privacy字符串：
     * - 索引2处字符 = 'Y' → 不允许收集
     * - 其他情况 → 允许收集
     * 3. 如果config.isGppConsentReady()为true，则以config.isUsPrivacyEnabled()为准</p>
     *
     * @return true-允许收集GAID，false-禁止收集GAID
     */
    @Override
    public boolean isCollectionAllowed(ConfigImpl config, Context context) {
        if (config == null) {
            AdLogger.logError("CCPAComplianceHandler: ConfigImpl为空，默认不允许收集");
            return false;
        }

        try {
            // Setting true before parsing means a short string, an unexpected character at index 2
            // or an absent string all end as allowed, unless the GPP branch below changes the
            // result.
            if (collectAllowed != null) return collectAllowed;
            // 默认允许
            collectAllowed = true;
            String us = readUsPrivacyString(context);
            // 如果CCPA不适用（没有US Privacy字符串），保持默认允许
            if (!TextUtils.isEmpty(us)) {
                // 检查US Privacy字符串索引2处字符
                if (us.length() >= 3) {
                    // For example, "1YYN" has 'Y' at index 2 and gives false, while "1NN-" has 'N'
                    // and gives true.
                    char second = us.charAt(2);
                    if (second == 'Y') {
                        // 用户选择退出，不允许收集GAID
                        AdLogger.logDebug("CCPAComplianceHandler: US Privacy限制 - 用户选择退出，不允许出售/跟踪数据，不允许收集GAID");
                        collectAllowed = false;
                    } else if (second == 'N' || second == '-') {
                        // 允许收集GAID
                        collectAllowed = true;
                    } else {
                        // 其他字符（异常格式），只记录日志
                        AdLogger.logDebug("CCPAComplianceHandler: US Privacy字符串格式异常，索引2字符: " + second);
                    }
                } else {
                    // 字符串长度不足，只记录日志
                    AdLogger.logDebug("CCPAComplianceHandler: US Privacy字符串长度不足: " + us.length());
                }
            }
            // Runs after the string is parsed, so when GPP consent is ready the config flag
            // replaces the string's decision, and that value is what gets cached.
            if (config.isGppConsentReady()) {
                AdLogger.logDebug("CCPAComplianceHandler: CCPA适用但用户拒绝，不允许收集GAID");
                collectAllowed = config.isUsPrivacyEnabled();
            }
            return collectAllowed;
        } catch (Throwable t) {
            // A thrown error returns true for this call only. The cached field keeps whatever
            // value was assigned before the failure.
            ErrorReporter.logThrowable(t, new StringBuilder("CCPAComplianceHandler: 判断是否允许收集异常: "));
            return true;
        }
    }
}
