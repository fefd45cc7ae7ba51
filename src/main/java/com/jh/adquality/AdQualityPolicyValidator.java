/*
 * Decides whether a built policy may be used. It must be enabled with platform stop on, target a
 * supported ad type, have a positive window, and have ranges that cover the whole rate axis
 * without gaps or overlaps. isValidRanges checks each range and sorts a copy by lower bound, with
 * a null bound first. It then requires an open start, an open end, and each upper bound to equal
 * the next range's lower bound.
 */
package com.jh.adquality;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class AdQualityPolicyValidator {

    private AdQualityPolicyValidator() {
    }

    public static boolean isValid(AdQualityPolicy policy) {
        return policy != null
                && policy.enabled
                && policy.platformStopAdEnabled
                && AdzTypes.isSupportedAdzType(policy.adzType)
                && policy.windowMs > 0L
                && isValidRanges(policy.ranges);
    }

    private static boolean isValidRange(QualityRange range) {
        // A weight of zero or below is rejected. A range with only one bound is allowed, since it
        // may be the first or last piece.
        if (range == null || range.qualityWeightPercent <= 0d) {
            return false;
        }
        if (range.abnormalRateFrom != null && range.abnormalRateTo != null) {
            return range.abnormalRateFrom < range.abnormalRateTo;
        }
        return true;
    }

    public static boolean isValidRanges(List<QualityRange> ranges) {
        if (ranges == null || ranges.isEmpty()) {
            return false;
        }

        // Sorting a separate list leaves the caller's order untouched; matchWeightPercent later
        // scans the ranges in their original order.
        List<QualityRange> sortedRanges = new ArrayList<>();
        for (QualityRange range : ranges) {
            if (!isValidRange(range)) {
                return false;
            }
            sortedRanges.add(range);
        }

        Collections.sort(sortedRanges, new Comparator<QualityRange>() {
            @Override
            public int compare(QualityRange left, QualityRange right) {
                Double leftFrom = left.abnormalRateFrom;
                Double rightFrom = right.abnormalRateFrom;
                if (leftFrom == null && rightFrom == null) {
                    return 0;
                }
                if (leftFrom == null) {
                    return -1;
                }
                if (rightFrom == null) {
                    return 1;
                }
                return Double.compare(leftFrom, rightFrom);
            }
        });

        // For example, (null,5] 100, (5,20] 80 and (20,null] 50 pass. A first range starting at 0
        // fails, and a second null lower bound fails in the loop below.
        if (sortedRanges.get(0).abnormalRateFrom != null) {
            return false;
        }
        if (sortedRanges.get(sortedRanges.size() - 1).abnormalRateTo != null) {
            return false;
        }

        for (int i = 1; i < sortedRanges.size(); i++) {
            Double previousTo = sortedRanges.get(i - 1).abnormalRateTo;
            Double currentFrom = sortedRanges.get(i).abnormalRateFrom;
            if (previousTo == null || currentFrom == null) {
                return false;
            }
            // Bounds must be exactly equal, so a gap (5 then 6) or an overlap (5 then 4) is
            // refused.
            if (Double.compare(previousTo, currentFrom) != 0) {
                return false;
            }
        }
        return true;
    }
}
