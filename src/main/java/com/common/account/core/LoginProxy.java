/*
 * Contract for launching a login type inside a proxy activity and relaying that activity's new
 * intents, results and finish.
 */
package com.common.account.core;

import android.app.Activity;
import android.content.Intent;

/**
 * 登录代理：在代理页面（Login3Activity）里唤起某种登录方式，并接收该页面的回调
 */
public interface LoginProxy {
    void jumpLogin(Activity activity, String loginType);

    void jumpOnNewIntent(Activity activity, Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void jumpFinish();
}
