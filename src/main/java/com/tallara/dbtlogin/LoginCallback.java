/*
 * Receives the outcome of one login attempt as a result string plus a message.
 */
package com.tallara.dbtlogin;

/**
 * 登录结果："success"（msg 为用户信息 JSON）、"fail"、"cancel"
 */
public interface LoginCallback {
    void doFinish(String result, String msg);
}
