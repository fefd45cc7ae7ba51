// Stand-in for PubMatic OpenWrap's banner view of an ad unit: a load answers on the main looper with
// the run's fill (network "pubmatic") and shows a plain banner; a tap is a click.
package com.pubmatic.sdk.openwrap.banner;

import android.content.Context;
import android.widget.FrameLayout;

import com.pubmatic.sdk.common.POBError;

import stub.ads.StubAdSettings;
import stub.ads.StubAds;

public class POBBannerView extends FrameLayout {
    private final String adUnitId;
    private POBBannerViewListener listener;

    public POBBannerView(Context context, String adUnitId) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(POBBannerViewListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StubAds.post(() -> {
            // With no listener set, this stub drops the load and shows nothing. It makes no ad
            // request either: the run's fill setting for "pubmatic" alone decides. PubMatic's view
            // requests a bid and creative from its servers.
            if (listener == null) {
                return;
            }
            if (!StubAdSettings.fill("pubmatic")) {
                listener.onAdFailed(this, new POBError(POBError.NO_ADS_AVAILABLE, "No ads available for " + adUnitId));
                return;
            }
            removeAllViews();
            addView(StubAds.view(getContext(), "PubMatic banner ad", () -> {
                if (listener != null) {
                    listener.onAdClicked(this);
                }
            }), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            listener.onAdReceived(this);
        });
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }

    public abstract static class POBBannerViewListener {
        public void onAdReceived(POBBannerView view) {
        }

        public void onAdFailed(POBBannerView view, POBError error) {
        }

        public void onAdImpression(POBBannerView view) {
        }

        public void onAdClicked(POBBannerView view) {
        }

        public void onAdOpened(POBBannerView view) {
        }

        public void onAdClosed(POBBannerView view) {
        }
    }
}
