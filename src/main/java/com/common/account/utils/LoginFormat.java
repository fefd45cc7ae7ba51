/*
 * Each login method carries the type string returned by getLoginType; for example,
 * GOOGLE_GAME_SERVICE gives google_game_service.
 */
package com.common.account.utils;

/**
 * 登录方式及其类型串
 */
public enum LoginFormat {
    WT("wt"),
    QQ("qq"),
    FB("fb"),
    LINE("line"),
    GOOGLE("google"),
    GOOGLE_GAME_SERVICE("google_game_service");

    private final String loginType;

    LoginFormat(String loginType) {
        this.loginType = loginType;
    }

    public String getLoginType() {
        return loginType;
    }
}
