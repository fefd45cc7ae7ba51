/*
 * Shared by the sign-in stand-ins (Google Sign-In, Facebook Login, LINE Login): the account the run
 * gives. System properties: stub.signin.account (the account id; unset or empty: the user cancels)
 * and stub.signin.name (its display name; default: the id). StubSignInActivity is the sign-in page.
 */
package stub.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public final class StubSignIn {
    public static final String EXTRA_ID = "stub.signin.id";
    public static final String EXTRA_NAME = "stub.signin.name";

    private StubSignIn() {
    }

    public static String account() {
        String id = System.getProperty("stub.signin.account");
        return id == null || id.isEmpty() ? null : id;
    }

    public static String name() {
        String name = System.getProperty("stub.signin.name");
        return name == null || name.isEmpty() ? account() : name;
    }

    /** The sign-in page of an SDK: it signs in the run's account (RESULT_OK with id and name) or is cancelled. */
    public static Intent intent(Activity activity, String sdk) {
        return new Intent(activity, StubSignInActivity.class).putExtra("sdk", sdk);
    }

    public static class StubSignInActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            String id = account();
            if (id != null) {
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_ID, id).putExtra(EXTRA_NAME, name()));
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }
}
