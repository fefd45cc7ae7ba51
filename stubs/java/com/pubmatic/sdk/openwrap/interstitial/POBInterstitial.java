// Stand-in for PubMatic OpenWrap's interstitial and its listener (the project only listens to it).
package com.pubmatic.sdk.openwrap.interstitial;

import com.pubmatic.sdk.common.POBError;

public class POBInterstitial {
    private POBInterstitialListener listener;

    public void setListener(POBInterstitialListener listener) {
        this.listener = listener;
    }

    public abstract static class POBInterstitialListener {
        public void onAdReceived(POBInterstitial ad) {
        }

        public void onAdFailedToLoad(POBInterstitial ad, POBError error) {
        }

        public void onAdFailedToShow(POBInterstitial ad, POBError error) {
        }

        public void onAdImpression(POBInterstitial ad) {
        }

        public void onAdOpened(POBInterstitial ad) {
        }

        public void onAdClicked(POBInterstitial ad) {
        }

        public void onAdClosed(POBInterstitial ad) {
        }
    }
}
