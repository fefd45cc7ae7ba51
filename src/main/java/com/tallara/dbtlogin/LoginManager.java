/*
 * One process-wide instance holds the state shared by the direct login flow and the proxy flow:
 * the pending caller callback, the in-memory user, the application context and the proxy's
 * channel. Both flows end in notifyResult, which stores a success and hands the result to
 * whichever callback is pending. Stored user JSON sits in private SharedPreferences, so a context
 * must have been captured from an activity before the stored user is read or written.
 */
package com.tallara.dbtlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.common.account.core.LoginProxy;
import com.common.account.utils.LoginFormat;
import com.common.common.utils.DebugFlags;
import com.google.gson.Gson;
import com.weltaria.common.login.LoginResultCallback;
import com.weltaria.common.login.UserInfo;

/**
 * 第三方登录：按渠道（channelType，LoginFormat 的类型串）打开 DBTLoginActivity 登录，
 * 结果（"success" 时为用户信息 JSON）交给调用方的 LoginCallback，成功的用户信息保存下来。
 * 也为代理页面 Login3Activity 提供 LoginProxy。
 */
public class LoginManager {

    private static final String TAG = "DBT-LoginManager";
    private static final String PREFS = "dbt_login";
    private static final String KEY_USER_INFO = "user_info";

    /** 当前登录渠道，默认 Google */
    static String channelType = LoginFormat.GOOGLE.getLoginType();

    private static final LoginManager instance = new LoginManager();

    /**
     * Application context; prefs() needs it non-null, and saveUserInfo skips the disk write while
     * it is still null.
     */
    private Context context;
    /**
     * Callback of the login in flight; a second login call replaces it, so only the latest caller
     * hears the result.
     */
    private LoginCallback loginCallback;
    /**
     * Parsed user from the last success or override in this process; cleared on an account switch
     * and never loaded from storage.
     */
    private UserInfo currentUserInfo;
    /**
     * Channel started through the login proxy; forwarded activity results and new intents reach
     * only this channel, and jumpFinish clears it.
     */
    private LoginChannel proxyChannel;

    public static LoginManager getInstance() {
        return instance;
    }

    public static void log(String msg) {
        DebugFlags.debug(TAG, msg);
    }

    public static void logWarning(String msg) {
        DebugFlags.warn(TAG, msg);
    }

    /** 选择登录渠道（LoginFormat 的类型串：fb、google、line） */
    public static void setChannelType(String type) {
        channelType = type;
    }

    /**
     * Maps a LoginFormat type string to a new channel; any other string, null included, gives
     * null, which callers treat as an unknown channel.
     */
    public static LoginChannel createChannel(String type) {
        if (LoginFormat.FB.getLoginType().equals(type)) {
            return new DBTLoginChannelFacebook();
        } else if (LoginFormat.GOOGLE.getLoginType().equals(type)) {
            return new DBTLoginChannelGoogle();
        } else if (LoginFormat.LINE.getLoginType().equals(type)) {
            return new DBTLoginChannelLine();
        }
        return null;
    }

    /**
     * @param type 1 登录，0 切换账号（先清掉保存的用户）
     */
    public void login(Activity activity, int type, String appInfo, LoginCallback callback, LoginResultCallback resultCallback) {
        log("login---type:" + type + ",channelType:" + channelType);
        context = activity.getApplicationContext();
        // A channel is built here only to validate channelType; an unknown type reports fail at
        // once, before the saved user is touched or the login page opens.
        if (createChannel(channelType) == null) {
            callback.doFinish("fail", "unknown login channel " + channelType);
            return;
        }
        // Type 0 clears both the in-memory and the saved user before the new login, so if the
        // switch fails no user stays saved.
        if (type == 0) {
            currentUserInfo = null;
            prefs().edit().remove(KEY_USER_INFO).apply();
        }
        loginCallback = callback;
        Intent intent = new Intent(activity, DBTLoginActivity.class);
        intent.putExtra("com.tallara.dbtlogin.DBTLoginActivity.LOGIN", appInfo);
        activity.startActivity(intent);
    }

    /** DBTLoginActivity 与登录代理交回的结果 */
    public void notifyResult(String result, String msg) {
        log("notifyResult---result:" + result + ",msg:" + msg);
        // Only a success is parsed and stored, so msg must then be valid user JSON; storing
        // happens before the callback is called.
        if ("success".equals(result)) {
            saveUserInfo(msg);
        }
        // The callback is cleared before it runs, so a repeated or late result finds no callback
        // and is dropped.
        LoginCallback callback = loginCallback;
        loginCallback = null;
        if (callback != null) {
            callback.doFinish(result, msg);
        }
    }

    /** 保存的用户信息（上次成功登录的） */
    public UserInfo getUserInfo(Activity activity) {
        context = activity.getApplicationContext();
        String json = prefs().getString(KEY_USER_INFO, "");
        // An empty or missing entry gives null; otherwise the stored JSON is parsed into a new
        // object on each call, so edits to it are not stored.
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, UserInfo.class);
    }

    /** 本次运行登录得到的用户信息 */
    public UserInfo getCurrentUserInfo(Activity activity) {
        // The activity is not used; this is null until a login succeeds or overrideUserInfo runs
        // in this process.
        return currentUserInfo;
    }

    public void overrideUserInfo(Activity activity, String userInfo) {
        context = activity.getApplicationContext();
        // Takes the same path as a successful login, so the string must be user JSON and replaces
        // both the in-memory and the stored user.
        saveUserInfo(userInfo);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (proxyChannel != null) {
            proxyChannel.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void saveUserInfo(String json) {
        // Memory is updated even when context is null; only the preferences write is skipped then.
        currentUserInfo = new Gson().fromJson(json, UserInfo.class);
        if (context != null) {
            prefs().edit().putString(KEY_USER_INFO, json).apply();
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** 代理页面（Login3Activity）里按登录方式登录 */
    public LoginProxy getLoginProxy() {
        // Each call returns a new proxy, but all of them share proxyChannel, so only one proxy
        // login is tracked at a time.
        return new LoginProxy() {
            @Override
            public void jumpLogin(Activity activity, String loginType) {
                context = activity.getApplicationContext();
                proxyChannel = createChannel(loginType);
                if (proxyChannel == null) {
                    logWarning("no login channel for " + loginType);
                    return;
                }
                // Empty title and content are passed; when the channel reports, the result goes
                // through notifyResult and then the proxy activity is finished.
                proxyChannel.login(activity, "", "", (result, msg) -> {
                    notifyResult(result, msg);
                    activity.finish();
                });
            }

            @Override
            public void jumpOnNewIntent(Activity activity, Intent intent) {
                if (proxyChannel != null) {
                    proxyChannel.onNewIntent(activity, intent);
                }
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (proxyChannel != null) {
                    proxyChannel.onActivityResult(requestCode, resultCode, data);
                }
            }

            @Override
            public void jumpFinish() {
                // Only drops the channel, so later forwarded results and intents are ignored; it
                // does not log out.
                proxyChannel = null;
            }
        };
    }
}
