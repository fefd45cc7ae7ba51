/*
 * Stand-in for Google's sign-in screen: signs in the account the run gives (system property
 * stub.google.account) and returns it; without one the sign-in is cancelled.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class StubSignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = System.getProperty("stub.google.account");
        if (name == null || name.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            getSharedPreferences(GoogleSignIn.PREFS, Context.MODE_PRIVATE).edit().putString("account", name).apply();
            setResult(RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, name));
        }
        finish();
    }
}
