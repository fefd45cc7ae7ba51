/*
 * Carries an SDK error as an integer code, message, category, level and optional cause, built by
 * static factories that look up the code's predefined message, category and level in BxErrorCode.
 * Factories that take extra detail (custom text, exception message, response body) append it after
 * a full-width "：" separator. The cause is the only mutable field, set by fromException or
 * withCause and passed on by toBxError. Errors convert to the public BxError, back to a
 * BxErrorCode, or to a flat map, and compare equal by code alone.
 */
package com.alsatro.sdk.common.error;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK 内部错误类
 * 专供 SDK 内部逻辑使用，提供丰富的错误处理方法
 */
public class InnerError {

    public final int errorCode;
    public final String message;
    public final BxErrorCode.ErrorCategory category;
    public final BxErrorCode.ErrorLevel level;
    /**
     * Left non-final so withCause and fromException can attach it after construction; toString and
     * toBxError treat null as no cause.
     */
    public Throwable cause;

    public InnerError(int errorCode, String message, BxErrorCode.ErrorCategory category, BxErrorCode.ErrorLevel level) {
        this.errorCode = errorCode;
        // A null message becomes the empty string, so getMessage, toMap and toString never see
        // null here.
        this.message = message != null ? message : "";
        this.category = category;
        this.level = level;
    }

    // ================ 工厂方法 ================

    /**
     * 从 BxErrorCode 创建 SDK 错误（使用预定义消息）
     */
    public static InnerError fromErrorCode(BxErrorCode errorCode) {
        return new InnerError(
                errorCode.getCode(),
                errorCode.getMessage(),
                errorCode.getCategory(),
                errorCode.getLevel()
        );
    }

    /**
     * 从 BxErrorCode 创建 SDK 错误（使用自定义消息）
     */
    public static InnerError fromErrorCodeWithMessage(BxErrorCode errorCode, String customMessage) {
        // Whitespace-only or null text is ignored: "  " keeps just the predefined message, while
        // "timeout" gives the predefined message + "：timeout".
        String finalMessage = customMessage != null && !customMessage.trim().isEmpty()
                ? errorCode.getMessage() + "：" + customMessage
                : errorCode.getMessage();

        return new InnerError(
                errorCode.getCode(),
                finalMessage,
                errorCode.getCategory(),
                errorCode.getLevel()
        );
    }

    /**
     * 根据错误码和自定义信息创建 SDK 错误
     */
    public static InnerError fromCodeWithMessage(int errorCode, String message) {
        // The passed code is stored unchanged, and only category, level and the fallback message
        // come from the lookup. Here the message replaces the predefined one instead of being
        // appended, and only null falls back, so an empty string is kept.
        BxErrorCode errorCodeInfo = BxErrorCode.fromCode(errorCode);
        return new InnerError(
                errorCode,
                message != null ? message : errorCodeInfo.getMessage(),
                errorCodeInfo.getCategory(),
                errorCodeInfo.getLevel()
        );
    }

    /**
     * 只创建带消息的错误（使用未知错误码）
     */
    public static InnerError fromMessage(String message) {
        BxErrorCode errorCodeInfo = BxErrorCode.UNKNOWN_ERROR;
        return new InnerError(
                errorCodeInfo.getCode(),
                message != null ? message : errorCodeInfo.getMessage(),
                errorCodeInfo.getCategory(),
                errorCodeInfo.getLevel()
        );
    }

    /**
     * 从异常创建 SDK 错误
     */
    public static InnerError fromException(Throwable tr) {
        // tr is dereferenced for its message, so it must be non-null.
        BxErrorCode errorCode = BxErrorCode.fromException(tr);
        InnerError innerError = new InnerError(
                errorCode.getCode(),
                errorCode.getMessage() + (tr.getMessage() != null ? "：" + tr.getMessage() : ""),
                errorCode.getCategory(),
                errorCode.getLevel()
        );
        // Keeps the original throwable so toBxError can forward it to the public error.
        innerError.cause = tr;
        return innerError;
    }

    /**
     * 从HTTP状态码创建错误
     */
    public static InnerError fromHttpStatusCode(int httpCode) {
        BxErrorCode errorCode = BxErrorCode.fromHttpStatusCode(httpCode);
        return new InnerError(
                errorCode.getCode(),
                errorCode.getMessage(),
                errorCode.getCategory(),
                errorCode.getLevel()
        );
    }

    /**
     * Same lookup as fromHttpStatusCode, but a non-blank response body is appended to the
     * predefined message.
     */
    public static InnerError fromHttpStatus(int code, String bodyMessage) {
        BxErrorCode errorCode = BxErrorCode.fromHttpStatusCode(code);
        // 构造错误消息，将响应体内容附加到预定义消息之后（如果存在且非空）
        String userMessage = errorCode.getMessage();
        if (bodyMessage != null && !bodyMessage.trim().isEmpty()) {
            userMessage += "：" + bodyMessage;
        }
        return new InnerError(
                errorCode.getCode(),
                userMessage,
                errorCode.getCategory(),
                errorCode.getLevel()
        );
    }


    // ================ Getter 方法 ================

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public BxErrorCode.ErrorCategory getCategory() {
        return category;
    }

    public BxErrorCode.ErrorLevel getLevel() {
        return level;
    }

    public Throwable getCause() {
        return cause;
    }

    /**
     * 设置 cause 异常
     */
    public InnerError withCause(Throwable cause) {
        // Mutates and returns this same instance for chaining rather than creating a copy.
        this.cause = cause;
        return this;
    }

    // ================ 转换方法 ================

    /**
     * 转换为公开的 BxError 对象
     */
    public BxError toBxError() {
        // Only code and message are passed, so the public error's category and level come from
        // BxError.fromCode, not from this object's fields.
        BxError bxError = BxError.fromCode(errorCode, message);
        if (cause != null) {
            bxError.setCause(cause);
        }
        return bxError;
    }

    /**
     * 转换为 BxErrorCode
     */
    public BxErrorCode toErrorCode() {
        // Rebuilt from the numeric code alone; the message and cause are not carried.
        return BxErrorCode.fromCode(errorCode);
    }

    /**
     * 转换为 Map
     */
    public Map<String, Object> toMap() {
        Map<String, Object> errorMap = new HashMap<>();
        errorMap.put("errorCode", errorCode);
        errorMap.put("errorMsg", message);
        // Stores the enums' value fields rather than the enums themselves; the cause is left out
        // of the map.
        errorMap.put("errorCategory", category.value);
        errorMap.put("errorLevel", level.value);
        return errorMap;
    }

    // ================ 工具方法 ================

    @Override
    public String toString() {
        return "BxInnerError{" +
                "errorCode=" + errorCode +
                ", errorMsg='" + message + '\'' +
                ", errorCategory=" + category +
                ", errorLevel=" + level +
                ", cause=" + (cause != null ? cause.getClass().getSimpleName() : "null") +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        InnerError innerError = (InnerError) o;
        // Only the code is compared, so two errors with the same code but different messages or
        // causes are equal.
        return errorCode == innerError.errorCode;
    }

    @Override
    public int hashCode() {
        // The code itself serves as the hash, consistent with equals comparing only the code.
        return errorCode;
    }
}
