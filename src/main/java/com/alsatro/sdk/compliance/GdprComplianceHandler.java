/*
 * Decides GDPR applicability and whether the advertising ID may be collected, using values read
 * from ConfigImpl. isApplicable maps a gdprApplies flag of 1 or 0 directly and otherwise falls
 * back to a format check of the TC string. isCollectionAllowed asks hasPurposeConsent about
 * purposes 1 and 2, then lets a customized config override the result. Both answers are cached in
 * unsynchronized instance fields. A null applicability is recomputed on each call, because a null
 * field is treated as not yet cached.
 */
package com.alsatro.sdk.compliance;

import android.content.Context;
import android.text.TextUtils;

import com.alsatro.sdk.config4.ConfigImpl;
import com.alsatro.sdk.appopen.ErrorReporter;
import com.alsatro.sdk.checker.AdChecker;
import com.alsatro.sdk.device.AdLogger;

/**
 * GDPR (General Data Protection Regulation) 合规检查处理器
 * * <p>根据TCF相关配置判断是否允许收集GAID</p>
 */
public class GdprComplianceHandler implements AdChecker {
    /**
     * Holds TRUE, FALSE or null. Null means undecided and is recomputed on every call.
     */
    private Boolean gdprApplies;
    /**
     * The first computed result is returned from then on, even if the config later changes.
     */
    private Boolean collectAllowed;

    @Override
    public int getType() {
        return 2;
    }

    /**
     * 判断GDPR是否适用，已得出的结果会被缓存
     */
    @Override
    public Boolean isApplicable(ConfigImpl config, Context context) {
        if (config == null) {
            AdLogger.logError("GDPRComplianceHandler: ConfigImpl为空，无法判断适用性");
            return null;
        }
        try {
            // 优先使用缓存
            if (gdprApplies != null) return gdprApplies;
            // A flag of 1 gives true and a flag of 0 gives false without looking at the TC string.
            // Any other value defers to isValidTcfString.
            int flag = getGdprFlag(config);
            if (flag == 1) {
                gdprApplies = true;
            } else if (flag == 0) {
                gdprApplies = false;
            } else {
                // 其他值，检查TC字符串有效性
                String tc = config.getTcfString();
                // A string that passes the format check counts as GDPR applying. Failing the check
                // leaves the answer unknown, not false.
                if (isValidTcfString(tc)) {
                    gdprApplies = true;
                } else {
                    // 无法判断，返回null
                    gdprApplies = null;
                }
            }
            return gdprApplies;
        } catch (Throwable t) {
            // Errors yield null for this call.
            ErrorReporter.logThrowable(t, new StringBuilder("GDPRComplianceHandler: 判断适用性异常: "));
            return null;
        }
    }

    private int getGdprFlag(ConfigImpl config) {
        return config.getGdprApplies();
    }

    /**
     * 检查是否允许收集GAID (GDPR版本)
     * * <p>GDPR 检查流程：
     * 1. Purpose 1 或 Purpose 2 未同意 → 不允许收集
     * 2. 否则 → 允许收集
     * 3. 如果config.isCustomized()为true，则以config.isEnabled()为准
     * * <p>结果会被缓存</p>
     *
     * @return true-允许收集GAID，false-禁止收集GAID
     */
    @Override
    public boolean isCollectionAllowed(ConfigImpl config, Context context) {
        // 1. config为空检查
        if (config == null) {
            AdLogger.logError("GDPRComplianceHandler: ConfigImpl为空，默认不允许收集");
            return false;
        }

        try {
            // 2. 获取缓存
            if (collectAllowed != null) return collectAllowed;
            // 默认允许收集
            collectAllowed = true;

            // 检查Purpose 1
            if (hasPurposeConsent(1, config)) {
                // hasPurposeConsent returns true when the purpose is not granted, so true here
                // denies collection. Either purpose failing on its own is enough.
                AdLogger.logDebug("GDPRComplianceHandler: Purpose 1 未同意，不允许收集GAID");
                collectAllowed = false;
            }

            // 检查Purpose 2
            if (hasPurposeConsent(2, config)) {
                AdLogger.logDebug("GDPRComplianceHandler: Purpose 2 未同意，不允许收集GAID");
                collectAllowed = false;
            }

            // 配置为自定义时，以配置的开关为准
            if (config.isCustomized()) {
                // Runs last, so a customized config overrides both purpose checks, and this
                // override is what gets cached.
                collectAllowed = config.isEnabled();
            }

            return collectAllowed;
        } catch (Throwable t) {
            ErrorReporter.logThrowable(t, new StringBuilder("GDPRComplianceHandler: 判断是否允许收集异常: "));
            // A thrown error returns true for this call. The field keeps any value set before the
            // failure.
            return true;
        }
    }

    /**
     * 检查指定Purpose是否未获得用户同意
     *
     * @param purposeId Purpose的ID
     * @return true表示Consent和Legitimate Interest均未授予，否则false
     */
    private boolean hasPurposeConsent(int purposeId, ConfigImpl config) {
        // config为空检查
        if (config == null) {
            AdLogger.logError("GDPRComplianceHandler: ConfigImpl为空，无法检查Purpose");
            return false;
        }

        if (purposeId <= 0) {
            AdLogger.logError("GDPRComplianceHandler: Purpose ID无效: " + purposeId);
            return false;
        }

        try {
            // 读取二进制字符串字段
            String purposeConsents = config.getPurposeConsents();
            String purposeLi = config.getPurposeLegitimateInterests();

            // When both strings are empty the purpose counts as granted, so collection stays
            // allowed if the config holds no purpose data.
            if (TextUtils.isEmpty(purposeConsents) && TextUtils.isEmpty(purposeLi)) {
                AdLogger.logDebug("GDPRComplianceHandler: Purpose " + purposeId + " 无二进制字符串字段，默认允许");
                return false; // 默认允许
            }
            // 检查Consent部分
            boolean consentGranted = false;
            // Purpose n maps to character n-1. For example, consents "10" grant purpose 1 but not
            // purpose 2, and a string shorter than n counts as not granted.
            if (!TextUtils.isEmpty(purposeConsents) && purposeConsents.length() >= purposeId) {
                int index = purposeId - 1;
                if (index >= 0 && index < purposeConsents.length()) {
                    consentGranted = purposeConsents.charAt(index) == '1';
                }
            }
            // 检查Legitimate Interests部分
            boolean liGranted = false;
            if (!TextUtils.isEmpty(purposeLi) && purposeLi.length() >= purposeId) {
                int index = purposeId - 1;
                if (index >= 0 && index < purposeLi.length()) {
                    liGranted = purposeLi.charAt(index) == '1';
                }
            }
            // Purpose需要Consent或Legitimate Interest之一即可
            if (!consentGranted && !liGranted) {
                // Reached only when neither string has '1' at the index. Consents "01" with
                // legitimate interests "10" grant both purposes, each through a different basis.
                AdLogger.logDebug("GDPRComplianceHandler: Purpose " + purposeId + " 未同意（从二进制字符串字段判断）");
                return true;
            }
            AdLogger.logDebug("GDPRComplianceHandler: Purpose " + purposeId + " 允许（Consent=" + consentGranted + ", LI=" + liGranted + "）");
            return false;
        } catch (Throwable t) {
            ErrorReporter.logThrowable(t, new StringBuilder("GDPRComplianceHandler: 检查Purpose ").append(purposeId).append(" 异常: "));
            // A failure counts as granted, the same as the empty-data default.
            return false;
        }
    }

    /**
     * 验证TCF字符串有效性
     * 基本检查：不为null、不为空、长度合理、只包含有效字符
     */
    private boolean isValidTcfString(String tcString) {
        if (TextUtils.isEmpty(tcString)) return false;

        try {
            // Trimming first means surrounding whitespace neither fails the character loop nor
            // counts toward the 20-character minimum.
            String trimmed = tcString.trim();
            if (trimmed.isEmpty()) return false;

            // 检查最小长度（20）
            if (trimmed.length() < 20) {
                AdLogger.logDebug("GDPRComplianceHandler: TCF字符串长度过短: " + trimmed.length());
                return false;
            }

            // 检查字符集 (允许A-Z, a-z, 0-9, -, _)
            for (int i = 0; i < trimmed.length(); i++) {
                // Any '.', '=', '+', '/' or inner space rejects the whole string.
                char c = trimmed.charAt(i);
                if (!(c >= 'A' && c <= 'Z') &&
                        !(c >= 'a' && c <= 'z') &&
                        !(c >= '0' && c <= '9') &&
                        c != '-' && c != '_') {
                    AdLogger.logDebug("GDPRComplianceHandler: TCF字符串包含无效字符: " + c + " (位置: " + i + ")");
                    return false;
                }
            }
            return true;
        } catch (Throwable t) {
            AdLogger.logDebug("TCF 字符串 有效性检查异常 : " + t.getMessage());
            // 有效性检查出现异常也当作有效处理
            return true;
        }
    }
}
