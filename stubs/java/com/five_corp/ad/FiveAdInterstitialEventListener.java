// Stand-in for LINE's FiveAd interstitial event listener.
package com.five_corp.ad;

public interface FiveAdInterstitialEventListener {
    default void onImpression(FiveAdInterstitial ad) {
    }

    default void onClick(FiveAdInterstitial ad) {
    }

    default void onFullScreenClose(FiveAdInterstitial ad) {
    }

    void onViewError(FiveAdInterstitial ad, FiveAdErrorCode errorCode);
}
