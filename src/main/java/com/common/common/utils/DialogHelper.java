/*
 * Shows an alert dialog with a caller-supplied title, message and confirm label plus the system
 * Cancel label, and returns the shown dialog so the caller can dismiss it.
 */
package com.common.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogHelper {

    private static final DialogHelper instance = new DialogHelper();

    public static DialogHelper getInstance() {
        return instance;
    }

    /** 权限说明对话框：确认按钮与取消按钮 */
    public AlertDialog showPermissionDialog(Activity activity, String title, String message, String confirm,
                                            DialogInterface.OnClickListener onConfirm,
                                            DialogInterface.OnClickListener onCancel) {
        // setCancelable(false) stops back presses and outside touches from closing it, so only the
        // two buttons close it.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(confirm, onConfirm)
                .setNegativeButton(android.R.string.cancel, onCancel)
                .setCancelable(false)
                .create();
        dialog.show();
        return dialog;
    }
}
