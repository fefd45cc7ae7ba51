/*
 * Configuration value holder built either through the nested Builder or through the constructors,
 * with defaults of 50 events, a 30000 ms timeout, a 10000 ms interval and both flags on. Its
 * fields are final once built. The three numeric ConfigSource getters do not return the fields
 * directly; they pass this object to ConfigReader and return its result. isAllowed depends only on
 * the enabled flag.
 */
package com.alsatro.sdk.config2;

import reader.ConfigReader;

public class MonitorConfig implements ConfigSource {
    public final int maxEvents;
    public final long timeoutMs;
    public final long intervalMs;
    public final boolean enabled;
    public final boolean coldStartEnabled;
    /**
     * Mutable staging object: each setter overwrites one field and returns the same builder so
     * calls can chain, and build copies the current values into a new MonitorConfig.
     */
    public static class Builder {
        public int maxEvents = 50;
        public long timeoutMs   = 30000L;
        public long intervalMs  = 10000L;
        public boolean enabled  = true;
        public boolean coldStartEnabled  = true;
        public Builder setMaxEvents(int maxEvents) {
            this.maxEvents = maxEvents;
            return this;
        }
        public Builder setTimeoutMs(long timeoutMs) {
            this.timeoutMs = timeoutMs;
            return this;
        }
        public Builder setIntervalMs(long intervalMs) {
            this.intervalMs = intervalMs;
            return this;
        }
        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }
        public Builder setColdStartEnabled(boolean coldStartEnabled) {
            this.coldStartEnabled = coldStartEnabled;
            return this;
        }
        public MonitorConfig build() {
            return new MonitorConfig(
                    maxEvents,
                    timeoutMs,
                    intervalMs,
                    enabled,
                    coldStartEnabled
            );
        }
    }
    public MonitorConfig(
            int maxEvents,
            long timeoutMs,
            long intervalMs,
            boolean enabled,
            boolean coldStartEnabled
    ) {
        this.maxEvents = maxEvents;
        this.timeoutMs = timeoutMs;
        this.intervalMs = intervalMs;
        this.enabled = enabled;
        this.coldStartEnabled = coldStartEnabled;
    }
    public static MonitorConfig.Builder builder() {
        return new MonitorConfig.Builder();
    }
    /**
     * Uses the same values as the Builder defaults, so new MonitorConfig() and builder().build()
     * start out equal.
     */
    public MonitorConfig() {
        this(50, 30000L, 10000L, true, true);
    }
    /**
     * The value comes from ConfigReader, which may differ from the public maxEvents field.
     */
    @Override
    public int getMaxEvents() {
        return ConfigReader.readMaxEvents(this);
    }
    @Override
    public long getTimeoutMs() {
        return ConfigReader.readTimeoutMs(this);
    }
    @Override
    public long getIntervalMs() {
        return ConfigReader.readIntervalMs(this);
    }
    public boolean getEnabled() {
        return enabled;
    }
    public boolean getColdStartEnabled() {
        return coldStartEnabled;
    }
    /**
     * The name argument is ignored: every name is allowed while enabled is true and none is
     * allowed when it is false.
     */
    @Override
    public boolean isAllowed(String name) {
        if (!enabled) {
            return false;
        }
        return true;
    }
}
