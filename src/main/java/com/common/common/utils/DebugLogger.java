/*
 * Thin helpers: log prints through DebugFlags.debug, getAppVersion asks VersionUtil for the
 * version name, and getFileUri builds a file Uri from the file path.
 */
package com.common.common.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class DebugLogger {

    public static void log(String tag, String msg) {
        DebugFlags.debug(tag, msg);
    }

    public static String getAppVersion(Context context) {
        return VersionUtil.getInstance().getVersionName(context);
    }

    public static Uri getFileUri(Context context, File file) {
        return Uri.fromFile(file);
    }
}
