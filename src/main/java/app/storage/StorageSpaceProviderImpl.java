/*
 * Checks free space on the partition that holds the app's files directory. When it is under 200 MB
 * and an open page exists, a warning dialog is shown on the UI thread and the callback runs once
 * the dialog is dismissed. Otherwise the callback runs at once, so the caller is always called
 * back exactly once.
 */
package app.storage;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.StatFs;

import com.common.common.UserAppHelper;
import com.common.route.storagespace.ICheckStorageSpaceCallback;
import com.common.route.storagespace.StorageSpaceProvider;
import com.wordpuzzle.chengyu.R;

import app.view.TopPage;

/**
 * 存储空间检查：应用数据所在分区的可用空间低于 MIN_FREE_MB 时弹窗提示，窗口关闭（或无需弹窗）后回调
 */
public class StorageSpaceProviderImpl implements StorageSpaceProvider {
    static final long MIN_FREE_MB = 200;

    @Override
    public void checkStorage(final ICheckStorageSpaceCallback onWindowClosed) {
        final long freeMb = getFreeMb();
        final Activity activity = TopPage.current();
        if (freeMb >= MIN_FREE_MB || activity == null) {
            onWindowClosed.onWindowClosed();
            return;
        }
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle(R.string.storage_low_title)
                .setMessage(activity.getString(R.string.storage_low_message, freeMb, MIN_FREE_MB))
                .setPositiveButton(R.string.storage_low_confirm, null)
                .setOnDismissListener(d -> onWindowClosed.onWindowClosed())
                .show());
    }

    /** 应用数据目录所在分区的可用空间（MB） */
    static long getFreeMb() {
        StatFs stat = new StatFs(UserAppHelper.getApplication().getFilesDir().getAbsolutePath());
        // Integer division rounds down, so 199.9 MB reads as 199 and still triggers the warning.
        return stat.getAvailableBytes() / (1024 * 1024);
    }
}
