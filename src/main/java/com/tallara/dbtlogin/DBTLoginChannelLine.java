/*
 * Logs in with the LINE SDK for the profile scope and returns the profile as UserInfo JSON. login
 * starts the SDK's login intent from the host activity with request code 9005. The host forwards
 * onActivityResult here, where the LineLoginResult's response code decides the reply. SUCCESS
 * sends the JSON, while a user cancel and every other code send fail with different messages.
 * logout only logs, and onNewIntent does nothing.
 */
package com.tallara.dbtlogin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.GsonBuilder;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.weltaria.common.login.UserInfo;

import java.util.Arrays;

@Keep
public class DBTLoginChannelLine implements LoginChannel {
    /**
     * onActivityResult handles only results with this code; any other code just logs a warning.
     */
    private final static int REQUEST_CODE = 9005;
    private LoginCallback callback;

    @Override
    public void login(Activity activity, String loginTile, String loginContent, LoginCallback callback) {
        LoginManager.logWarning("login");
        if (callback == null) {
            LoginManager.logWarning("接受line接口的回调为空");
            return;
        }
        this.callback = callback;
        //参数检测，是否配置了Line channelId
        String mChannelId = "YOUR_LINE_CHANNEL_ID";
        if (TextUtils.isEmpty(mChannelId)) {
            callback.doFinish("fail", "Line channelId is empty");
        }
        // Only Scope.PROFILE is requested, which covers the display name, picture and user id read
        // on success.
        Intent loginIntent = LineLoginApi.getLoginIntent(activity, mChannelId, new LineAuthenticationParams.Builder().scopes(Arrays.asList(Scope.PROFILE)).build());
        activity.startActivityForResult(loginIntent, REQUEST_CODE);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void logout(Activity activity) {
        LoginManager.logWarning("logout");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LoginManager.logWarning("onActivityResult---requestCode:" + requestCode + ",resultCode:" + resultCode);
        switch (requestCode) {
            case REQUEST_CODE:
                LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
                switch (result.getResponseCode()) {
                    // openId and userId both take the LINE user id, and icon is set only when the
                    // profile has a picture.
                    case SUCCESS:
                        UserInfo userInfo = new UserInfo();
                        userInfo.nickName = result.getLineProfile().getDisplayName();
                        Uri uri = result.getLineProfile().getPictureUrl();
                        if (uri != null) {
                            userInfo.icon = uri.toString();
                        }
                        userInfo.type = UserInfo.UserType.LINE;
                        userInfo.openId = result.getLineProfile().getUserId();
                        userInfo.userId = result.getLineProfile().getUserId();
                        callback.doFinish("success", new GsonBuilder().disableHtmlEscaping().create().toJson(userInfo));
                        break;

                    // A user cancel is reported as fail, not cancel, so callers can tell it from
                    // other failures only by the message.
                    case CANCEL:
                        callback.doFinish("fail", "LINE Login Canceled by user.");
                        break;

                    default:
                        callback.doFinish("fail", "Login FAILED!");
                        break;
                }
                break;

            default:
                LoginManager.logWarning("Unsupported Request");
        }
    }
}
