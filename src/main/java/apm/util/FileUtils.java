/*
 * Deletes a file by path, and lists the ".log" files in an "APM" folder under the app's internal
 * files directory, creating that folder first when it is missing.
 */
package apm.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public abstract class FileUtils {

    public static void deleteFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    public static File[] getLogFiles(Context context) {
        String tempDir = context.getFilesDir() + File.separator + "APM";
        File folder = new File(tempDir);
        if (!folder.exists()) {
            folder.mkdir();
        }

        // The result of mkdir is not checked; this check returns null when the folder still could
        // not be made.
        if (folder.exists() && folder.isDirectory()) {
            return folder.listFiles((dir, name) -> name.endsWith(".log"));
        }
        return null;
    }
}
