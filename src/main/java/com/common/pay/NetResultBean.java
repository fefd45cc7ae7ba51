/*
 * Code and msg have getters only and stay null until something fills them; @Keep stops shrinking
 * from removing or renaming them.
 */
package com.common.pay;

import androidx.annotation.Keep;

/**
 * 支付服务器应答的公共部分：code 与 msg
 */
@Keep
public class NetResultBean {

    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
