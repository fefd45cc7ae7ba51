/*
 * Immutable value object describing one oversized image: seven values are set once in the
 * constructor and read back only through getters, with the two sizes kept as preformatted text and
 * no logic of its own.
 */
package com.common.apm.bean;

/**
 * 大图：图片远大于显示它的控件
 */
public class BigImageReportBean {

    private final String actName;
    private final String viewTrace;
    private final String imageSize;
    private final String viewSize;
    private final String imageTag;
    private final long imageLength;
    /**
     * Stored exactly as passed; the class computes nothing from the sizes or length.
     */
    private final float excRatio;

    public BigImageReportBean(String actName, String viewTrace, String imageSize, String viewSize,
                              String imageTag, long imageLength, float excRatio) {
        this.actName = actName;
        this.viewTrace = viewTrace;
        this.imageSize = imageSize;
        this.viewSize = viewSize;
        this.imageTag = imageTag;
        this.imageLength = imageLength;
        this.excRatio = excRatio;
    }

    public String getActName() {
        return actName;
    }

    public String getViewTrace() {
        return viewTrace;
    }

    public String getImageSize() {
        return imageSize;
    }

    public String getViewSize() {
        return viewSize;
    }

    public String getImageTag() {
        return imageTag;
    }

    public long getImageLength() {
        return imageLength;
    }

    public float getExcRatio() {
        return excRatio;
    }
}
