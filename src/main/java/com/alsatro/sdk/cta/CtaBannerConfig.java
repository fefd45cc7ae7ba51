/*
 * Immutable display settings for the banner: edge, slide-in duration, margins in dp and the
 * optional OMID session the presenter registers the view with. Every factory fixes the margins at
 * 10 dp horizontal and 12 dp vertical.
 */
package com.alsatro.sdk.cta;

import com.alsatro.sdk.common.proto.Config;
import com.alsatro.sdk.config4.AdConfig2;
import com.alsatro.sdk.omsdk2.OmidAdSession;

/** CTA 横幅展示配置（位置、滑入时长、边距等）。*/
public final class CtaBannerConfig {
    /** true=top；false=bottom。*/
    public final boolean top;
    /**
     * Slide-in animation duration in ms. The constructor replaces any negative value with 1000, so
     * it is never below 0.
     */
    public final int delayMs;
    /**
     * Margins are in dp; the presenter converts them to pixels using the screen density.
     */
    public final int horizontalMargin;
    public final int verticalMargin;
    public final OmidAdSession tracker;

    public CtaBannerConfig(boolean top, int delayMs, int horizontalMargin, int verticalMargin, OmidAdSession tracker) {
        this.top = top;
        this.delayMs = delayMs < 0 ? 1000 : delayMs;
        this.horizontalMargin = horizontalMargin;
        this.verticalMargin = verticalMargin;
        this.tracker = tracker;
    }

    public static CtaBannerConfig createBottom(int delayMs, OmidAdSession tracker) {
        return new CtaBannerConfig(false, delayMs, 10, 12, tracker);
    }

    public static CtaBannerConfig createTop(int delayMs, OmidAdSession tracker) {
        return new CtaBannerConfig(true, delayMs, 10, 12, tracker);
    }

    public static CtaBannerConfig createDefault(OmidAdSession tracker) {
        return new CtaBannerConfig(false, 1000, 10, 12, tracker);
    }

    /** 根据广告配置读取位置与滑入时长。*/
    public static CtaBannerConfig fromSettings(AdConfig2 adConfig, OmidAdSession tracker) {
        if (adConfig == null) {
            // A missing config falls back to a bottom banner with a 1000 ms slide-in.
            return createDefault(tracker);
        }
        // The banner goes on top only when the value equals the TOP enum number; any other value,
        // including unknown ones, puts it at the bottom.
        boolean top = adConfig.getCtaBannerPosition() == Config.CtaBannerPosition.CTA_BANNER_POSITION_TOP.getNumber();
        int delay = adConfig.getCtaBannerSlideInDurationMs();
        if (delay < 0) {
            delay = 1000;
        }
        return new CtaBannerConfig(top, delay, 10, 12, tracker);
    }
}
