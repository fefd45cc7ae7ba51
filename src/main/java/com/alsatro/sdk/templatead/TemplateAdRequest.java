/*
 * A thin Cancelable wrapper around one BannerAdView built from the given handlers; each method
 * forwards to one delegate call, and cancel destroys the view.
 */
package com.alsatro.sdk.templatead;

import com.alsatro.sdk.R.AdEventHandler;
import com.alsatro.sdk.R.AdSessionCallback;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.adcontext.AdRequestContext;
import com.alsatro.sdk.banner.BannerAdView;
import com.alsatro.sdk.cancel.Cancelable;

public final class TemplateAdRequest implements Cancelable {
    public final BannerAdView delegate;

    public TemplateAdRequest(AdEventHandler adEventHandler, AdSessionCallback adSessionCallback) {
        this.delegate = new BannerAdView(adEventHandler, adSessionCallback);
    }

    public void setVolume(double volume) {
        // The value is passed unchanged to the delegate's renderAd.
        this.delegate.renderAd(volume);
    }

    @Override
    public void cancel() {
        this.delegate.destroy();
    }

    public void load(AdEventHandler adEventHandler, AdSessionCallback adSessionCallback) {
        // Only replaces the delegate's listeners; this method starts no loading itself.
        this.delegate.setListeners(adEventHandler, adSessionCallback);
    }

    public void setListener(BXTemplateAd.AdListener adListener) {
        this.delegate.setAdListener(adListener);
    }

    public void show(AdRequestContext adRequestContext) {
        // Showing means binding the request context to the banner view.
        this.delegate.bindAd(adRequestContext);
    }
}
