/*
 * Download callbacks for progress with total and downloaded bytes, success with a path, and
 * failure with an int code.
 */
package com.common.route.other;

public interface GoogleAssetDownloadCallBack {
    void downloadScheduleCallBack(String assetName, long totalSize, long downloadSize);

    void downloadSuccessCallBack(String assetName, String assetPath);

    void downloadFailCallBack(String assetName, int errorCode);
}
