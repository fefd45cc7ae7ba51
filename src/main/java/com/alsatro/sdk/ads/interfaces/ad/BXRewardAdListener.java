/*
 * Rewarded video callbacks in two stages, load then render, each with its own failure. The BxError
 * overloads forward the error's code and message to the int overloads.
 */
package com.alsatro.sdk.ads.interfaces.ad;

import com.alsatro.sdk.common.error.BxError;

/**
 * 激励视频加载与渲染回调
 */
public interface BXRewardAdListener {

    void onLoadSuccess(BXTemplateAd ad);

    void onRenderSuccess(BXTemplateAd ad);

    void onLoadFailed(int errorCode, String errorMsg);

    void onRenderFail(int errorCode, String errorMsg);

    default void onLoadFailed(BxError error) {
        onLoadFailed(error.getErrorCode(), error.getErrorMsg());
    }

    default void onRenderFail(BxError error) {
        onRenderFail(error.getErrorCode(), error.getErrorMsg());
    }
}
