// Stand-in for AnyThink's events of an interstitial adapter's ad.
package com.secmtp.sdk.interstitial.unitgroup.api;

public interface CustomInterstitialEventListener {
    void onInterstitialAdShow();

    void onInterstitialAdVideoStart();

    void onInterstitialAdVideoEnd();

    void onInterstitialAdVideoError(String errorCode, String errorMessage);

    void onInterstitialAdClicked();

    void onInterstitialAdClose();
}
