/*
 * Downloads a URL's bytes through HttpClient.fetch and writes them to a cache file, refusing to
 * start a second download of a URL that is already in flight. download records the URL in the
 * shared downloadingUrls list under a lock on ResourceDownloader.class, then starts the fetch with
 * a DownloadListenerAdapter. On success the adapter hands the bytes to a FileSaveTask, which
 * writes the file, renames it to drop the download suffix and reports through DownloadCallback.
 * Each path that ends a started download removes the URL again under the same lock, so the URL can
 * be fetched anew afterwards.
 */
package com.alsatro.sdk.download;

import android.content.Context;
import android.text.TextUtils;

import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.device.AdFileCache;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.http.HttpCallback;
import com.alsatro.sdk.http.HttpClient;
import com.alsatro.sdk.log.ErrorLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 资源下载工具
 */
public class ResourceDownloader {

    public static final String TAG = "ResourceDownloader->";
    /**
     * Plain ArrayList of URLs currently in flight; every read and write in this file is done while
     * holding the lock on ResourceDownloader.class, and getDownloadingUrls returns this same live
     * list, not a copy.
     */
    public static ArrayList<String> downloadingUrls = new ArrayList<>();

    public static ArrayList getDownloadingUrls() {
        return downloadingUrls;
    }

    /**
     * 下载文件
     * @param context 上下文
     * @param url 下载地址
     * @param downloadCallback 下载回调
     * @return 是否开始下载
     */
    public static boolean download(final Context context, String url, final DownloadCallback downloadCallback) {
        try {
            // The contains check and the add happen under one lock, so two threads passing the
            // same URL at once cannot both start it; the second one gets false.
            synchronized (ResourceDownloader.class) {
                if (downloadingUrls != null) {
                    if (downloadingUrls.contains(url)) {
                        AdLogger.logError(TAG + "即将下载的视频已在下载中: " + url);
                        return false;
                    } else {
                        downloadingUrls.add(url);
                    }
                    AdLogger.logDebug(TAG + "正在下载中的视频:" + downloadingUrls);
                }
            }

            // Returning true only means the request was handed to HttpClient; the outcome arrives
            // later through DownloadListenerAdapter, whose methods HttpClient posts to the main
            // thread.
            HttpClient.getInstance().fetch(url, new DownloadListenerAdapter(context, url, downloadCallback));
            return true;
        } catch (Throwable t) {
            ErrorLogger.log(TAG + "视频下载出现异常: ", t);
            // Only reached if starting the fetch throws after the URL was added; removing it here
            // lets a later call try the same URL again.
            if (downloadingUrls != null) {
                synchronized (ResourceDownloader.class) { downloadingUrls.remove(url); }
            }
            return false;
        }
    }

    /**
     * 下载监听适配器
     */
    public static class DownloadListenerAdapter implements HttpCallback {
        private final Context context;
        private final String url;
        private final DownloadCallback callback;

        public DownloadListenerAdapter(Context context, String url, DownloadCallback callback) {
            this.context = context;
            this.url = url;
            this.callback = callback;
        }

        @Override
        public void onError(InnerError error) {
            // The URL is freed before the caller is told, so a retry started from inside onFailed
            // is not refused as a duplicate.
            if (getDownloadingUrls() != null) {
                synchronized (ResourceDownloader.class) { downloadingUrls.remove(url); }
            }
            if (callback != null) {
                callback.onFailed("下载视频失败," + error.getMessage());
            }
        }

        @Override
        public void onSuccess(byte[] data) {
            // The bytes arrive on the main thread; writing and renaming run as a FileSaveTask on
            // the executor from PlatformSdk.getMainExecutor() instead of inside this callback.
            PlatformSdk.getMainExecutor().submit(new FileSaveTask(this, data));
        }

        /**
         * 文件保存任务
         */
        public static class FileSaveTask implements Runnable {
            private final DownloadListenerAdapter adapter;
            private final byte[] data;

            public FileSaveTask(DownloadListenerAdapter adapter, byte[] data) {
                this.adapter = adapter;
                this.data = data;
            }

            @Override
            public void run() {
                // AdFileCache.getDownloadFile picks the target path; the bytes replace any
                // existing content there, and the stream is closed in finally even if the write
                // throws.
                try {
                    // 获取下载文件
                    File file = AdFileCache.getDownloadFile(adapter.context, adapter.url);

                    // 写入文件
                    FileOutputStream outputStream = new FileOutputStream(file);
                    try {
                        outputStream.write(data);
                    } finally {
                        outputStream.close();
                    }

                    // 处理文件后缀
                    String downloadFileName = file.getName();
                    if (!TextUtils.isEmpty(downloadFileName)) {
                        // Drops as many trailing characters as DOWNLOAD_SUFFIX has, e.g.
                        // clip.mp4.download loses 9 characters and the target becomes clip.mp4 in
                        // the same folder.
                        String fileName = downloadFileName.substring(0, downloadFileName.length() - DownloadConstants.DOWNLOAD_SUFFIX.length());
                        File originFile = new File(file.getParentFile(), fileName);
                        // If the rename fails, the callback still receives the file under its
                        // downloading name.
                        if (file.renameTo(originFile)) {
                            file = originFile;
                        }
                    }

                    // 移除下载中的URL
                    if (getDownloadingUrls() != null) {
                        // The URL is released before onDownloaded runs, so the caller may start
                        // the same URL again from within the callback.
                        synchronized (ResourceDownloader.class) { downloadingUrls.remove(adapter.url); }
                    }

                    // 回调成功
                    if (adapter.callback != null) {
                        adapter.callback.onDownloaded(file);
                    }
                } catch (Exception e) {
                    // Any exception while writing or renaming lands here; the URL is released and
                    // the caller gets onFailed with the exception text.
                    if (getDownloadingUrls() != null) {
                        synchronized (ResourceDownloader.class) { downloadingUrls.remove(adapter.url); }
                    }
                    if (adapter.callback != null) {
                        adapter.callback.onFailed("下载视频失败,数据解析异常 : " + e);
                    }
                }
            }
        }
    }
}
