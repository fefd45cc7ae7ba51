package com.alsatro.sdk.ads.interfaces.ad;

import com.alsatro.sdk.common.error.BxError;

/**
 * Implementations provide the deprecated code-and-message onError; the BxError form hands on to it
 * unless they provide that too.
 */
public interface BXAppOpenAdListener {

    /**
     * 开屏广告加载成功
     *
     * @param ad 对象
     */
    void onLoadSuccess(BXTemplateAd ad);

    /**
     * 广告加载错误
     */
    @Deprecated
    void onError(int errorCode, String errorMsg);

    /**
     * 加载失败
     */
    default void onError(BxError error) {
        onError(error.getErrorCode(), error.getErrorMsg());
    }

    /**
     * 广告展示
     */
    void onAdShow();

    /**
     * 广告点击
     */
    void onAdClick();

    /**
     * 广告关闭
     */
    void onAdClose(int reasonNo);

}
