/*
 * Sends events, errors and caught exceptions to the log through DebugFlags, can show messages as
 * toasts, and stores per-module enabled flags through SharedPreferencesUtil. recordEvent logs only
 * while debugging is enabled, while report and postCaughtException log at error level, which
 * DebugFlags always prints.
 */
package com.common.common.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * 异常与事件记录：写日志，需要时向用户提示；按模块名记录启用状态。
 */
public class CrashReporter {

    private static final String TAG = "COM-CrashReporter";

    private static final CrashReporter instance = new CrashReporter();

    public static CrashReporter getInstance() {
        return instance;
    }

    public void recordEvent(String event) {
        DebugFlags.debug(TAG, event);
    }

    /**
     * The toast appears only while debugging, with a non-null context, and it is made on the
     * calling thread, unlike showMessage, which posts to the UI thread.
     */
    public void report(Context context, String message, boolean showToUser) {
        DebugFlags.error(TAG, message);
        if (showToUser && DebugFlags.isDebug() && context != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    public void postCaughtException(Throwable throwable) {
        DebugFlags.error(TAG, Log.getStackTraceString(throwable));
    }

    /**
     * A null activity is ignored and nothing is shown.
     */
    public void showMessage(Activity activity, String message, boolean longTime) {
        if (activity != null) {
            activity.runOnUiThread(() -> Toast.makeText(activity, message,
                    longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show());
        }
    }

    public void startModule(Context context, String moduleName) {
        setModuleEnabled(context, moduleName, true);
    }

    /**
     * Stored under "COM_module_" plus the module name, so startModule(ctx, "ads") sets
     * COM_module_ads to true.
     */
    public void setModuleEnabled(Context context, String moduleName, boolean enabled) {
        SharedPreferencesUtil.getInstance().setBoolean(context, "COM_module_" + moduleName, enabled);
    }
}
