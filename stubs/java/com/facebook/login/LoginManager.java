/*
 * Stand-in for Facebook Login's LoginManager: logInWithReadPermissions opens the stand-in's login
 * page (stub.signin.StubSignIn) for request code 64206; the CallbackManager it was registered with
 * turns the page's result into onSuccess (the run's account) or onCancel.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

import stub.signin.StubSignIn;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).register((resultCode, data) -> {
            String id = data == null ? null : data.getStringExtra(StubSignIn.EXTRA_ID);
            if (resultCode == Activity.RESULT_OK && id != null) {
                callback.onSuccess(new LoginResult(new AccessToken(id)));
            } else {
                callback.onCancel();
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = StubSignIn.intent(activity, "facebook");
        activity.startActivityForResult(intent, CallbackManager.Impl.LOGIN_REQUEST_CODE);
    }

    public void logOut() {
    }
}
