// Stand-in for Moloco's rewarded show listener.
package com.moloco.sdk.publisher;

public interface RewardedInterstitialAdShowListener extends InterstitialAdShowListener {
    void onRewardedVideoStarted(MolocoAd ad);

    void onRewardedVideoCompleted(MolocoAd ad);

    void onUserRewarded(MolocoAd ad);
}
