package com.alsatro.sdk.download;

import java.io.File;

/**
 * 文件下载回调接口
 */
public interface DownloadCallback {

    /**
     * 下载完成回调
     * @param file 下载后的文件
     */
    void onDownloaded(File file);

    /**
     * 下载失败回调
     * @param errMessage 错误信息
     */
    void onFailed(String errMessage);
}
