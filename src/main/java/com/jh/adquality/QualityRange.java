/*
 * One abnormal-rate band and the ECPM weight percent applied inside it. Either bound may be null
 * to leave that side open.
 */
package com.jh.adquality;

public class QualityRange {
    public Double abnormalRateFrom;
    public Double abnormalRateTo;
    public double qualityWeightPercent;

    public QualityRange() {
    }

    public boolean contains(double abnormalRatePercent) {
        // The lower bound is exclusive and the upper bound inclusive. With from 5 and to 20, a
        // rate of 5 is outside and 20 is inside, so two abutting ranges never both match.
        boolean fromMatched = abnormalRateFrom == null || abnormalRatePercent > abnormalRateFrom;
        boolean toMatched = abnormalRateTo == null || abnormalRatePercent <= abnormalRateTo;
        return fromMatched && toMatched;
    }

    /**
     * 构造函数
     *
     * @param abnormalRateFrom 异常率下限
     * @param abnormalRateTo 异常率上限
     * @param qualityWeightPercent 异常率对应的ECPM权重百分比
     */
    public QualityRange(Double abnormalRateFrom, Double abnormalRateTo, double qualityWeightPercent) {
        this.abnormalRateFrom = abnormalRateFrom;
        this.abnormalRateTo = abnormalRateTo;
        this.qualityWeightPercent = qualityWeightPercent;
    }

    /**
     * 构造函数
     * @param source 拷贝来源对象
     */
    public QualityRange(QualityRange source) {
        // A null source leaves both bounds null and the weight at 0, which the validator rejects
        // as a range.
        if (source == null) {
            return;
        }
        this.abnormalRateFrom = source.abnormalRateFrom;
        this.abnormalRateTo = source.abnormalRateTo;
        this.qualityWeightPercent = source.qualityWeightPercent;
    }
}
