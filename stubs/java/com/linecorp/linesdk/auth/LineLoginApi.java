/*
 * Stand-in for LINE Login's LineLoginApi (linesdk is not served): the login page signs in the run's
 * account (stub.signin.account, see stub.signin.StubSignIn).
 */
package com.linecorp.linesdk.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineProfile;

import stub.signin.StubSignIn;

public final class LineLoginApi {
    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        return StubSignIn.intent((Activity) context, "line").putExtra("channelId", channelId);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(StubSignIn.EXTRA_ID);
        if (id == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null);
        }
        return new LineLoginResult(LineApiResponseCode.SUCCESS, new LineProfile(id, data.getStringExtra(StubSignIn.EXTRA_NAME)));
    }
}
