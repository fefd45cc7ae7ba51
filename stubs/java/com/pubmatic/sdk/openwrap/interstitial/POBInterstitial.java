// Stand-in for PubMatic OpenWrap's interstitial of an ad unit: a load answers on the main looper with
// the run's fill (network "pubmatic"); a show opens the plain ad, which reports open, impression,
// clicks and close.
package com.pubmatic.sdk.openwrap.interstitial;

import android.content.Context;

import com.pubmatic.sdk.common.POBError;

import stub.ads.StubAdActivity;
import stub.ads.StubAdSettings;
import stub.ads.StubAds;

public class POBInterstitial {
    private final Context context;
    private final String adUnitId;
    private POBInterstitialListener listener;
    private boolean ready;

    public POBInterstitial(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public void setListener(POBInterstitialListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StubAds.post(() -> {
            if (listener == null) {
                return;
            }
            // No ad request is made here: the run's fill setting decides readiness, and nothing
            // loads while no listener is set. OpenWrap's interstitial fetches a bid and creative
            // from its servers.
            ready = StubAdSettings.fill("pubmatic");
            if (ready) {
                listener.onAdReceived(this);
            } else {
                listener.onAdFailedToLoad(this, new POBError(POBError.NO_ADS_AVAILABLE, "No ads available for " + adUnitId));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            if (listener != null) {
                listener.onAdFailedToShow(this, new POBError(POBError.AD_NOT_READY, "The ad is not ready"));
            }
            return;
        }
        ready = false;
        StubAdActivity.show(context, "PubMatic interstitial ad", new StubAdActivity.Listener() {
            @Override
            public void onShown() {
                if (listener != null) {
                    listener.onAdOpened(POBInterstitial.this);
                    listener.onAdImpression(POBInterstitial.this);
                }
            }

            @Override
            public void onClicked() {
                if (listener != null) {
                    listener.onAdClicked(POBInterstitial.this);
                }
            }

            @Override
            public void onClosed() {
                if (listener != null) {
                    listener.onAdClosed(POBInterstitial.this);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
        ready = false;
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
