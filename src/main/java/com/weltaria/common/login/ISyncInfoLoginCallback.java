package com.weltaria.common.login;

public interface ISyncInfoLoginCallback {
    /**
     * @param code     1 成功，0 失败
     * @param userInfo 成功时为用户信息 JSON
     */
    void onLoginResult(int code, String userInfo);
}
