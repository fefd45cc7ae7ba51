/*
 * Signs in with a Google account through Play services and returns the account as UserInfo JSON.
 * login signs out any cached account, then launches the sign-in intent from the host activity with
 * request code 9001. The host forwards onActivityResult here, where the account is read from the
 * result intent and handed to callback.doFinish. logout and onNewIntent do nothing.
 */
package com.tallara.dbtlogin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Keep;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.GsonBuilder;
import com.weltaria.common.login.UserInfo;

@Keep
public class DBTLoginChannelGoogle implements LoginChannel {

    /**
     * onActivityResult uses this code to recognise this channel's sign-in result and ignores
     * results with any other code.
     */
    private static final int RC_SIGN_IN = 9001;

    private LoginCallback callback;

    @Override
    public void login(Activity activity, String loginTile, String loginContent, LoginCallback callback) {
        LoginManager.log("login");
        // This runs before the null check, so a call without a callback still signs the user out.
        googleLogout(activity);
        if (callback == null) {
            LoginManager.log("接受google接口的回调为空");
            return;
        }
        this.callback = callback;
        // Configure sign-in with the default options; ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build();
        // Build a GoogleSignInClient with the options specified by gso.
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        LoginManager.log("doLogin");
        // The result comes back to the host activity's onActivityResult, which must forward it to
        // this channel.
        activity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    private void googleLogout(Activity activity) {
        LoginManager.log("logout");
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build();
        // Build a GoogleSignInClient with the options specified by gso.
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        mGoogleSignInClient.signOut();
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void logout(Activity activity) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LoginManager.log("onActivityResult---requestCode:" + requestCode + ",resultCode:" + resultCode);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in failed or was cancelled, which sends
                // control to the catch block.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                UserInfo userInfo = new UserInfo();
                userInfo.nickName = account.getDisplayName();
                Uri uri = account.getPhotoUrl();
                if (uri != null) {
                    userInfo.icon = uri.toString();
                }
                // openId and userId both take the Google account id; icon stays unset when the
                // account has no photo.
                userInfo.type = UserInfo.UserType.GOOGLE;
                userInfo.openId = account.getId();
                userInfo.userId = account.getId();
                callback.doFinish("success", new GsonBuilder().disableHtmlEscaping().create().toJson(userInfo));
            } catch (ApiException e) {
                String errorMsg = e.getMessage();
                // A null or empty exception message is replaced by a generic text, so the caller
                // gets a readable reason.
                if (errorMsg == null || errorMsg.isEmpty()) {
                    errorMsg = "There was an issue with sign in.  Please try again later.";
                }
                callback.doFinish("fail", errorMsg);
            }
        }
    }
}
