// Stand-in for Vungle's interstitial (see BaseAd): play opens the plain ad.
package com.vungle.ads;

import android.content.Context;

import stub.ads.StubAdActivity;

public class InterstitialAd extends BaseAd {
    /**
     * The adConfig argument is ignored in this stub, unlike Vungle, whose interstitial takes its
     * play options from that configuration.
     */
    public InterstitialAd(Context context, String placementId, AdConfig adConfig) {
        super(context, placementId);
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void play(Context context) {
        if (!take()) {
            return;
        }
        StubAdActivity.show(context != null ? context : this.context, "Vungle interstitial", new StubAdActivity.Listener() {
            @Override
            public void onShown() {
                if (listener != null) {
                    listener.onAdStart(InterstitialAd.this);
                    listener.onAdImpression(InterstitialAd.this);
                }
            }

            @Override
            public void onClicked() {
                if (listener != null) {
                    listener.onAdClicked(InterstitialAd.this);
                    listener.onAdLeftApplication(InterstitialAd.this);
                }
            }

            @Override
            public void onClosed() {
                if (listener != null) {
                    listener.onAdEnd(InterstitialAd.this);
                }
            }
        });
    }
}
