// Stand-in for LINE's FiveAd configuration: the app id, test mode, sound, child-directed flag and
// GDPR non-personalized flag.
package com.five_corp.ad;

public class FiveAdConfig {
    public final String appId;
    public boolean isTest;
    public NeedChildDirectedTreatment needChildDirectedTreatment = NeedChildDirectedTreatment.UNSPECIFIED;
    public NeedGdprNonPersonalizedAdsTreatment needGdprNonPersonalizedAdsTreatment = NeedGdprNonPersonalizedAdsTreatment.UNSPECIFIED;
    private boolean soundByDefault = true;

    public FiveAdConfig(String appId) {
        this.appId = appId;
    }

    public void enableSoundByDefault(boolean enable) {
        soundByDefault = enable;
    }
}
