/*
 * Runs one permission request for an activity, described by a PermissionCallback.
 * requestPermission either reports success at once or asks the system; the activity must then
 * forward its result to handlePermissionResult, which ignores results carrying other request
 * codes.
 */
package com.common.common.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

/**
 * 相册权限请求：已授予时直接回调，否则向系统请求，结果按请求码回调
 */
public class AlbumPermissionHelper {

    private final Activity activity;
    private final PermissionCallback callback;

    public AlbumPermissionHelper(Activity activity, PermissionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void requestPermission() {
        if (PermissionChecker.hasPermissions(activity, callback.getPermissions())) {
            callback.onGranted();
        } else {
            ActivityCompat.requestPermissions(activity, callback.getPermissions(), callback.getRequestCode());
        }
    }

    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != callback.getRequestCode()) {
            return;
        }
        // A null or empty result array counts as denied; otherwise one non-granted entry is enough
        // to turn the outcome into denied.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (grantResults != null) {
            for (int r : grantResults) {
                granted &= r == PackageManager.PERMISSION_GRANTED;
            }
        }
        if (granted) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }
}
