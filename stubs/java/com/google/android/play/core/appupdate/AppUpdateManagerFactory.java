/*
 * Stand-in for Play in-app updates (com.google.android.play:app-update, not served by the Maven
 * registry): the version Play offers is the one the run gives (system property
 * stub.update.versionCode); an update is available when it is above the installed version.
 */
package com.google.android.play.core.appupdate;

import android.content.Context;

public final class AppUpdateManagerFactory {
    private AppUpdateManagerFactory() {
    }

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager(context.getApplicationContext());
    }
}
