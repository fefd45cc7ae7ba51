package com.jh.adquality.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The events of one platform and ad type within the monitor window, as stored (version 1).
 */
public class AdQualityBucket {
    public int version;
    public List<AdQualityEvent> events = new ArrayList<>();
}
