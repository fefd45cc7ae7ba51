/*
 * Stand-in for Firebase's FirebaseApp, which cannot be had: the default app of the process, made
 * by initializeApp, with the options read from the app's resources (google_app_id, or the package
 * name when the app declares none).
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp defaultApp;
    private final FirebaseOptions options;

    private FirebaseApp(FirebaseOptions options) {
        this.options = options;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            int id = context.getResources().getIdentifier("google_app_id", "string", context.getPackageName());
            String appId = id != 0 ? context.getString(id) : context.getPackageName();
            defaultApp = new FirebaseApp(new FirebaseOptions(appId));
        }
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return defaultApp;
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}
