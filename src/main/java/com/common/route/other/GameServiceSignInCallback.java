package com.common.route.other;

public interface GameServiceSignInCallback {
    /** @param code 1 登录成功，0 失败 */
    void onSignInResult(int code, String message);
}
