package com.jh.adquality.bean;

/**
 * Shows and quality exceptions counted in the window.
 */
public class AdQualityEventCounts {
    public final int showCount;
    public final int rule3Count;

    public AdQualityEventCounts() {
        this(0, 0);
    }

    public AdQualityEventCounts(int showCount, int rule3Count) {
        this.showCount = showCount;
        this.rule3Count = rule3Count;
    }
}
