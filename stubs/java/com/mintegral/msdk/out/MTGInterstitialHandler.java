// Stand-in for Mintegral's older interstitial handler (see MTGFullScreen).
package com.mintegral.msdk.out;

import android.content.Context;

import java.util.Map;

import stub.ads.StubAdActivity;

public class MTGInterstitialHandler {
    private final MTGFullScreen ad;
    private InterstitialListener listener;

    /**
     * The properties, unit id included, are ignored in this stub.
     */
    public MTGInterstitialHandler(Context context, Map<String, Object> properties) {
        ad = new MTGFullScreen(context, "Mintegral interstitial");
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void preload() {
        ad.load(() -> {
            if (listener != null) {
                listener.onInterstitialLoadSuccess();
            }
        }, message -> {
            if (listener != null) {
                listener.onInterstitialLoadFail(message);
            }
        });
    }

    public void show() {
        boolean shown = ad.show(new StubAdActivity.Listener() {
            @Override
            public void onShown() {
                if (listener != null) {
                    listener.onInterstitialShowSuccess();
                }
            }

            @Override
            public void onClicked() {
                if (listener != null) {
                    listener.onInterstitialAdClick();
                }
            }

            @Override
            public void onClosed() {
                if (listener != null) {
                    listener.onInterstitialClosed();
                }
            }
        });
        if (!shown && listener != null) {
            listener.onInterstitialShowFail("ad not ready");
        }
    }
}
