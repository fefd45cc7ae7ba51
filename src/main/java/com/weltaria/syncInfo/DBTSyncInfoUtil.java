/*
 * Syncs per-key game data with a remote server for the user LoginManager has stored. That user is
 * always looked up through the current top activity, so with no top activity the user counts as
 * logged out. Uploads and downloads send user id, user type and key, and map the server reply to 1
 * or 0 for the callback.
 */
package com.weltaria.syncInfo;

import android.app.Activity;

import com.common.common.givengift.net.NetCallback;
import com.google.gson.Gson;
import com.tallara.dbtlogin.LoginManager;
import com.weltaria.common.login.ISyncInfoCallback;
import com.weltaria.common.login.ISyncInfoLoginCallback;
import com.weltaria.common.login.LoginHelper;
import com.weltaria.common.login.UserInfo;

import java.util.HashMap;
import java.util.Map;

import net.HttpClient;

import app.view.TopPage;

/**
 * 登录用户的数据同步：用第三方登录得到的账号，把游戏数据按键存到同步服务器，或从服务器取回
 */
public class DBTSyncInfoUtil {
    private static final String URL = "https://sync.cloudsave.example/sync/v1/";
    private static final DBTSyncInfoUtil instance = new DBTSyncInfoUtil();

    /** 同步服务器的应答：code 为 "0" 时成功 */
    static class SyncResponse {
        String code;
        String msg;
        Map<String, String> data;
    }

    public static DBTSyncInfoUtil getInstance() {
        return instance;
    }

    public int getLoginState() {
        return user() != null ? 1 : 0;
    }

    /** 已登录时直接回调用户信息，否则走第三方登录 */
    public void login(final ISyncInfoLoginCallback callback) {
        Activity activity = TopPage.current();
        UserInfo user = user();
        // A stored user is returned as success without a new login; with no user and no top
        // activity the result is 0 with an empty string.
        if (user != null || activity == null) {
            callback.onLoginResult(user != null ? 1 : 0, user != null ? new Gson().toJson(user) : "");
            return;
        }
        // Type 1 keeps any stored user; on success LoginManager has already stored the user, and
        // its JSON msg is passed through.
        LoginManager.getInstance().login(activity, 1, new Gson().toJson(new LoginHelper.LoginParams()), (result, msg) -> {
            boolean ok = "success".equals(result);
            callback.onLoginResult(ok ? 1 : 0, ok ? msg : "");
        }, null);
    }

    public void uploadInfo(final String key, final String info, final ISyncInfoCallback callback) {
        Map<String, Object> params = params(key);
        // Not logged in: reports 0 at once with no network call.
        if (params == null) {
            callback.onResult(0, key, "");
            return;
        }
        params.put("info", info);
        post("upload", params, new NetCallback<SyncResponse>() {
            @Override
            public void onSuccess(SyncResponse response) {
                // Only code "0" gives 1, but the uploaded info is passed back whatever the code.
                callback.onResult("0".equals(response.code) ? 1 : 0, key, info);
            }

            @Override
            public void onFailed(String code, String errorMsg) {
                callback.onResult(0, key, "");
            }
        });
    }

    public void downloadInfo(final String key, final ISyncInfoCallback callback) {
        Map<String, Object> params = params(key);
        if (params == null) {
            callback.onResult(0, key, "");
            return;
        }
        post("download", params, new NetCallback<SyncResponse>() {
            @Override
            public void onSuccess(SyncResponse response) {
                String info = response.data == null ? null : response.data.get("info");
                // Success needs code "0" and an info entry; for example code "0" with data lacking
                // info gives 0 and an empty string.
                callback.onResult("0".equals(response.code) && info != null ? 1 : 0, key, info == null ? "" : info);
            }

            @Override
            public void onFailed(String code, String errorMsg) {
                callback.onResult(0, key, "");
            }
        });
    }

    /** 未登录时为 null */
    private Map<String, Object> params(String key) {
        UserInfo user = user();
        if (user == null) {
            return null;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("userId", user.userId);
        // String.valueOf turns a null type into the text "null" instead of throwing; a GOOGLE user
        // sends "GOOGLE".
        params.put("userType", String.valueOf(user.type));
        params.put("key", key);
        return params;
    }

    private static void post(String op, Map<String, Object> params, NetCallback<SyncResponse> callback) {
        // The op name is appended to the base URL, so upload and download post to separate paths;
        // SyncResponse.class is the type the reply is parsed into.
        HttpClient.post(params, URL + op, 1, SyncResponse.class, callback);
    }

    private static UserInfo user() {
        Activity activity = TopPage.current();
        // LoginManager.getUserInfo needs an activity to reach preferences, so no top activity
        // reads as no user.
        return activity == null ? null : LoginManager.getInstance().getUserInfo(activity);
    }
}
