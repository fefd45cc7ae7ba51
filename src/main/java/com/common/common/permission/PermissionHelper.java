/*
 * Requests required and optional permissions together on the top page, through
 * RuntimePermissionHelper with the fixed request code 9921. The callback fires only when the
 * granted set contains every required permission, and then receives all granted ones, optional
 * included; if any required one is refused, nothing is called.
 */
package com.common.common.permission;

import android.app.Activity;
import android.content.pm.PackageManager;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.view.TopPage;

/**
 * 在最上层页面请求权限：必需的权限都授予后，回调已授予的权限（含可选的）
 */
public class PermissionHelper {
    private static final int REQUEST_CODE = 9921;

    public interface PermissionCallback {
        String[] getRequiredPermissions();

        String[] getOptionalPermissions();

        void onPermissionsGranted(String[] permission);
    }

    public static void requestPermission(final PermissionCallback callback) {
        Activity activity = TopPage.current();
        // Without a top page nothing is requested and the callback is never called.
        if (activity == null) {
            return;
        }
        final List<String> required = list(callback.getRequiredPermissions());
        List<String> all = new ArrayList<>(required);
        all.addAll(list(callback.getOptionalPermissions()));
        RuntimePermissionHelper.request(activity, all.toArray(new String[0]), REQUEST_CODE, (permissions, grantResults) -> {
            List<String> granted = new ArrayList<>();
            // Bounded by the shorter array so a result with mismatched lengths cannot index past
            // either.
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permissions[i]);
                }
            }
            if (granted.containsAll(required)) {
                callback.onPermissionsGranted(granted.toArray(new String[0]));
            }
        });
    }

    private static List<String> list(String[] permissions) {
        // Arrays.asList gives a fixed-size list; here it is only read or copied into a new list,
        // never added to.
        return permissions == null ? new ArrayList<>() : Arrays.asList(permissions);
    }
}
