// Stand-in for AnyThink's events of a splash adapter's ad.
package com.secmtp.sdk.splashad.unitgroup.api;

public interface CustomSplashEventListener {
    void onSplashAdShow();

    void onSplashAdClicked();

    void onSplashAdDismiss();
}
