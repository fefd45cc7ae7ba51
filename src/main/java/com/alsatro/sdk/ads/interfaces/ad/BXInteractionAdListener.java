/*
 * Interstitial callbacks with separate load and render stages, each able to fail with a code and
 * message; the BxError overloads unpack the error and forward it.
 */
package com.alsatro.sdk.ads.interfaces.ad;

import com.alsatro.sdk.common.error.BxError;

/**
 * 插屏加载与渲染回调
 */
public interface BXInteractionAdListener {

    void onLoadSuccess(BXTemplateAd ad);

    void onRenderSuccess(BXTemplateAd ad);

    void onLoadFailed(int errorCode, String errorMsg);

    void onRenderFailed(int errorCode, String errorMsg);

    default void onLoadFailed(BxError error) {
        onLoadFailed(error.getErrorCode(), error.getErrorMsg());
    }

    default void onRenderFailed(BxError error) {
        onRenderFailed(error.getErrorCode(), error.getErrorMsg());
    }
}
