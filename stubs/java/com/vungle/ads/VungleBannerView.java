// Stand-in for Vungle's banner view: a load (see BaseAd) shows a plain banner; the ad starts and makes
// its impression when it is attached, a tap is a click; finishAd ends it (onAdEnd once, on the main looper).
package com.vungle.ads;

import android.content.Context;
import android.widget.FrameLayout;

import stub.ads.StubAds;

public class VungleBannerView extends FrameLayout {
    private final Banner ad;
    private boolean started;

    public VungleBannerView(Context context, String placementId, VungleAdSize size) {
        super(context);
        ad = new Banner(context, placementId);
    }

    public void setAdListener(BannerAdListener listener) {
        ad.listener = listener;
    }

    public void load() {
        ad.load();
    }

    public void load(String adMarkup) {
        ad.load(adMarkup);
    }

    public void finishAd() {
        removeAllViews();
        BaseAdListener listener = ad.listener;
        if (started && listener != null) {
            StubAds.post(() -> listener.onAdEnd(ad));
        }
        started = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        start();
    }

    private void start() {
        if (!started && getChildCount() > 0 && ad.take()) {
            started = true;
            if (ad.listener != null) {
                ad.listener.onAdStart(ad);
                ad.listener.onAdImpression(ad);
            }
        }
    }

    /** The banner ad behind the view. */
    private final class Banner extends BaseAd {
        Banner(Context context, String placementId) {
            super(context, placementId);
        }

        @Override
        void onLoaded() {
            removeAllViews();
            addView(StubAds.view(getContext(), "Vungle banner", () -> {
                if (listener != null) {
                    listener.onAdClicked(this);
                    listener.onAdLeftApplication(this);
                }
            }), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (isAttachedToWindow()) {
                post(VungleBannerView.this::start);
            }
        }
    }
}
