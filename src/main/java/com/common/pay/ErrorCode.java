/*
 * Two local error constants, each pairing a negative string code with a message.
 */
package com.common.pay;

/**
 * 支付服务器请求的本地错误：网络错误与服务器应答无法读取
 */
public enum ErrorCode {
    NET_ERR("-1", "network error"),
    SERVER_ERR("-2", "server error");

    public final String code;
    public final String msg;

    ErrorCode(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
