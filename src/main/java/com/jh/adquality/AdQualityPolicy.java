/*
 * A per-ad-type quality policy: an on switch, the look-back window in milliseconds, the
 * platform-stop switch, and the rate ranges that map to ECPM weights. Both the field-wise
 * constructor and the copy constructor build a fresh list of copied QualityRange objects and drop
 * null entries. As a result, a policy never shares range objects with the list or policy it was
 * built from.
 */
package com.jh.adquality;

import java.util.ArrayList;
import java.util.List;

public class AdQualityPolicy {
    public int adzType;
    public boolean enabled;
    public long windowMs;
    public boolean platformStopAdEnabled;
    public List<QualityRange> ranges;

    public AdQualityPolicy() {
        ranges = new ArrayList<>();
    }

    /**
     * Returns a new list even for a null source, so ranges is never null after either of these
     * constructors.
     */
    private List<QualityRange> copyRanges(List<QualityRange> source) {
        List<QualityRange> copied = new ArrayList<>();
        if (source == null) {
            return copied;
        }
        for (QualityRange range : source) {
            if (range == null) {
                continue;
            }
            copied.add(new QualityRange(range));
        }
        return copied;
    }

    /**
     * 构造函数
     *
     * @param adzType 广告类型
     * @param enabled 是否开启质量异常投放控制
     * @param windowMs 窗口间隔
     * @param platformStopAdEnabled 是否开启上一轮无广告时屏蔽某平台开关
     * @param ranges 权重设置
     */
    public AdQualityPolicy(int adzType, boolean enabled, long windowMs, boolean platformStopAdEnabled,
                           List<QualityRange> ranges) {
        this.adzType = adzType;
        this.enabled = enabled;
        this.windowMs = windowMs;
        this.platformStopAdEnabled = platformStopAdEnabled;
        this.ranges = copyRanges(ranges);
    }

    public AdQualityPolicy(AdQualityPolicy source) {
        // A null source yields default fields and an empty range list instead of throwing.
        if (source == null) {
            ranges = new ArrayList<>();
            return;
        }
        this.adzType = source.adzType;
        this.enabled = source.enabled;
        this.windowMs = source.windowMs;
        this.platformStopAdEnabled = source.platformStopAdEnabled;
        this.ranges = copyRanges(source.ranges);
    }
}
