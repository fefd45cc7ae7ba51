/*
 * Stand-in for Facebook's GraphRequest: the "me" request answers the signed-in account (the token's
 * user id, and the name the run gives: stub.signin.name, see stub.signin.StubSignIn).
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import stub.signin.StubSignIn;

public final class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject me = null;
            // No Graph API call is made: only the run's signed-in account gets an object, and
            // other tokens get null.
            if (token != null && token.getUserId().equals(StubSignIn.account())) {
                try {
                    me = new JSONObject().put("id", token.getUserId()).put("name", StubSignIn.name());
                } catch (JSONException e) {
                    me = null;
                }
            }
            callback.onCompleted(me, new GraphResponse(me));
        });
    }
}
