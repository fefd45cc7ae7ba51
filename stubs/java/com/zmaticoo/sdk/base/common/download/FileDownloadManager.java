// Stand-in for Maticoo's file downloader (the project only names its listener type).
package com.zmaticoo.sdk.base.common.download;

public class FileDownloadManager {
    public interface FileDownloadListener {
    }
}
