/*
 * Holds ad-behaviour settings delivered by the configuration server, with their defaults until a
 * response is applied. ConfigRequest.applyConfiguration fills it through the setters, several of
 * which replace null or negative input with the field default. Readers use the getters, and the
 * close-delay getters turn stored seconds into milliseconds.
 */
package com.alsatro.sdk.config4;

import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.proto.Config;

import java.util.HashMap;
import java.util.Map;

public class AdConfig2 {
    /**
     * Replaced as a whole by applyInstallApps rather than updated entry by entry.
     */
    public Map<String, Integer> installApp = new HashMap<String, Integer>();
    public boolean cacheCapabilityEnabled = true; //缓存能力开关

    public boolean ctaBannerEnable = false;
    /**
     * Stored without range checks; ConfigRequest passes the numeric value of the server enum.
     */
    public int ctaBannerPosition = 0;
    public int ctaBannerSlideInDurationMs = 1000;
    /**
     * -1 means unset; the millisecond getter maps anything below 1 to 0.
     */
    public int videoCloseDelaySec = -1;
    public int endcardCloseDelaySec = -1;
    public boolean dualEndcardEnable = false;
    public Config.EndcardApplyScope endcardApplyScope = Config.EndcardApplyScope.ENDCARD_APPLY_SCOPE_DOWNLOAD_ONLY;
    /** 默认 false */
    public boolean adFinishOnLastEndcardClose = false;
    public boolean bannerLoadRefactorEnabled = false;
    public String configAbTest = "";

    // 将关闭延迟秒数限制在 1~8 之间
    public static int clampDelaySec(int delaySec) {
        // Example: -3 becomes 1, 12 becomes 8, 5 stays 5.
        if (delaySec < 1) {
            return 1;
        }
        if (delaySec > 8) {
            return 8;
        }
        return delaySec;
    }

    /**
     * Returns the live map, not a copy, so changes made by a caller show up here.
     */
    public Map<String, Integer> getInstallApp() {
        return installApp;
    }

    public boolean isCtaBannerEnable() {
        return ctaBannerEnable;
    }

    public int getCtaBannerPosition() {
        return ctaBannerPosition;
    }

    public int getCtaBannerSlideInDurationMs() {
        return ctaBannerSlideInDurationMs;
    }

    public int getVideoCloseDelayMs() {
        // Example: 3 seconds gives 3000 ms, while the -1 default gives 0.
        return videoCloseDelaySec >= 1 ? videoCloseDelaySec * 1000 : 0;
    }

    public int getEndcardCloseDelayMs() {
        // Same conversion as the video delay: values below 1, including -1, give 0 ms; 8 seconds
        // gives 8000.
        return endcardCloseDelaySec >= 1 ? endcardCloseDelaySec * 1000 : 0;
    }

    public boolean isDualEndcardEnable() {
        return dualEndcardEnable;
    }

    public Config.EndcardApplyScope getEndcardApplyScope() {
        return endcardApplyScope;
    }

    public boolean isAdFinishOnLastEndcardClose() {
        return adFinishOnLastEndcardClose;
    }

    public boolean isCacheCapabilityEnabled() {
        return cacheCapabilityEnabled;
    }

    public boolean isBannerLoadRefactorEnabled() {
        return bannerLoadRefactorEnabled;
    }

    public String getConfigAbTest() {
        return configAbTest;
    }

    @Override
    public String toString() {
        return "AdConfig{" +
                "installApp=" + installApp +
                ", cacheCapabilityEnabled=" + cacheCapabilityEnabled +
                ", ctaBannerEnable=" + ctaBannerEnable +
                ", ctaBannerPosition=" + ctaBannerPosition +
                ", ctaBannerSlideInDurationMs=" + ctaBannerSlideInDurationMs +
                ", videoCloseDelaySec=" + videoCloseDelaySec +
                ", endcardCloseDelaySec=" + endcardCloseDelaySec +
                ", dualEndcardEnable=" + dualEndcardEnable +
                ", endcardApplyScope=" + endcardApplyScope +
                ", adFinishOnLastEndcardClose=" + adFinishOnLastEndcardClose +
                ", bannerLoadRefactorEnabled=" + bannerLoadRefactorEnabled +
                ", configAbTest='" + configAbTest + '\'' +
                '}';
    }

    public void setCacheCapabilityEnabled(boolean cacheCapabilityEnabled) {
        this.cacheCapabilityEnabled = cacheCapabilityEnabled;
    }

    public void setBannerLoadRefactorEnabled(boolean bannerLoadRefactorEnabled) {
        this.bannerLoadRefactorEnabled = bannerLoadRefactorEnabled;
    }

    public void setConfigAbTest(String configAbTest) {
        // Null becomes empty, so values written through this setter are never null.
        this.configAbTest = configAbTest == null ? "" : configAbTest;
    }

    public void setCtaBannerEnable(boolean ctaBannerEnable) {
        this.ctaBannerEnable = ctaBannerEnable;
    }

    public void setCtaBannerPosition(int ctaBannerPosition) {
        this.ctaBannerPosition = ctaBannerPosition;
    }

    public void setCtaBannerSlideInDurationMs(int ctaBannerSlideInDurationMs) {
        // A negative duration falls back to 1000 ms, the same as the field default; 0 is kept.
        this.ctaBannerSlideInDurationMs = ctaBannerSlideInDurationMs < 0 ? 1000 : ctaBannerSlideInDurationMs;
    }

    public void setVideoCloseDelaySec(int videoCloseDelaySec) {
        // Stored as given; ConfigRequest clamps server values with clampDelaySec before calling
        // this, but no clamping happens here.
        this.videoCloseDelaySec = videoCloseDelaySec;
    }

    public void setEndcardCloseDelaySec(int endcardCloseDelaySec) {
        this.endcardCloseDelaySec = endcardCloseDelaySec;
    }

    public void setDualEndcardEnable(boolean dualEndcardEnable) {
        this.dualEndcardEnable = dualEndcardEnable;
    }

    public void setEndcardApplyScope(Config.EndcardApplyScope endcardApplyScope) {
        // Null falls back to the download-only scope, matching the field default.
        this.endcardApplyScope = endcardApplyScope == null ? Config.EndcardApplyScope.ENDCARD_APPLY_SCOPE_DOWNLOAD_ONLY : endcardApplyScope;
    }

    public void setAdFinishOnLastEndcardClose(boolean adFinishOnLastEndcardClose) {
        this.adFinishOnLastEndcardClose = adFinishOnLastEndcardClose;
    }

    /**
     * 应用服务器返回的 install_apps 配置
     *
     * @param baseConfig 为 true 时，应用后调用 {@code PlatformSdk.device().collectInstalledApps("服务器配置请求成功后")}
     */
    public void applyInstallApps(Map<String, Integer> installApps, boolean baseConfig) {
        // Replaces the reference instead of merging, so apps missing from the new map are dropped.
        this.installApp = installApps;
        if (baseConfig) {
            PlatformSdk.device().collectInstalledApps("服务器配置请求成功后");
        }
    }
}
