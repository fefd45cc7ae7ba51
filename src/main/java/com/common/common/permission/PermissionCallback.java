/*
 * Describes one permission request and receives whether it was granted or denied.
 */
package com.common.common.permission;

/**
 * 一次权限请求：请求码、权限，以及授予与拒绝的回调
 */
public interface PermissionCallback {
    int getRequestCode();

    String[] getPermissions();

    void onGranted();

    void onDenied();
}
