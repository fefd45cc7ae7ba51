/*
 * Adapts the caller's banner listener. Success and int-coded failures are forwarded only when a
 * listener exists, while BxError failures are handed with this wrapper to BannerAdErrorHandler.
 */
package com.alsatro.sdk.banner2;

import callbacks.BannerAdErrorHandler;

import com.alsatro.sdk.ads.interfaces.ad.BXBannerAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.common.error.BxError;
import com.alsatro.sdk.common.error.InnerError;

public class BannerListenerWrapper implements BXBannerAdListener{

    public final BXBannerAdListener listener;

    public final BannerLoader loader;

    public BannerListenerWrapper(BannerLoader loader, BXBannerAdListener listener) {
        this.loader = loader;
        this.listener = listener;
    }

    @Override
    public void onFailed(BxError code) {
        BannerAdErrorHandler.notifyFailed(this, code);
    }

    @Override
    public void onSuccess(BXTemplateAd ad) {
        if (listener != null) {
            listener.onSuccess(ad);
        }
    }

    @Override
    public void onFailed(int code, String message) {
        if (listener != null) {
            listener.onFailed(InnerError.fromCodeWithMessage(code, message).toBxError());
        }
    }
}
