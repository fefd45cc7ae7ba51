// Stand-in for Meta Audience Network's native banner (see NativeAdBase): a registered view shows the
// icon, makes the impression when it is attached and reports taps as clicks.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import stub.ads.StubAds;

public class NativeBannerAd extends NativeAdBase {
    private NativeAdOptionsViewPosition optionsPosition;
    private View registered;

    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }

    /**
     * Stored only, and no options icon is drawn.
     */
    public void setPreferredAdOptionsViewPosition(NativeAdOptionsViewPosition position) {
        optionsPosition = position;
    }

    public void registerViewForInteraction(View view, MediaView icon) {
        if (!isAdLoaded()) {
            return;
        }
        registered = view;
        icon.removeAllViews();
        icon.addView(StubAds.view(icon.getContext(), "Meta", null));
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked(this);
            }
        });
        // The impression fires on attach alone, with none of Audience Network's on-screen
        // visibility check.
        if (view.isAttachedToWindow()) {
            impression();
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                if (registered == v) {
                    impression();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    private void impression() {
        if (listener != null) {
            listener.onLoggingImpression(this);
        }
    }

    @Override
    public void unregisterView() {
        if (registered != null) {
            registered.setOnClickListener(null);
            registered = null;
        }
    }
}
