// Stand-in for TopOn's (ThinkUp) events of a splash adapter's ad.
package com.thinkup.splashad.unitgroup.api;

public interface CustomSplashEventListener {
    void onSplashAdShow();

    void onSplashAdClicked();

    void onSplashAdDismiss();
}
