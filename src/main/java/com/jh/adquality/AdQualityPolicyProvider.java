/*
 * Keeps the process-wide table of quality policies keyed by ad type, rebuilt from the ad-slot
 * config list. updatePoliciesFromAdzs clears the table and marks config as resolved. For each
 * slot, it then maps the zkey to a supported ad type, parses the JSON weight config, and requires
 * an enabled platformStopAd monitor rule. It converts the window minutes and degrade rules, and
 * stores a copy of each policy that passes AdQualityPolicyValidator. All table access goes through
 * synchronized static methods, and the calculator and the store read policies and windows from
 * here.
 */
package com.jh.adquality;

import com.jh.adquality.bean.AdQualityWeightConfig;
import com.ads.utils.GsonUtils;
import com.ads.utils.LogUtil;

import gson.config.bean.local.Adzs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdQualityPolicyProvider {

    private static final String TAG = "AdQualityPolicyProvider";

    private static final Map<Integer, AdQualityPolicy> POLICIES = new HashMap<>();
    /**
     * Set to true by every update, even one with an empty list, and reset only by clear.
     * AdQualityStore skips cleaning until this is true.
     */
    private static boolean policiesResolved = false;

    private AdQualityPolicyProvider() {
    }

    private static AdQualityPolicy buildPolicy(Adzs adzs) {
        if (adzs == null) {
            return null;
        }
        int adzType = AdzTypes.toAdzType(adzs.getZkey());
        if (!AdzTypes.isSupportedAdzType(adzType)) {
            return null;
        }
        AdQualityWeightConfig config = parseConfig(adzs.getZkey(), adzs.getAdQualityWeightConfig());
        // A slot with no config, unparsable config, or no enabled platformStopAd rule gets no
        // policy. Its ad type then weighs at 100 and records no events.
        if (config == null || !isPlatformStopAdEnabled(config.monitorRules)) {
            log("policy disabled zkey=" + adzs.getZkey()
                    + ", adzType=" + adzType
                    + ", hasConfig=" + (config != null));
            return null;
        }
        long windowMs = toWindowMs(config.monitorWindowValue);
        List<QualityRange> ranges = toRanges(config.degradeRules);
        // Both flags are passed as true because this line is reached only after the platformStopAd
        // rule was found enabled.
        return new AdQualityPolicy(adzType, true, windowMs, true, ranges);
    }

    public static synchronized void clear() {
        POLICIES.clear();
        policiesResolved = false;
    }

    private static int getListCount(List<?> list) {
        return list == null ? 0 : list.size();
    }

    private static int getRangeCount(List<QualityRange> ranges) {
        return ranges == null ? 0 : ranges.size();
    }

    /**
     * Returns the stored object itself, so callers share it with the table.
     */
    static synchronized AdQualityPolicy getRuntimePolicy(int adzType) {
        return POLICIES.get(adzType);
    }

    public static synchronized long getWindowMs(int adzType) {
        AdQualityPolicy policy = POLICIES.get(adzType);
        // Returns zero for an ad type without a policy. AdQualityStore treats that as a reason to
        // delete the type's buckets.
        return policy == null ? 0L : policy.windowMs;
    }

    public static synchronized boolean isConfigResolved() {
        return policiesResolved;
    }

    private static boolean isPlatformStopAdEnabled(List<AdQualityWeightConfig.MonitorRule> monitorRules) {
        if (monitorRules == null || monitorRules.isEmpty()) {
            return false;
        }
        for (AdQualityWeightConfig.MonitorRule rule : monitorRules) {
            // Only the first rule keyed platformStopAd decides; any later duplicates are ignored.
            if (rule != null && "platformStopAd".equals(rule.ruleKey)) {
                return rule.enabled;
            }
        }
        return false;
    }

    private static void log(String message) {
        LogUtil.LogDForConfig(TAG + ": " + message);
    }

    private static AdQualityWeightConfig parseConfig(String zkey, String configJson) {
        if (configJson == null || configJson.length() == 0) {
            return null;
        }
        try {
            AdQualityWeightConfig config = GsonUtils.fromJson(configJson, AdQualityWeightConfig.class);
            // Gson can return null, for example for the literal text null, so the log guards every
            // field read.
            log("parse success zkey=" + zkey
                    + ", windowValue=" + (config == null ? 0d : config.monitorWindowValue)
                    + ", monitorRules=" + getListCount(config == null ? null : config.monitorRules)
                    + ", degradeRules=" + getListCount(config == null ? null : config.degradeRules));
            return config;
        } catch (Exception e) {
            log("parse failed zkey=" + zkey + ", error=" + e.getMessage());
            return null;
        }
    }

    private static List<QualityRange> toRanges(List<AdQualityWeightConfig.DegradeRule> degradeRules) {
        List<QualityRange> ranges = new ArrayList<>();
        if (degradeRules == null) {
            return ranges;
        }
        for (AdQualityWeightConfig.DegradeRule rule : degradeRules) {
            if (rule == null) {
                continue;
            }
            ranges.add(new QualityRange(rule.abnormalRateFrom, rule.abnormalRateTo, rule.qualityWeightPercent));
        }
        return ranges;
    }

    private static long toWindowMs(double windowMinutes) {
        if (windowMinutes <= 0d) {
            return 0L;
        }
        // The window is configured in minutes: 1.5 becomes 90000 ms, and the cast truncates
        // fractions of a millisecond. Zero or negative minutes give 0, which the validator
        // rejects.
        return (long) (windowMinutes * 60000d);
    }

    /**
     * 刷新广告配置
     */
    public static synchronized void updatePoliciesFromAdzs(List<Adzs> list) {
        // Clearing first means a slot missing from the new list also loses its policy.
        POLICIES.clear();
        policiesResolved = true;
        if (list == null || list.isEmpty()) {
            log("updatePoliciesFromAdzs empty");
            return;
        }

        // When two slots map to the same ad type, the later valid one overwrites the earlier
        // entry.
        for (Adzs adzs : list) {
            AdQualityPolicy policy = buildPolicy(adzs);
            if (AdQualityPolicyValidator.isValid(policy)) {
                // A copy is stored, so the built object and its range list stay separate from the
                // table.
                POLICIES.put(policy.adzType, new AdQualityPolicy(policy));
                log("policy enabled adzType=" + policy.adzType
                        + ", windowMs=" + policy.windowMs
                        + ", ranges=" + getRangeCount(policy.ranges));
            } else if (policy != null) {
                log("policy invalid adzType=" + policy.adzType);
            }
        }
        log("updatePoliciesFromAdzs done, policyCount=" + POLICIES.size());
    }
}
