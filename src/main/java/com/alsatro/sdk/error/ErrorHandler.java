package com.alsatro.sdk.error;

import com.alsatro.sdk.common.error.BxError;
import com.alsatro.sdk.common.error.InnerError;

/**
 * 错误处理接口
 */
public interface ErrorHandler {

    /**
     * 将 InnerError 转为业务层 BxError
     */
    BxError convert(InnerError error);

    /**
     * 处理广告加载错误
     * @param error 错误信息
     * @param errorContext 错误上下文
     * @param callback 错误回调
     */
    <T> void handleError(InnerError error, ErrorContext errorContext, ErrorCallback<T> callback);

    /**
     * 错误回调接口
     */
    interface ErrorCallback<T> {
        /**
         * 错误处理结果回调
         * @param baseAdLoadResult 转换后的错误结果
         */
        void onResult(T baseAdLoadResult);
    }
}
