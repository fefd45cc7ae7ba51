package com.alsatro.sdk.log;

/**
 * 异常信息文本
 */
public final class CrashMessages {
    /**
     * Same text as ErrorLogger logs: the message runs straight into t's text, a null t gives "null".
     */
    public static String format(String message, Throwable t) {
        return new StringBuilder(message).append(t).toString();
    }
}
