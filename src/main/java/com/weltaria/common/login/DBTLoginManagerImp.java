/*
 * Adapts the app's login contract onto the LoginManager singleton from the dbtlogin library,
 * forwarding each call and its arguments unchanged. init must run before any other method, because
 * it loads the singleton into the field that every other method uses. login and switchLogin make
 * the same library call, differ only in the mode flag, and both pass the appInfo inherited from
 * BaseLoginManager.
 */
package com.weltaria.common.login;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Keep;

import com.tallara.dbtlogin.LoginCallback;
import com.tallara.dbtlogin.LoginManager;

@Keep
public class DBTLoginManagerImp extends BaseLoginManager {
    private LoginManager dbtLoginUtil;

    @Override
    public void init() {
        super.init();
        // Until this assignment the field is null, so calling any other method before init throws
        // a NullPointerException.
        dbtLoginUtil = LoginManager.getInstance();
    }

    @Override
    public UserInfo getUserInfo(Activity activity) {
        return dbtLoginUtil.getUserInfo(activity);
    }

    @Override
    public void login(Activity activity, LoginCallback callback, LoginResultCallback resultCallback) {
        // 1 = normal login
        dbtLoginUtil.login(activity, 1, appInfo, callback, resultCallback);
    }

    @Override
    public void switchLogin(Activity activity, LoginCallback callback, LoginResultCallback resultCallback) {
        // 0 = switch account
        dbtLoginUtil.login(activity, 0, appInfo, callback, resultCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        dbtLoginUtil.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void overrideUserInfo(Activity activity, String userInfoString) {
        dbtLoginUtil.overrideUserInfo(activity, userInfoString);
    }

    @Override
    public UserInfo getCurrentUserInfo(Activity activity) {
        return dbtLoginUtil.getCurrentUserInfo(activity);
    }
}
