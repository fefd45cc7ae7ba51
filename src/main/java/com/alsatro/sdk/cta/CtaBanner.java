/*
 * Entry point for showing the CTA banner. showIfEligible reads the shared ad config and returns
 * NOOP when the config is missing, the banner is disabled or the creative is null. Otherwise it
 * builds a CtaBannerConfig from the settings, hands off to CtaBannerPresenter through show, and
 * then reports the outcome. The returned Dismissible is the caller's only handle to the banner,
 * and both dismiss and reportShown accept a null handle.
 */
package com.alsatro.sdk.cta;

import android.app.Activity;
import android.view.ViewGroup;

import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.config4.AdConfig2;
import com.alsatro.sdk.config4.ConfigRequest;
import com.alsatro.sdk.R.AdEventHandler;
import com.alsatro.sdk.omsdk2.OmidAdSession;

/**
 * CTA 横幅的静态入口：展示、关闭并上报展示状态。
 * <p>配置为空、未开启 CTA 横幅或创意为空时返回 {@link #NOOP}。</p>
 */
public final class CtaBanner {

    /**
     * Shared placeholder handle that is never showing and whose dismiss does nothing. It is
     * returned whenever no view was added, so callers can always call the handle without null
     * checks.
     */
    public static final Dismissible NOOP = new Dismissible() {
        @Override
        public boolean isShowing() {
            return false;
        }

        @Override
        public void dismiss() {
        }
    };

    /** 移除 CTA 横幅。*/
    public static void dismiss(Dismissible handle) {
        if (handle != null) {
            handle.dismiss();
        }
    }

    /** 获取空操作句柄（用于未满足条件时的占位返回值）。*/
    public static Dismissible getNoopHandle() {
        return NOOP;
    }

    /** 上报 CTA 横幅的展示状态、位置与滑入时长。*/
    public static void reportShown(AdEventHandler reporter, Dismissible handle) {
        if (reporter == null) {
            return;
        }
        try {
            AdConfig2 adConfig = ConfigRequest.ConfigRequestHolder.getInstance().getAdConfig();
            // Negative durations are clamped to 0 for the report, e.g. -5 becomes 0.
            // CtaBannerConfig instead replaces negatives with 1000, so the reported and animated
            // values can differ.
            int slideInDurationMs = Math.max(0, adConfig.getCtaBannerSlideInDurationMs());
            // Position value 1 is reported as "top" and any other value as "bottom".
            String cta_visibility_position = adConfig.getCtaBannerPosition() == 1 ? "top" : "bottom";
            // Success means the handle's view is attached right now, so a NOOP handle or an
            // already dismissed one reports false.
            boolean success = handle != null && handle.isShowing();
            reporter.onEventDispatched("video", success, cta_visibility_position, slideInDurationMs);
        } catch (Exception e) {
            AdLogger.logError("cta banner ex " + e.getMessage());
        }
    }

    /** 在根容器上展示 CTA 横幅。*/
    public static Dismissible show(Activity activity, ViewGroup root, CtaCreative creative,
                                   CtaBannerConfig config, Runnable onCtaClick) {
        return CtaBannerPresenter.show(activity, root, creative, config, onCtaClick);
    }

    /** 满足条件时展示 CTA 横幅并上报。*/
    public static Dismissible showIfEligible(Activity activity, ViewGroup root, CtaCreative creative,
                                             Runnable onCtaClick, OmidAdSession tracker,
                                             AdEventHandler reporter) {
        AdConfig2 adConfig = ConfigRequest.ConfigRequestHolder.getInstance().getAdConfig();
        if (adConfig == null || !adConfig.isCtaBannerEnable() || creative == null) {
            return NOOP;
        }
        Dismissible handle = show(activity, root, creative,
                CtaBannerConfig.fromSettings(adConfig, tracker),
                onCtaClick);
        // This runs even when the presenter failed and returned NOOP; in that case success is
        // reported as false.
        reportShown(reporter, handle);
        return handle;
    }
}
