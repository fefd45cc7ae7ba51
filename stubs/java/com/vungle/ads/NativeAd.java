// Stand-in for Vungle's native ad (see BaseAd): its texts, and a registered view that makes the
// impression and reports taps on its clickable views as clicks.
package com.vungle.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vungle.ads.internal.ui.view.MediaView;

import java.util.Collection;

import stub.ads.StubAds;

public class NativeAd extends BaseAd {
    private Collection<? extends View> clickableViews;

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public String getAdTitle() {
        return getCreativeId() != null ? "Vungle native ad" : "";
    }

    public String getAdBodyText() {
        return getCreativeId() != null ? "A plain stand-in ad" : "";
    }

    public String getAdCallToActionText() {
        return getCreativeId() != null ? "Open" : "";
    }

    /**
     * rootView and iconView are ignored in this stub, while Vungle draws the ad's icon into
     * iconView.
     */
    public void registerViewForInteraction(FrameLayout rootView, MediaView mediaView, ImageView iconView,
                                           Collection<? extends View> clickableViews) {
        if (!take()) {
            return;
        }
        this.clickableViews = clickableViews;
        mediaView.removeAllViews();
        mediaView.addView(StubAds.view(mediaView.getContext(), "Vungle native ad", null));
        for (View v : clickableViews == null ? java.util.Collections.<View>emptyList() : clickableViews) {
            v.setOnClickListener(x -> {
                if (listener != null) {
                    listener.onAdClicked(this);
                    listener.onAdLeftApplication(this);
                }
            });
        }
        // Start and impression fire on registration here, while Vungle reports the impression once
        // the ad is seen on screen.
        if (listener != null) {
            listener.onAdStart(this);
            listener.onAdImpression(this);
        }
    }

    public void unregisterView() {
        if (clickableViews != null) {
            for (View v : clickableViews) {
                v.setOnClickListener(null);
            }
            clickableViews = null;
        }
    }
}
