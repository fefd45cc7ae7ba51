/*
 * Chooses a video from a VAST InLine and hands it to a VideoLoadCallback in one of three forms: a
 * cached file, an online stream URL, or a freshly downloaded file. The constructor does all its
 * work as a task on PlatformSdk's main executor. That task stores the listeners in the fields,
 * finds the first media file with a video type and a non-empty URL, and looks for a cached file
 * whose name starts with the URL's MD5. If no cached file is found, it checks whether the video
 * can be streamed and then calls downloadVideo. needDownload records whether the download is the
 * only source; download problems become callback errors only when it is true, while the
 * AdSessionCallback hears of every problem.
 */
package com.alsatro.sdk.vast;

import android.content.Context;
import android.text.TextUtils;

import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.device.AdFileCache;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.Md5Utils;
import com.alsatro.sdk.download.DownloadCallback;
import com.alsatro.sdk.download.ResourceDownloader;
import com.alsatro.sdk.R.AdSessionCallback;
import com.alsatro.sdk.tracking.TrackingReporter;

import java.io.File;
import java.util.List;

/**
 * 这是VAST视频资源下载的一个工具类
 * 支持直接从缓存中获取、支持在线播放
 */
public class VideoResourceLoader {

    /**
     * These three fields are assigned inside the executor task, not in the constructor body, so
     * they stay null until that task runs; downloadVideo and notifyFailure read them.
     */
    public Context context;
    public VideoLoadCallback callback;
    public AdSessionCallback stateListener;

    /**
     * 解析视频资源：
     * 1、从VAST视频列表中取第一个可用的视频文件
     * 2、根据视频状态决定是否需要下载
     */
    public VideoResourceLoader(Context context,
                               VAST.Ad.InLine inline,
                               String logPrefix,
                               VideoLoadCallback callback,
                               AdSessionCallback stateListener) {
        try {
            // If submit itself throws, for example because the task is rejected, the outer catch
            // reports straight to the callback argument, since the fields are not yet set.
            PlatformSdk.getMainExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdLogger.logDebug(logPrefix + "开始渲染");
                        // The fields must be set before any later step, because downloadVideo and
                        // notifyFailure read them instead of the constructor arguments.
                        VideoResourceLoader.this.context = context;
                        VideoResourceLoader.this.callback = callback;
                        VideoResourceLoader.this.stateListener = stateListener;
                        VAST.Ad.InLine.Creatives creatives = inline.getCreatives();

                        if (creatives != null) {
                            List<VAST.Ad.InLine.Creatives.Creative> list = creatives.getCreativeList();
                            if (list != null && list.size() > 0) {
                                VAST.Ad.InLine.Creatives.Creative.Linear linear;
                                VAST.Ad.InLine.Creatives.Creative.Linear.MediaFiles mediaFiles = null;
                                List<VAST.Ad.InLine.Creatives.Creative.Linear.MediaFiles.MediaFile> mediaFileList = null;
                                VAST.Ad.InLine.Creatives.Creative.Linear.MediaFiles.MediaFile mediaFile;
                                // Creatives are searched in order, and the first qualifying media
                                // file ends the whole task through a return; creatives with no
                                // Linear part or no media files are skipped.
                                for (int i = 0; i < list.size(); i++) {
                                    VAST.Ad.InLine.Creatives.Creative creative = list.get(i);
                                    linear = creative.getLinear();
                                    if (linear != null) {
                                        mediaFiles = linear.getMediaFiles();
                                        if (mediaFiles != null) {
                                            mediaFileList = mediaFiles.getMediaFileList();
                                            if (mediaFileList != null && mediaFileList.size() > 0) {
                                                for (int j = 0; j < mediaFileList.size(); j++) {
                                                    mediaFile = mediaFileList.get(j);
                                                    if (mediaFile == null) {
                                                        continue;
                                                    }
                                                    // Only MIME types beginning with "video" qualify:
                                                    // "video/mp4" is accepted, while a null type or
                                                    // "application/javascript" is skipped.
                                                    if (mediaFile.getType() == null || !mediaFile.getType().startsWith("video")) {
                                                        continue;
                                                    }
                                                    String mediaFileUrl = mediaFile.getVideoUrl();
                                                    if (!TextUtils.isEmpty(mediaFileUrl)) {
                                                        boolean needDownload = true;
                                                        try {
                                                            // The cache key is the MD5 of the media URL, and
                                                            // cached files are found by this name prefix,
                                                            // whatever extension follows it.
                                                            String key = Md5Utils.md5(mediaFileUrl);
                                                            //查找本地是否有这个文件
                                                            if (!TextUtils.isEmpty(key)) {
                                                                File targetDir = AdFileCache.getVideoDir(context);
                                                                if (targetDir != null && targetDir.exists() && targetDir.isDirectory()) {
                                                                    File[] fileList = targetDir.listFiles();
                                                                    if (fileList != null && fileList.length > 0) {
                                                                        for (File targetFile : fileList) {
                                                                            if (targetFile != null && targetFile.exists()) {
                                                                                // Matching is by prefix and excludes in-progress
                                                                                // files: with key k, the name k.mp4 is reused, but
                                                                                // k.mp4.download is ignored.
                                                                                String targetFileName = targetFile.getName();
                                                                                //校验文件是否正在下载中
                                                                                if (!TextUtils.isEmpty(targetFileName)
                                                                                        && !targetFileName.endsWith(".download")
                                                                                        && targetFileName.startsWith(key)) {
                                                                                    AdLogger.logInfo(logPrefix + "视频文件存在,不需要重新下载 : " + targetFile.getAbsolutePath());
                                                                                    if (stateListener != null) {
                                                                                        // A cache hit is reported to both session events
                                                                                        // with the flag true, while a fresh download later
                                                                                        // reports false.
                                                                                        stateListener.onSessionEvent("video", mediaFileUrl, true);
                                                                                        //透传下载情况
                                                                                        stateListener.onSessionEventOther("video", mediaFileUrl, true);
                                                                                    }
                                                                                    if (callback != null) {
                                                                                        callback.onLocalFile(targetFile);
                                                                                    }
                                                                                    // The return skips both online play and downloading
                                                                                    // when a cached file is used.
                                                                                    return;
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }

                                                            // The streamability check runs only when a callback
                                                            // exists; if the video streams, online play starts
                                                            // at once and needDownload becomes false.
                                                            if (callback != null) {
                                                                //支持在线播放先走在线播放
                                                                if (TrackingReporter.checkVideoStreamable(mediaFileUrl, logPrefix)) {
                                                                    AdLogger.logInfo(logPrefix + "支持在线播放");
                                                                    callback.onPlayOnline(mediaFileUrl);
                                                                    needDownload = false;
                                                                }
                                                            }

                                                            // The download starts even after online play has
                                                            // begun, so the file gets cached, but its failures
                                                            // are then not reported to the callback.
                                                            downloadVideo(mediaFileUrl, needDownload, logPrefix);
                                                            return;
                                                        } catch (Throwable e) {
                                                            // Any exception in the cache lookup or stream check
                                                            // falls back to a plain download, with needDownload
                                                            // as it was when the exception occurred.
                                                            AdLogger.logError("查找本地激励视频文件时出现异常 : " + e);
                                                        }
                                                        //走降级方案，重新下载
                                                        downloadVideo(mediaFileUrl, needDownload, logPrefix);
                                                        return;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Reached when no creative yields a video-typed media file with a
                        // non-empty URL.
                        InnerError error = InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, "视频链接为空");
                        notifyFailure(error, logPrefix);
                    } catch (Throwable e) {
                        InnerError error = InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, "视频处理异常: " + e).withCause(e);
                        notifyFailure(error, logPrefix);
                    }
                }
            });
        } catch (Throwable e) {
            // Passes the raw message straight to the callback and bypasses notifyFailure, because
            // this catch runs outside the executor task.
            if (callback != null) {
                callback.onError("视频资源处理异常: " + e);
            }
        }
    }

    /**
     * 下载视频文件
     */
    public final void downloadVideo(String mediaFileUrl, boolean needDownload, String logPrefix) {
        // Builds the completion handler first and then starts the download; the handler's captured
        // needDownload decides whether a failure is reported to the callback.
        try {
            //开始下载视频内容
            DownloadCallback downloadCallback = new DownloadCallback() {
                @Override
                public void onDownloaded(File targetFile) {
                    try {
                        // A null or missing file counts as a failed download, even though the
                        // downloader reported completion.
                        if (targetFile == null || !targetFile.exists()) {
                            AdLogger.logError(logPrefix + "视频文件下载失败");
                            if (stateListener != null) {
                                // Codes -1 to -4 mark the failing stage for the session listener:
                                // -1 empty result, -2 post-download exception, -3 downloader
                                // failure, -4 exception while starting.
                                InnerError error = InnerError.fromCodeWithMessage(-1, "下载的视频资源为空");
                                stateListener.onSessionErrorDetail("video", mediaFileUrl, error);
                            }
                            if (needDownload) {
                                InnerError error = InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, "下载的视频资源为空");
                                notifyFailure(error, logPrefix);
                            }
                            return;
                        }

                        AdLogger.logInfo(logPrefix + "视频下载成功 : " + targetFile.getAbsolutePath());
                        // Reports false here to separate a fresh download from the cache hit,
                        // which reports true.
                        if (stateListener != null) {
                            //透传下载情况
                            stateListener.onSessionEventOther("video", mediaFileUrl, false);
                        }

                        /**
                         * 完成下载动作
                         */
                        if (callback != null) {
                            // Passes needDownload on, so the callback can tell whether online play
                            // is already running and this file is only being cached.
                            callback.onDownloaded(targetFile, needDownload);
                        }
                    } catch (Throwable e) {
                        if (stateListener != null) {
                            InnerError error = InnerError.fromCodeWithMessage(-2, "视频下载完成后处理异常: " + e.getMessage()).withCause(e);
                            stateListener.onSessionErrorDetail("video", mediaFileUrl, error);
                        }
                        if (needDownload) {
                            InnerError error = InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, "视频下载完成后处理异常: " + e).withCause(e);
                            notifyFailure(error, logPrefix);
                        }
                    }
                }

                @Override
                public void onFailed(String reason) {
                    if (stateListener != null) {
                        InnerError error = InnerError.fromCodeWithMessage(-3, "视频下载失败: " + reason);
                        stateListener.onSessionErrorDetail("video", mediaFileUrl, error);
                    }
                    if (needDownload) {
                        InnerError error = InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, "视频下载失败 :" + reason);
                        notifyFailure(error, logPrefix);
                    }
                }
            };

            //开始下载
            boolean isStartDownload = ResourceDownloader.download(context, mediaFileUrl, downloadCallback);
            // The session-start event fires only when ResourceDownloader reports that the download
            // actually began.
            if (isStartDownload && stateListener != null) {
                stateListener.onSessionEvent("video", mediaFileUrl, false);
            }
        } catch (Throwable e) {
            if (stateListener != null) {
                InnerError error = InnerError.fromCodeWithMessage(-4, "视频下载异常: " + e.getMessage()).withCause(e);
                stateListener.onSessionErrorDetail("video", mediaFileUrl, error);
            }
            if (needDownload) {
                InnerError error = InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED, "视频下载异常: " + e).withCause(e);
                notifyFailure(error, logPrefix);
            }
        }
    }

    /**
     * 通知回调失败
     */
    public final void notifyFailure(InnerError error, String logPrefix) {
        // Only the message reaches the callback; the error code in the InnerError is dropped.
        if (callback != null) {
            callback.onError(error.getMessage());
        } else {
            AdLogger.logError(logPrefix + "视频下载失败,无法回调,callback为空");
        }
    }

    /**
     * 激励视频的回调监听
     */
    public interface VideoLoadCallback {

        /**
         * needDownload is false when online play had already started before the file arrived.
         */
        void onDownloaded(File file, boolean needDownload);

        void onLocalFile(File file);

        /**
         * 支持在线播放
         */
        void onPlayOnline(String url);

        void onError(String errorMsg);
    }
}
