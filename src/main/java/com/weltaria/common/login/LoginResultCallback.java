package com.weltaria.common.login;

/**
 * 调用方随登录一起交来的结果句柄；登录结果经 LoginCallback 回到调用方
 */
public interface LoginResultCallback {
}
