/*
 * Generic callback for a pay server request: the parsed result on success, or a code and message
 * on failure.
 */
package com.common.pay;

/**
 * 支付服务器请求的结果回调
 */
public interface PayResultCallback<T> {
    void onSuccess(T result);

    void onFailed(String code, String msg);
}
