package com.alsatro.sdk.ads.interfaces.ad;

import com.alsatro.sdk.common.error.BxError;

/**
 * Implementations must provide both onError overloads, including the deprecated code-and-message
 * form.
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
    void onError(BxError error);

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
