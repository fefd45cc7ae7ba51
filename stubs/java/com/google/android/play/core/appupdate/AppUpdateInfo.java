/*
 * Stand-in for Play in-app updates (see AppUpdateManagerFactory).
 */
package com.google.android.play.core.appupdate;

/**
 * Holds only the availability and the offered version code.
 */
public class AppUpdateInfo {
    private final int availability;
    private final int availableVersionCode;

    AppUpdateInfo(int availability, int availableVersionCode) {
        this.availability = availability;
        this.availableVersionCode = availableVersionCode;
    }

    public int updateAvailability() {
        return availability;
    }

    public int availableVersionCode() {
        return availableVersionCode;
    }
}
