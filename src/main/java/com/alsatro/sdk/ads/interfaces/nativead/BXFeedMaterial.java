/*
 * Text and image fields an app reads to draw a self-rendered feed ad.
 */
package com.alsatro.sdk.ads.interfaces.nativead;

/**
 * 自渲染素材
 */
public interface BXFeedMaterial {
    String getTitle();

    String getDesc();

    /** 按钮文案 */
    String getAdWords();

    String getImgUrl();

    String getAdLogoUrl();

    String getAdSource();
}
