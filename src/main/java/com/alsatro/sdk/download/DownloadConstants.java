package com.alsatro.sdk.download;

/**
 * 下载相关常量
 */
public class DownloadConstants {
    // 下载中的临时文件后缀
    public static final String DOWNLOAD_SUFFIX = ".download";
}
