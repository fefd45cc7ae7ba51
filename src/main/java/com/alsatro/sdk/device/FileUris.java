/*
 * Builds URIs for sharing files. From Android 7.0 (API 24) on it returns a content URI from
 * FileProvider; before that, a plain file URI.
 */
package com.alsatro.sdk.device;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 *
 * 功能描述：FileUris
 *
 */
public class FileUris {

    public static String getAuthority(Context context) {
        // The authority must match a FileProvider declared under the same name, or getUriForFile
        // fails.
        return context.getPackageName() + ".bluex.sdk.fileProvider";
    }

    public static Uri getFileProviderUri(Context context, File file) {
        String authority = getAuthority(context);
        return FileProvider.getUriForFile(
            context,
            authority,
            file
        );
    }

    public static Uri getShareableUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getFileProviderUri(context, file);
        } else {
            return Uri.fromFile(file);
        }
    }
}
