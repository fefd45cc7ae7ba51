/*
 * Read-only view of event limits, timing values and a per-name allow check.
 */
package com.alsatro.sdk.config2;

/**
 * 把具体配置来源抽象成一个统一接口
 */
public interface ConfigSource {
    int getMaxEvents();
    long getTimeoutMs();
    long getIntervalMs();
    boolean isAllowed(String name);
}
