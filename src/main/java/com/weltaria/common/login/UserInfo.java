/*
 * User data from a third-party login; @Keep keeps the class and field names through shrinking so
 * Gson mapping by field name still works.
 */
package com.weltaria.common.login;

import android.content.Context;

import androidx.annotation.Keep;

import com.google.gson.GsonBuilder;

/**
 * 第三方登录得到的用户信息
 */
@Keep
public class UserInfo {

    public enum UserType {
        GOOGLE,
        LINE
    }

    public String nickName;
    public String icon;
    public String openId;
    public String userName;
    public String userId;
    public String unionId;
    public UserType type;

    /** 用户信息 JSON */
    public String toString(Context context) {
        // The context is unused; HTML escaping is off so characters such as < or & stay literal in
        // the JSON.
        return new GsonBuilder().disableHtmlEscaping().create().toJson(this);
    }
}
