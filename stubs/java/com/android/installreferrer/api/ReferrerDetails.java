/*
 * Stand-in for the Play Install Referrer library's referrer details, which cannot be had.
 */
package com.android.installreferrer.api;

/**
 * Click timestamps are always 0 in this stub, unlike the library, which reports when the referrer
 * link was clicked.
 */
public class ReferrerDetails {
    private final String installReferrer;
    private final long installBeginSeconds;

    ReferrerDetails(String installReferrer, long installBeginSeconds) {
        this.installReferrer = installReferrer;
        this.installBeginSeconds = installBeginSeconds;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }

    public long getReferrerClickTimestampSeconds() {
        return 0;
    }

    public long getInstallBeginTimestampSeconds() {
        return installBeginSeconds;
    }

    public long getReferrerClickTimestampServerSeconds() {
        return 0;
    }

    public long getInstallBeginTimestampServerSeconds() {
        return installBeginSeconds;
    }

    public String getInstallVersion() {
        return null;
    }

    public boolean getGooglePlayInstantParam() {
        return false;
    }
}
