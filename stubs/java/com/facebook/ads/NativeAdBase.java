// Stand-in for Meta Audience Network's native ad: a load of the ad server-side bidding won (its bid
// payload) answers on the main looper with the run's fill (network "meta"); its texts come with it.
package com.facebook.ads;

import android.content.Context;

import stub.ads.StubAdSettings;
import stub.ads.StubAds;

public abstract class NativeAdBase implements Ad {
    final Context context;
    final String placementId;
    NativeAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    NativeAdBase(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public interface NativeLoadAdConfig {
    }

    public class NativeAdLoadConfigBuilder {
        private NativeAdListener adListener;
        private String bid;

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public NativeAdLoadConfigBuilder withBid(String bid) {
            this.bid = bid;
            return this;
        }

        public NativeLoadAdConfig build() {
            return new LoadConfig(adListener, bid);
        }
    }

    private static final class LoadConfig implements NativeLoadAdConfig {
        final NativeAdListener listener;
        final String bid;

        LoadConfig(NativeAdListener listener, String bid) {
            this.listener = listener;
            this.bid = bid;
        }
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    public void loadAd(NativeLoadAdConfig config) {
        LoadConfig c = (LoadConfig) config;
        listener = c.listener;
        StubAds.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            // No ad server is asked, unlike Audience Network: the run's fill setting and a
            // non-empty bid alone decide, and media counts as downloaded at once.
            if (StubAdSettings.fill("meta") && c.bid != null && !c.bid.isEmpty()) {
                loaded = true;
                listener.onAdLoaded(this);
                listener.onMediaDownloaded(this);
            } else {
                listener.onError(this, AdError.NO_FILL);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded && !destroyed;
    }

    /**
     * These texts are fixed strings, not the served ad's.
     */
    public String getAdvertiserName() {
        return loaded ? "Meta native ad" : null;
    }

    public String getAdSocialContext() {
        return loaded ? "A plain stand-in ad" : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Open" : null;
    }

    public abstract void unregisterView();

    public void destroy() {
        destroyed = true;
        unregisterView();
        listener = null;
    }
}
