// Stand-in for Moloco's rewarded ad (see MolocoFullScreen); the video completes on close, which
// rewards.
package com.moloco.sdk.publisher;

public class RewardedInterstitialAd extends MolocoFullScreen {
    RewardedInterstitialAd(String adUnitId) {
        super(adUnitId, "Moloco rewarded video");
    }

    public void show(RewardedInterstitialAdShowListener listener) {
        super.show(listener);
    }
}
