/*
 * Stand-in for the IAB Open Measurement SDK, partner build com.iab.omid.library.bluexadai: only the
 * members the project calls; sessions and events are recorded in memory, nothing is measured.
 */
package com.iab.omid.library.bluexadai.adsession;

public final class Partner {
    public final String name;
    public final String version;

    private Partner(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static Partner createPartner(String name, String version) {
        if (name == null || name.isEmpty() || version == null || version.isEmpty()) {
            throw new IllegalArgumentException("Partner name and version are required");
        }
        return new Partner(name, version);
    }
}
