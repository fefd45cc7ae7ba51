// Stand-in for LINE's FiveAd configuration: the app id, test mode, sound and child-directed flag.
package com.five_corp.ad;

public class FiveAdConfig {
    public final String appId;
    public boolean isTest;
    public NeedChildDirectedTreatment needChildDirectedTreatment = NeedChildDirectedTreatment.UNSPECIFIED;
    private boolean soundByDefault = true;

    public FiveAdConfig(String appId) {
        this.appId = appId;
    }

    public void enableSoundByDefault(boolean enable) {
        soundByDefault = enable;
    }
}
