// Stand-in for Vungle's interstitial listener.
package com.vungle.ads;

public interface InterstitialAdListener extends BaseAdListener {
}
