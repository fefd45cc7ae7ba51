/*
 * Carries the inputs of one ad request as a single immutable value: the Android context, bid, VAST
 * inline data, listener, cache file, timeouts, size and loaded-ad data. Callers fill a Builder
 * through chained setters and then call build, which copies every builder field once into final
 * fields. After that, the context only exposes getters. Nothing is validated, so any setter left
 * uncalled yields null for object fields and 0 for the timeouts and size.
 */
package com.alsatro.sdk.adcontext;

import android.content.Context;

import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.ads.interfaces.ad.BXBannerAdListener;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.player.VideoPlayer;
import com.alsatro.sdk.model.LoadedAd;
import com.alsatro.sdk.state.AdStateTracker;

import java.io.File;

/**
 * The class is final and its constructor is private, so instances come only from Builder.build and
 * cannot change afterwards. The objects it refers to are shared by reference, not copied.
 */
public final class AdRequestContext {

    private final Context context;
    private final AdStateTracker loader;
    private final VAST.Ad.InLine vastInline;
    private final VideoPlayer tracker;
    private final BXBannerAdListener listener;
    private final AdData.BidResponse.SeatBid.Bid bid;
    private final String placementId;
    private final File cacheFile;
    /**
     * Both timeouts are stored exactly as set, with no unit conversion or bounds check. Each is 0
     * when its setter was never called.
     */
    private final long loadTimeoutMillis;
    private final long renderTimeoutMillis;
    private final String adId;
    /**
     * An unset dimension stays 0, so readers cannot tell it apart from an explicit 0.
     */
    private final int width;
    private final int height;
    private final LoadedAd adConfig;

    /**
     * Copies each builder field once. Later changes to the builder do not alter this context, but
     * both hold the same object references.
     */
    private AdRequestContext(Builder builder) {
        this.context = builder.context;
        this.loader = builder.loader;
        this.vastInline = builder.vastInline;
        this.tracker = builder.tracker;
        this.listener = builder.listener;
        this.bid = builder.bid;
        this.placementId = builder.placementId;
        this.cacheFile = builder.cacheFile;
        this.loadTimeoutMillis = builder.loadTimeoutMillis;
        this.renderTimeoutMillis = builder.renderTimeoutMillis;
        this.adId = builder.adId;
        this.width = builder.width;
        this.height = builder.height;
        this.adConfig = builder.adConfig;
    }

    /**
     * Returns a fresh, empty builder on every call, so separate requests never share setter state.
     */
    public static Builder builder() {
        return new Builder();
    }

    public long getRenderTimeoutMillis() {
        return renderTimeoutMillis;
    }

    public long getLoadTimeoutMillis() {
        return loadTimeoutMillis;
    }

    public AdData.BidResponse.SeatBid.Bid getBid() {
        return bid;
    }

    public Context getContext() {
        return context;
    }

    public AdStateTracker getLoader() {
        return loader;
    }

    public VAST.Ad.InLine getVastInline() {
        return vastInline;
    }

    public BXBannerAdListener getListener() {
        return listener;
    }

    public VideoPlayer getTracker() {
        return tracker;
    }

    public String getAdId() {
        return adId;
    }

    public LoadedAd getAdConfig() {
        return adConfig;
    }

    public File getCacheFile() {
        return cacheFile;
    }

    public String getPlacementId() {
        return placementId;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * A mutable, unsynchronized accumulator. Each setter returns this so calls can chain, and a
     * repeated call to the same setter overwrites the earlier value.
     */
    public static final class Builder {
        private Context context;
        private AdStateTracker loader;
        private VAST.Ad.InLine vastInline;
        private VideoPlayer tracker;
        private BXBannerAdListener listener;
        private AdData.BidResponse.SeatBid.Bid bid;
        private String placementId;
        private File cacheFile;
        private long loadTimeoutMillis;
        private long renderTimeoutMillis;
        private String adId;
        private int width;
        private int height;
        private LoadedAd adConfig;

        public Builder setRenderTimeoutMillis(long renderTimeoutMillis) {
            this.renderTimeoutMillis = renderTimeoutMillis;
            return this;
        }

        public Builder setLoadTimeoutMillis(long loadTimeoutMillis) {
            this.loadTimeoutMillis = loadTimeoutMillis;
            return this;
        }

        public Builder setBid(AdData.BidResponse.SeatBid.Bid bid) {
            this.bid = bid;
            return this;
        }

        public Builder setPlacementId(String placementId) {
            this.placementId = placementId;
            return this;
        }

        /**
         * Can be called repeatedly. Each call yields a new, independent context from the builder's
         * current values, with no required-field checks.
         */
        public AdRequestContext build() {
            return new AdRequestContext(this);
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setLoader(AdStateTracker loader) {
            this.loader = loader;
            return this;
        }

        public Builder setTracker(VideoPlayer tracker) {
            this.tracker = tracker;
            return this;
        }

        public Builder setVastInline(VAST.Ad.InLine vastInline) {
            this.vastInline = vastInline;
            return this;
        }

        public Builder setListener(BXBannerAdListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setAdId(String adId) {
            this.adId = adId;
            return this;
        }

        public Builder setAdConfig(LoadedAd adConfig) {
            this.adConfig = adConfig;
            return this;
        }

        public Builder setCacheFile(File cacheFile) {
            this.cacheFile = cacheFile;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }
    }
}
