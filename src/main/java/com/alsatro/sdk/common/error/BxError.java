/*
 * Holds an error code and message with an optional attached cause. The constructor is private, so
 * every instance comes from fromCode, which fills in the enum's default message when none is
 * given. Equality and hash use the code alone.
 */
package com.alsatro.sdk.common.error;

/**
 * 错误详情类
 * 用于封装和序列化错误信息
 */
public class BxError {
    /**
     * 错误码
     */
    private final int errorCode;

    /**
     * 错误消息
     */
    private final String errorMsg;

    /**
     * 异常原因（可选）
     */
    private Throwable cause;

    /**
     * 私有构造函数，防止直接实例化
     * 
     * @param errorCode 错误码
     * @param errorMsg 错误消息
     */
    private BxError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg != null ? errorMsg : "";
    }

    /**
     * 设置异常原因
     * 
     * @param cause 异常原因
     * @return 当前错误对象
     */
    public BxError setCause(Throwable cause) {
        // Unlike code and message, the cause can be changed after creation, and the method returns
        // this for chaining; equals does not look at it.
        this.cause = cause;
        return this;
    }

    /**
     * 根据错误码和消息创建错误对象
     * 
     * @param errorCode 错误码
     * @param errorMsg 错误消息
     * @return 错误对象
     */
    public static BxError fromCode(int errorCode, String errorMsg) {
        BxErrorCode errorCodeEnum = BxErrorCode.fromCode(errorCode);
        // The passed code is kept even when BxErrorCode does not know it; only the default message
        // depends on the lookup. Example: fromCode(-11001, null) gets the NETWORK_TIMEOUT message,
        // while fromCode(42, null) keeps code 42 with the UNKNOWN_ERROR message.
        return new BxError(errorCode, errorMsg != null ? errorMsg : errorCodeEnum.getMessage());
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public Throwable getCause() {
        return cause;
    }

    @Override
    public String toString() {
        // Only the cause's simple class name is printed, not its message or stack.
        return "BxError{"
                + "errorCode=" + errorCode
                + ", errorMsg='" + errorMsg + '\''
                + ", cause=" + (cause != null ? cause.getClass().getSimpleName() : "null")
                + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BxError bxError = (BxError) o;
        // Two errors with the same code are equal even if their messages or causes differ, which
        // matches hashCode returning the code.
        return errorCode == bxError.errorCode;
    }

    @Override
    public int hashCode() {
        return errorCode;
    }
}
