package com.alsatro.sdk.ad3;

import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.chain.AdChainTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告会话
 * <p>
 * 记录单次广告请求的类型、配置、状态与扩展数据
 */
public class AdSession2 {

    /** 会话扩展数据（如 baseAd） */
    public Map<String, Object> extras;

    /** 广告类型 */
    public AdType adType;
    /** 广告位配置 */
    public BXAdConfig adConfig;

    /** 视频是否已渲染 */
    public boolean videoRendered;
    /** 会话是否已过期 */
    public boolean expired;
    // A bid request (the config has a bid token): served from the network, never from the cache.
    public boolean bid;

    /** 当前广告业务链路追踪，由调用方通过 {@link #setAdResult} 挂载 */
    public AdChainTracker adResult;

    /** 会话创建时间戳 */
    public long createdAt;

    /**
     * 构造广告会话
     *
     * @param adType   广告类型
     * @param adConfig 广告位配置
     */
    public AdSession2(AdType adType, BXAdConfig adConfig) {
        // Starts with empty extras, not rendered and not expired. createdAt is wall-clock time at
        // construction.
        this.adType = adType;
        this.adConfig = adConfig;
        this.extras = new HashMap<>();
        this.createdAt = System.currentTimeMillis();
        this.videoRendered = false;
        this.expired = false;
    }

    // ==================== getters ====================

    public AdType getAdType() {
        return adType;
    }

    public BXAdConfig getAdConfig() {
        return adConfig;
    }

    public long getAgeMillis() {
        // Uses the wall clock, so changing the device time shifts the age and can make it
        // negative.
        return System.currentTimeMillis() - createdAt;
    }

    public AdChainTracker getAdResult() {
        return adResult;
    }

    public boolean isVideoRendered() {
        return videoRendered;
    }

    public boolean isExpired() {
        return expired;
    }

    public <T> T getExtra(String key, Class<T> type) {
        Object value = extras.get(key);
        // Returns null when the key is absent or mapped to null. A value of another type makes
        // Class.cast throw ClassCastException.
        return value != null ? type.cast(value) : null;
    }

    // ==================== setters ====================

    public void setVideoRendered(boolean videoRendered) {
        this.videoRendered = videoRendered;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public void putExtra(String key, Object value) {
        this.extras.put(key, value);
    }

    /**
     * 挂载业务链路追踪
     *
     * @param adResult 链路追踪结果
     */
    public void setAdResult(AdChainTracker adResult) {
        this.adResult = adResult;
    }
}
