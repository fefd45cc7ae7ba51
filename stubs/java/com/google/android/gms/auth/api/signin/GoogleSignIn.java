/*
 * Stand-in for Google Sign-In's GoogleSignIn (play-services-auth; sign-in needs Play services): the
 * sign-in page signs in the run's account (stub.signin.account, see stub.signin.StubSignIn).
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;

import stub.signin.StubSignIn;

public final class GoogleSignIn {
    static GoogleSignInAccount last;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return last;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(StubSignIn.EXTRA_ID);
        if (id == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED, "sign-in cancelled")));
        }
        // the library's own factory of a signed-in account (id, display name; no token, mail or photo)
        last = GoogleSignInAccount.zaa(id, null, null, data.getStringExtra(StubSignIn.EXTRA_NAME), null, null, null,
                Long.MAX_VALUE / 1000, id, new HashSet<>());
        return Tasks.forResult(last);
    }
}
