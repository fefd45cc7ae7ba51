/*
 * Turns internal errors into business-level BxError values and passes them to a caller's callback,
 * logging along the way; handleError uses convert, and neither lets an exception escape.
 */
package com.alsatro.sdk.error;

import com.alsatro.sdk.appopen.ErrorReporter;
import com.alsatro.sdk.common.error.BxError;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.device.AdLogger;

/**
 * 统一错误处理器
 * 负责处理广告请求错误
 */
public class UnifiedErrorHandler implements ErrorHandler {

    /** 日志标签 */
    public static final String TAG = "UnifiedErrorHandler";

    @Override
    public BxError convert(InnerError error) {
        if (error == null) return null;
        try {
            return error.toBxError();
        } catch (Throwable e) {
            AdLogger.logError("UnifiedErrorHandler convertError异常: " + e.getMessage());
            // If toBxError throws, a second error with code -1 carrying the exception message is
            // converted instead.
            InnerError fallback = InnerError.fromCodeWithMessage(-1, "错误转换失败: " + e.getMessage());
            return fallback.toBxError();
        }
    }

    @Override
    public <T> void handleError(InnerError error, ErrorContext errorContext, ErrorCallback<T> callback) {

        // A null error returns before the callback, so the caller hears nothing.
        if (error == null) {
            AdLogger.logError("UnifiedErrorHandler handleError: error为空，跳过处理");
            return;
        }

        try {
            // 转换错误
            BxError baseAdLoadResult = convert(error);

            // 仅在有会话时记录日志
            if (errorContext != null && errorContext.getSession() != null) {
                // The session's video-rendered flag only picks which log message is written;
                // nothing is logged without a session.
                if (errorContext.getSession().isVideoRendered()) {
                    AdLogger.logError(TAG + " 缓存广告请求失败: " + error.getMessage());
                } else {
                    AdLogger.logError(TAG + " 广告请求失败: " + error.getMessage());
                }
            }

            // 通知调用者
            if (callback != null) {
                // The cast is unchecked: the callback receives the BxError, or null, whatever T
                // is.
                callback.onResult((T) baseAdLoadResult);
            }

        } catch (Throwable throwable) {
            // 容错：错误处理过程中的异常不应该影响到主流程
            ErrorReporter.logThrowable(throwable, new StringBuilder(TAG + " handleError异常: "));
        }
    }
}
