package com.alsatro.sdk.http;

import com.alsatro.sdk.common.error.InnerError;

/**
 * HTTP 请求回调接口
 */
public interface HttpCallback {

    /**
     * 请求成功回调
     * @param data 响应数据
     */
    void onSuccess(byte[] data);

    /**
     * 请求失败回调
     * @param innerError 内部错误
     */
    void onError(InnerError innerError);
}
