/*
 * Stores each permission's latest grant result as a boolean under "COM_permission_" plus the
 * permission name.
 */
package com.common.common.utils;

import android.content.pm.PackageManager;

/**
 * 记录每个权限最近一次的授权结果
 */
public class PermissionResultRecorder {

    private static final PermissionResultRecorder instance = new PermissionResultRecorder();

    public static PermissionResultRecorder getInstance() {
        return instance;
    }

    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissions == null || grantResults == null) {
            return;
        }
        // Walks the two arrays in step and stops at the shorter one, so unmatched entries are
        // ignored; any result other than PERMISSION_GRANTED saves false.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            SharedPreferencesUtil.getInstance().setBoolean("COM_permission_" + permissions[i],
                    grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
    }
}
