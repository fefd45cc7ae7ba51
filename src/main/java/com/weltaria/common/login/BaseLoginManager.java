/*
 * Base for login managers: init builds appInfo for the login page, and subclasses supply login,
 * account switch, stored and current user, overrides and forwarded activity results.
 */
package com.weltaria.common.login;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.tallara.dbtlogin.LoginCallback;

/**
 * 第三方登录的接口；appInfo 是交给登录页的参数（LoginHelper.LoginParams 的 JSON）
 */
public abstract class BaseLoginManager {

    protected String appInfo;

    public void init() {
        // A new LoginParams has null fields, which Gson omits by default, so appInfo becomes an
        // empty JSON object; before init it is null.
        appInfo = new Gson().toJson(new LoginHelper.LoginParams());
    }

    public abstract UserInfo getUserInfo(Activity activity);

    public abstract void login(Activity activity, LoginCallback callback, LoginResultCallback resultCallback);

    public abstract void switchLogin(Activity activity, LoginCallback callback, LoginResultCallback resultCallback);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void overrideUserInfo(Activity activity, String userInfoString);

    public abstract UserInfo getCurrentUserInfo(Activity activity);
}
