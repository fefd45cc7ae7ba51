/*
 * Carries the previous bidding round's top cascade platform, ad slot code, ECPM and quality
 * weight, plus the weight of the platform actually shown. Every constructor starts from neutral
 * values (platform 0, empty code, ECPM 0, both weights 100) or copies them from a source. A null
 * slot code is stored as an empty string.
 */
package com.jh.adquality;

public class HighestAdContext {
    public int highestPlatform; // 上轮竞价最高级联平台
    public String highestAdzCode; // 上轮竞价最高级联块
    public double highestValue; // 上轮竞价最高ECPM
    public double highestWeight; // 上轮竞价最高级联平台在填充时的权重百分比
    public double showWeight; // 上轮竞价中实际展示平台在填充时的权重百分比

    public HighestAdContext() {
        highestPlatform = 0;
        highestAdzCode = "";
        highestValue = 0d;
        // 100 means unweighted, matching the calculator's fallback percent.
        highestWeight = 100d;
        showWeight = 100d;
    }

    private String normalizeAdzCode(String adzCode) {
        return adzCode == null ? "" : adzCode;
    }

    /**
     * 构造函数
     *
     * @param highestPlatform 上轮竞价最高的级联填充平台
     * @param highestAdzCode 上轮竞价最高的级联填充广告块
     * @param highestValue 上轮竞价最高的级联填充ECPM
     * @param highestWeight 上轮竞价最高的级联填充平台在填充时的的质量权重
     * @param showWeight 上轮竞价最终展示权重
     */
    public HighestAdContext(int highestPlatform, String highestAdzCode, double highestValue,
                            double highestWeight, double showWeight) {
        this.highestPlatform = highestPlatform;
        this.highestAdzCode = normalizeAdzCode(highestAdzCode);
        this.highestValue = highestValue;
        this.highestWeight = highestWeight;
        this.showWeight = showWeight;
    }

    public HighestAdContext(HighestAdContext source) {
        this.highestPlatform = 0;
        this.highestAdzCode = "";
        this.highestValue = 0d;
        this.highestWeight = 100d;
        // Defaults are set before the null check, so a null source yields the same state as the
        // no-argument constructor.
        this.showWeight = 100d;
        if (source == null) {
            return;
        }
        this.highestPlatform = source.highestPlatform;
        // Copying through normalizeAdzCode keeps the code non-null even if the source's public
        // field was set to null.
        this.highestAdzCode = normalizeAdzCode(source.highestAdzCode);
        this.highestValue = source.highestValue;
        this.highestWeight = source.highestWeight;
        this.showWeight = source.showWeight;
    }
}
