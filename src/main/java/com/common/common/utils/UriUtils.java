/*
 * Resolves a Uri to a filesystem path: a file Uri gives its path directly, and any other Uri is
 * queried for the MediaStore DATA column.
 */
package com.common.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Uri 对应的文件路径，取不到为 null
 */
public class UriUtils {

    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Try-with-resources closes the cursor on every path; a null or empty cursor falls through
        // to the final null.
        try (Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                return c.getString(0);
            }
        } catch (Exception e) {
            // Any failure of the query is logged and yields null instead of propagating.
            DebugFlags.warn("COM-UriUtils", "no path for " + uri);
        }
        return null;
    }
}
