/*
 * Load result of a self-rendered feed ad: the ad on success, else a code and message, which can
 * also be taken from a BxError.
 */
package com.alsatro.sdk.ads.interfaces.nativead;

import com.alsatro.sdk.common.error.BxError;

/**
 * 自渲染（feed）加载回调
 */
public interface BXNativeAdListener {

    void onSuccess(BXNativeAd ad);

    void onFailed(int errorCode, String errorMsg);

    default void onFailed(BxError error) {
        onFailed(error.getErrorCode(), error.getErrorMsg());
    }
}
