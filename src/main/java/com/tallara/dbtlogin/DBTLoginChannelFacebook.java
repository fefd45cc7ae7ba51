/*
 * Logs in with the Facebook SDK and returns the profile as UserInfo JSON. login checks that the
 * app id and login-scheme string resources are set. It then registers a result callback on the
 * SDK's LoginManager and requests public_profile. The SDK result reaches that callback only when
 * the host forwards onActivityResult to the stored CallbackManager. On success, an asynchronous
 * Graph "me" request fetches the profile, and convertToUserInfo turns it into JSON for
 * callback.doFinish; cancel and error end the flow with cancel or fail.
 */
package com.tallara.dbtlogin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.google.gson.GsonBuilder;
import com.common.common.UserApp;
import com.weltaria.common.login.UserInfo;

import java.util.Arrays;

import org.json.JSONObject;

@Keep
public class DBTLoginChannelFacebook implements LoginChannel {
    /**
     * Created afresh in each login after the checks pass; while it is null, onActivityResult drops
     * results.
     */
    private CallbackManager mFaceBookCallBack;
    /**
     * Kept in a field because the SDK and Graph callbacks, as well as convertToUserInfo, report to
     * it later.
     */
    private LoginCallback callback;

    @Override
    public void login(Activity activity, String loginTile, String loginContent, LoginCallback callback) {
        if (callback == null) {
            LoginManager.logWarning("接受facebook接口的回调为空");
            return;
        }
        this.callback = callback;
        //参数检测，是否配置了facebook_app_id
        String fbAppId = activity.getString(activity.getResources().getIdentifier("facebook_app_id", "string", activity.getPackageName()));
        if (TextUtils.isEmpty(fbAppId) || "1".equals(fbAppId)) {
            UserApp.showToast(activity, "没有配置facebook_app_id!!!");
            callback.doFinish("fail", "没有配置facebook_app_id!!!");
            return;
        }
        //参数检测，是否配置了fb_login_protocol_scheme
        String fbSchemeId = activity.getString(activity.getResources().getIdentifier("fb_login_protocol_scheme", "string", activity.getPackageName()));
        if (TextUtils.isEmpty(fbSchemeId) || "1".equals(fbSchemeId)) {
            UserApp.showToast(activity, "没有配置fb_login_protocol_scheme!!!");
            callback.doFinish("fail", "没有配置fb_login_protocol_scheme!!!");
            return;
        }
        LoginManager.log("DBTLoginChannelFacebook---login---fbAppId:" + fbAppId + ",fbSchemeId:" + fbSchemeId);
        // The SDK delivers the login outcome to this manager, which passes it to the callback
        // registered next.
        mFaceBookCallBack = CallbackManager.Factory.create();
        com.facebook.login.LoginManager.getInstance().registerCallback(mFaceBookCallBack, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                LoginManager.log("DBTLoginChannelFacebook---login---onSuccess---loginResult:" + loginResult.toString());
                if (loginResult != null) {
                    //FB登陆成功后， 获取用户信息
                    GraphRequest request = GraphRequest.newMeRequest(
                            loginResult.getAccessToken(),
                            new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(JSONObject object, GraphResponse response) {
                                    if (object != null) {
                                        // The user id comes from the access token rather than the
                                        // Graph object. On success, the second doFinish argument
                                        // carries the profile JSON instead of an error message.
                                        callback.doFinish("success", convertToUserInfo(loginResult.getAccessToken().getUserId(), object));
                                    } else {
                                        LoginManager.log("获取用户信息失败：loginResult: null");
                                        callback.doFinish("fail", "登录失败");
                                    }
                                }
                            });
                    request.executeAsync();
                } else {
                    LoginManager.log("登录失败：loginResult: null");
                    callback.doFinish("fail", "登录失败");
                }
            }

            @Override
            public void onCancel() {
                LoginManager.log("登录取消");
                callback.doFinish("cancel", "user cancel");
            }

            @Override
            public void onError(FacebookException exception) {
                if (exception != null) {
                    LoginManager.log("登录失败：code:" + exception.getMessage());
                } else {
                    LoginManager.log("登录失败：code: null");
                }
                callback.doFinish("fail", "登录失败");
            }
        });
        // Opens the Facebook login UI; the outcome arrives later in the callback registered above.
        com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }

    /**
     * Maps a Graph profile to UserInfo. openId, userId and unionId all take the Facebook user id,
     * userName copies the name, and the icon is a Graph picture address for that id with
     * type=large. If name is absent, getString throws, the remaining fields stay unset, and
     * failure is sent through the callback.
     */
    private String convertToUserInfo(final String userId, JSONObject object) {
        LoginManager.log("DBTLoginChannelFacebook---convertToUserInfo---userId:" + userId);
        UserInfo userInfo = new UserInfo();
        try {
            userInfo.nickName = object.getString("name");
            userInfo.icon = "http://graph.facebook.com/" + userId + "/picture?type=large";
            userInfo.openId = userId;
            userInfo.userName = userInfo.nickName;
            userInfo.userId = userInfo.openId;
            userInfo.unionId = userInfo.openId;
        } catch (Exception e) {
            LoginManager.log("获取用户信息失败：onComplete 解析数据异常");
            callback.doFinish("fail", "用户信息解析数据异常");
        }
        return new GsonBuilder().disableHtmlEscaping().create().toJson(userInfo);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LoginManager.log("DBTLoginChannelFacebook---onActivityResult---requestCode:" + requestCode + ",resultCode:" + resultCode);
        if (mFaceBookCallBack != null) {
            mFaceBookCallBack.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void logout(Activity activity) {
        LoginManager.log("DBTLoginChannelFacebook---logout");
        // Ends the SDK's current session, so the next login asks the user again.
        com.facebook.login.LoginManager.getInstance().logOut();
    }
}
