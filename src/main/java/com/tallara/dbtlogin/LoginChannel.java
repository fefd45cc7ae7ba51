/*
 * Contract for one login channel: start a login that reports through LoginCallback, take forwarded
 * activity results and new intents, and log out.
 */
package com.tallara.dbtlogin;

import android.app.Activity;
import android.content.Intent;

/**
 * 一个第三方登录渠道（Facebook、Google、LINE）
 */
public interface LoginChannel {
    void login(Activity activity, String loginTile, String loginContent, LoginCallback callback);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Activity activity, Intent intent);

    void logout(Activity activity);
}
