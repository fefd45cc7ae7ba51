package com.alsatro.sdk.bridge;

import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAd;

/**
 * The native feed ad handed to the caller: the ready flag and expiry; the format fills in the rest.
 */
public abstract class NativeAdBridge implements BXNativeAd {
    public boolean ready;
    /** Absolute expiry, ms since the epoch. */
    public long expireTime;

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    @Override
    public long getAdValidTime() {
        return expireTime;
    }
}
