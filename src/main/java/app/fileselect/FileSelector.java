/*
 * Lets the user pick one file through the system picker and uploads it through GameRevenueReporter
 * when its path ends with one of the allowed suffixes. selectFile builds a permission callback
 * whose granted path opens the picker. Before Android 13 the callback goes through
 * PermissionHelper; from 13 on, its granted path is called directly. Each rejection step returns
 * silently, with at most debug logging.
 */
package app.fileselect;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.common.common.UserAppHelper;
import com.common.common.permission.PermissionHelper.PermissionCallback;
import com.common.common.permission.PermissionHelper;
import com.common.common.utils.DebugLogger;
import com.common.common.utils.UriUtils;
import com.common.game.GameRevenueReporter;
import com.common.game.actresult.ActivityResultHelper;

public class FileSelector {

    /**
     * allowFiles is a comma-separated list of suffixes, such as ".jpg,.png". Entries are not
     * trimmed and are matched case-sensitively against the end of the resolved path, so "a.PNG"
     * fails ".png". Nothing happens when allowFiles is empty or no context is available.
     */
    public static void selectFile(String allowFiles) {
        final Context context = UserAppHelper.getInstance().getContext();

        if (!TextUtils.isEmpty(allowFiles) && context != null){

                final String[] allowFileArray = allowFiles.split(",");
                PermissionCallback callback = new PermissionCallback() {

                    @Override
                    public String[] getRequiredPermissions() {
                        // Before Android 13, read permission must be granted before the picker
                        // opens; otherwise no picker is shown. From Android 13 on, none is asked.
                        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                    }

                    @Override
                    public String[] getOptionalPermissions() {
                        // Null here means no optional permissions are requested.
                        return null;
                    }

                    @Override
                    public void onPermissionsGranted(String[] permission) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("*/*");
                        // The result arrives later in the lambda; a cancelled pick gives null data
                        // and ends there.
                        ActivityResultHelper activityResultHelper = new ActivityResultHelper(context);
                        activityResultHelper.startActivityForResult(intent, data -> {
                            if (data == null) {
                                return;
                            }
                            Uri uri = data.getData();
                            if (uri == null) {
                                return;
                            }
                            // The Uri is turned into a file path with UriUtils; if no path can be
                            // resolved, nothing is uploaded.
                            String path = UriUtils.getPathFromUri(context,uri);
                            DebugLogger.log("FileSelector",path);
                            if (TextUtils.isEmpty(path)) {
                                return ;
                            }
                            boolean isSelect = false;
                            // The first matching suffix is enough: with allowed "pdf,txt", a path
                            // ending in "notes.txt" is accepted.
                            for (String string : allowFileArray) {
                                if (path.endsWith(string)) {
                                    isSelect = true;
                                    break;
                                }
                            }
                            if (!isSelect) {
                                DebugLogger.log("FileSelector","文件格式不正确");
                                return;
                            }
                            // Only a path that passed the suffix check reaches the upload.
                            GameRevenueReporter.uploadFile(path);
                    });
                    }
                };
                // The picker needs no permission, and from Android 13 on the read permission is
                // never granted, nor may an empty request be made.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    callback.onPermissionsGranted(new String[0]);
                } else {
                    PermissionHelper.requestPermission(callback);
                }

        }
    }



}
