// Stand-in for Moloco's name of the mediation that calls it.
package com.moloco.sdk.publisher;

public class MediationInfo {
    private final String name;

    public MediationInfo(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "MediationInfo{" + name + "}";
    }
}
