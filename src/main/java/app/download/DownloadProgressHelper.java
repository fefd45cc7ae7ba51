/*
 * Download progress hook that ignores the listener and percentage it gets, so nothing is
 * forwarded.
 */
package app.download;

import com.zmaticoo.sdk.base.common.download.FileDownloadManager;

public final class DownloadProgressHelper {

    /**
     * 进度回调（空实现）。
     */
    public static void reportProgress(FileDownloadManager.FileDownloadListener listener, int percent) {
    }
}
