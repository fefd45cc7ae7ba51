/*
 * Turns a platform's recent show and quality-abnormal event counts into an ECPM weight percent.
 * getWeightPercent looks up the runtime policy for the ad type and asks AdQualityStore for the
 * counts inside that policy's window. It expresses abnormal events as a percent of shows and
 * returns the weight of the first policy range that contains that rate. A missing policy, zero
 * shows or no matching range all fall back to 100.
 */
package com.jh.adquality;

import com.jh.adquality.bean.AdQualityEventCounts;
import com.ads.utils.LogUtil;

import java.util.List;

/**
 * 根据质量异常展示次数占比计算 ECPM 加权倍率。
 */
public final class AdQualityCalculator {

    private static final String TAG = "AdQualityCalculator";
    private static final double FALLBACK_WEIGHT_PERCENT = 100.0;

    private AdQualityCalculator() {
    }

    private static double calculateWeightPercent(AdQualityEventCounts counts, AdQualityPolicy policy) {
        if (counts == null || counts.showCount <= 0) {
            return FALLBACK_WEIGHT_PERCENT;
        }

        // Abnormal events per hundred shows: 3 abnormal out of 60 shows gives 3 * 100 / 60 = 5.0.
        // The two counts are tallied independently, so the rate can exceed 100.
        double abnormalRatePercent = counts.rule3Count * FALLBACK_WEIGHT_PERCENT / counts.showCount;
        return matchWeightPercent(abnormalRatePercent, policy);
    }

    /**
     * 根据 adType 从本地存储中获取相应的事件统计，返回自身的质量权重
     *
     * @param adzPlat 平台ID
     * @param adzType 广告类型
     *
     * @return 质量权重百分比，默认100%
     */
    public static double getWeightPercent(int adzPlat, int adzType) {
        AdQualityPolicy policy = AdQualityPolicyProvider.getRuntimePolicy(adzType);

        if (policy == null) {
            return FALLBACK_WEIGHT_PERCENT;
        }
        AdQualityEventCounts counts = AdQualityStore.getInstance()
                .getCounts(adzPlat, adzType, policy.windowMs);
        // getCounts returns an empty counts object rather than null, so the fields can be read
        // here without a check.
        log("adzPlat" + adzPlat + " getWeightPercent counts=" + counts.showCount + ", " + counts.rule3Count);
        return calculateWeightPercent(counts, policy);
    }

    private static void log(String message) {
        LogUtil.LogDByDebug(TAG + "-" + message);
    }

    private static double matchWeightPercent(double abnormalRatePercent, AdQualityPolicy policy) {
        if (policy == null || policy.ranges == null || policy.ranges.isEmpty()) {
            return FALLBACK_WEIGHT_PERCENT;
        }
        // Ranges are scanned in their stored order and the first match wins. Stored policies
        // passed the validator, so their ranges abut with an exclusive lower and inclusive upper
        // bound, and at most one range matches.
        for (QualityRange range : policy.ranges) {
            if (range != null && range.contains(abnormalRatePercent)) {
                return range.qualityWeightPercent;
            }
        }
        return FALLBACK_WEIGHT_PERCENT;
    }
}
