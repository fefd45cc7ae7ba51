/*
 * Declares callbacks for authentication (a token or an error message), service connection (its
 * component and binder, or an error message) and onOdtUnsupported.
 */
package app.auth;

import android.content.ComponentName;
import android.os.IBinder;

public interface IgniteServiceCallback {
    void onIgniteServiceAuthenticated(String authenticationToken);
    void onIgniteServiceAuthenticationFailed(String errorMessage);
    void onIgniteServiceConnected(ComponentName componentName, IBinder binder);
    void onIgniteServiceConnectionFailed(String errorMessage);
    void onOdtUnsupported();
}
