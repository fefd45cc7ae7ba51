package com.jh.adquality.bean;

/**
 * One recorded event of a platform: type 0 a show, 3 a quality exception; ts in ms since boot.
 */
public class AdQualityEvent {
    public int type;
    public long ts;

    public AdQualityEvent(int type, long ts) {
        this.type = type;
        this.ts = ts;
    }
}
