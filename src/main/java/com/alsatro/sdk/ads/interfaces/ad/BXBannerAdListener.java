/*
 * Load result of a banner: success with the ad, or failure as a code and message; the BxError
 * overload unpacks the error into both.
 */
package com.alsatro.sdk.ads.interfaces.ad;

import com.alsatro.sdk.common.error.BxError;

/**
 * Banner 加载回调
 */
public interface BXBannerAdListener {

    void onSuccess(BXTemplateAd ad);

    void onFailed(int errorCode, String errorMsg);

    default void onFailed(BxError error) {
        onFailed(error.getErrorCode(), error.getErrorMsg());
    }
}
