// Stand-in for Moloco's interstitial (see MolocoFullScreen).
package com.moloco.sdk.publisher;

public class InterstitialAd extends MolocoFullScreen {
    InterstitialAd(String adUnitId) {
        super(adUnitId, "Moloco interstitial");
    }

    public void show(InterstitialAdShowListener listener) {
        super.show(listener);
    }
}
