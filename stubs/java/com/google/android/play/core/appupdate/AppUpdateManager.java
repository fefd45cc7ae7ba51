/*
 * Stand-in for Play in-app updates (see AppUpdateManagerFactory).
 */
package com.google.android.play.core.appupdate;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * An offered 12 over an installed 10 gives UPDATE_AVAILABLE with 12. An equal or lower offer gives
 * UPDATE_NOT_AVAILABLE with 0.
 */
public class AppUpdateManager {
    private final Context context;

    AppUpdateManager(Context context) {
        this.context = context;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        int installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return Tasks.forException(e);
        }
        int offered = Integer.getInteger("stub.update.versionCode", 0);
        return Tasks.forResult(new AppUpdateInfo(offered > installed
                ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE,
                offered > installed ? offered : 0));
    }
}
