/*
 * A thin Cancelable wrapper around one BannerVideoView built from the given handlers; each method
 * forwards to one delegate call, cancel destroys the view, and setCacheFile hands it the video
 * file.
 */
package com.alsatro.sdk.videoad;

import com.alsatro.sdk.R.AdEventHandler;
import com.alsatro.sdk.R.AdSessionCallback;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.adcontext.AdRequestContext;
import com.alsatro.sdk.banner.BannerVideoView;
import com.alsatro.sdk.cancel.Cancelable;

import java.io.File;

public final class VideoAdRequest implements Cancelable {
    public final BannerVideoView delegate;

    public VideoAdRequest(AdEventHandler adEventHandler, AdSessionCallback adSessionCallback) {
        this.delegate = new BannerVideoView(adEventHandler, adSessionCallback);
    }

    public void setVolume(double volume) {
        // The value is passed unchanged to the delegate's setPrice.
        this.delegate.setPrice(volume);
    }

    @Override
    public void cancel() {
        this.delegate.destroy();
    }

    public void setCacheFile(File file) {
        // The file is handed to the view as it is; this class does not check that it exists.
        this.delegate.setVideoFile(file);
    }

    public void load(AdEventHandler adEventHandler, AdSessionCallback adSessionCallback) {
        // Only replaces the delegate's callbacks; this method starts no loading itself.
        this.delegate.setCallbacks(adEventHandler, adSessionCallback);
    }

    public void setListener(BXTemplateAd.AdListener adListener) {
        this.delegate.setAdListener(adListener);
    }

    public void show(AdRequestContext adRequestContext) {
        this.delegate.bindAd(adRequestContext);
    }
}
