/*
 * Holds one cascade platform's fill result: its adapter, its real and quality-weighted ECPM, its
 * weight percent and its report context.
 */
package com.jh.adquality;

import com.synovan.adapters.BaseAdapter;

/**
 * 级联中不同平台的填充结果
 */
public class AdCandidate {
    public BaseAdapter adapter;
    public double selectedRealEcpm;
    public double weightedEcpm;
    public double weightPercent;
    public HighestAdContext reportContext = new HighestAdContext();
}
