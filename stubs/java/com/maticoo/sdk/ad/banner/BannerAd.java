// Stand-in for Maticoo's banner: a load (of the request server-side bidding won) answers on the main
// looper with the run's fill (network "maticoo") and hands over a plain banner view; it shows when
// attached, a tap is a click.
package com.maticoo.sdk.ad.banner;

import android.content.Context;
import android.view.View;

import com.zmaticoo.sdk.base.common.MaticooIds;
import com.zmaticoo.sdk.flow.model.ComponentError;

import stub.ads.StubAdSettings;
import stub.ads.StubAds;

public class BannerAd {
    private final Context context;
    private final BannerAdOptions options;
    private BannerAdListener listener;

    public BannerAd(Context context, BannerAdOptions options) {
        this.context = context;
        this.options = options;
    }

    public void setAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String requestId) {
        MaticooIds ids = new MaticooIds(options.placementId, requestId);
        StubAds.post(() -> {
            if (listener == null) {
                return;
            }
            if (!StubAdSettings.fill("maticoo") || (requestId != null && requestId.isEmpty())) {
                listener.onBannerAdFailed(ids, ComponentError.NO_FILL);
                return;
            }
            View view = StubAds.view(context, "Maticoo banner", () -> {
                if (listener != null) {
                    listener.onBannerAdClicked(ids);
                }
            });
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    if (listener != null) {
                        listener.onBannerAdShow(ids);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
            listener.onBannerAdReady(ids, view);
        });
    }

    public void destroy() {
        listener = null;
    }
}
