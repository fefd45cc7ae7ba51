/*
 * Keeps one pending listener per request code and hands it the result once, when the activity
 * forwards the system callback to handlePermissionResult.
 */
package com.common.common.permission;

import android.app.Activity;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;

/**
 * 运行时权限请求：按请求码记下回调，结果到达时交给它
 */
public class RuntimePermissionHelper {

    public interface ResultListener {
        void onResult(String[] permissions, int[] grantResults);
    }

    private static final SparseArray<ResultListener> pending = new SparseArray<>();

    public static void request(Activity activity, String[] permissions, int requestCode, ResultListener listener) {
        // A second request with the same code replaces the earlier listener, which is then never
        // called.
        pending.put(requestCode, listener);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        ResultListener listener = pending.get(requestCode);
        if (listener != null) {
            // Removed before calling, so each listener runs at most once and a repeated result for
            // that code is ignored.
            pending.remove(requestCode);
            listener.onResult(permissions, grantResults);
        }
    }
}
