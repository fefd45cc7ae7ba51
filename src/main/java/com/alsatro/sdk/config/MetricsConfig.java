/*
 * Holds process-wide metrics settings in one lazily created instance. These are a sample rate and
 * its raw string, a timeout in milliseconds, switches for sampling, logging and reporting, and an
 * A/B test tag. Defaults are rate 1, timeout 10000 ms and every switch on.
 */
package com.alsatro.sdk.config;

public class MetricsConfig {

    public int sampleRate = 1;
    public long timeoutMs = 10000;

    public boolean sampleEnabled = true;
    public boolean logEnabled = true;
    public boolean reportEnabled = true;
    public boolean rateValid = true;

    public volatile String abTestTag = "";
    public String rawSampleRate = "0";

    public static volatile MetricsConfig instance;

    /**
     * Double-checked locking: the volatile instance lets the unlocked first check see a fully
     * built object, and the second check inside the lock stops two threads each creating one.
     */
    public static MetricsConfig getInstance() {
        if (instance == null) {
            synchronized (MetricsConfig.class) {
                if (instance == null) {
                    instance = new MetricsConfig();
                }
            }
        }
        return instance;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public String getRawSampleRate() {
        return rawSampleRate;
    }

    public long getTimeoutMs() {
        return timeoutMs;
    }

    public String getAbTestTag() {
        return abTestTag;
    }

    public boolean isReportEnabled() {
        return reportEnabled;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public boolean isSampleEnabled() {
        return sampleEnabled;
    }

    public boolean isRateValid() {
        return rateValid;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setLogEnabled(boolean enabled) {
        this.logEnabled = enabled;
    }

    public void setSampleEnabled(boolean enabled) {
        this.sampleEnabled = enabled;
    }

    public void setReportEnabled(boolean enabled) {
        this.reportEnabled = enabled;
    }

    /**
     * Null is stored as an empty string, so after this setter getAbTestTag returns "" rather than
     * null.
     */
    public void setAbTestTag(String tag) {
        this.abTestTag = tag != null ? tag : "";
    }

    // A blank, unparsable or non-positive rate marks the rate as invalid.
    public void setRawSampleRate(String raw) {
        // Only null or blank resets the raw rate to "0"; anything else is stored as given,
        // untrimmed, even when invalid. " 0.5 " keeps its spaces and parses to 0.5 (valid), while
        // "abc" is kept but marked invalid. sampleRate is not touched.
        if (raw == null || raw.trim().isEmpty()) {
            this.rawSampleRate = "0";
            this.rateValid = false;
        } else {
            this.rawSampleRate = raw;
            try {
                double rate = Double.parseDouble(raw.trim());
                this.rateValid = rate > 0;
            } catch (NumberFormatException e) {
                this.rateValid = false;
            }
        }
    }

    public void setTimeoutMs(long ms) {
        this.timeoutMs = ms;
    }
}
